/*
 * Part of the small working replacement for the installer library ru.welsatia.ackpine, which no
 * registry serves; see stubs/README.md.
 */
package ru.welsatia.ackpine.uninstaller;

import android.content.Context;

import ru.welsatia.ackpine.impl.database.dao.UninstallSessionDao;
import ru.welsatia.ackpine.impl.database.AckpineDatabase;
import ru.welsatia.ackpine.impl.database.model.SessionEntity;
import ru.welsatia.ackpine.impl.session.SessionImpl;
import ru.welsatia.ackpine.session.Session;
import ru.welsatia.ackpine.uninstaller.parameters.UninstallParameters;

/** Uninstalls packages through Android's PackageInstaller. */
public final class PackageUninstaller {
    private final Context context;

    private PackageUninstaller(Context context) {
        this.context = context.getApplicationContext();
    }

    public static PackageUninstaller getInstance(Context context) {
        return new PackageUninstaller(context);
    }

    /** Asks the system to uninstall the package; the system asks for the user's confirmation. */
    public Session<UninstallFailure> createSession(UninstallParameters parameters) {
        UninstallSessionDao dao = AckpineDatabase.getInstance(context).uninstallSessionDao();
        SessionImpl<UninstallFailure> session = new SessionImpl<>(context, UninstallFailure::new, dao::setFailure);
        session.launch(SessionEntity.Type.UNINSTALL, parameters.confirmation,
            entity -> dao.insertUninstallSession(entity, parameters.packageName),
            statusReceiver -> context.getPackageManager().getPackageInstaller().uninstall(parameters.packageName, statusReceiver));
        return session;
    }
}
