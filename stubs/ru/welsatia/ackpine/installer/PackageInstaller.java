/*
 * Part of the small working replacement for the installer library ru.welsatia.ackpine, which no
 * registry serves; see stubs/README.md.
 */
package ru.welsatia.ackpine.installer;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import ru.welsatia.ackpine.impl.database.AckpineDatabase;
import ru.welsatia.ackpine.impl.database.dao.InstallSessionDao;
import ru.welsatia.ackpine.impl.database.model.SessionEntity;
import ru.welsatia.ackpine.impl.session.SessionImpl;
import ru.welsatia.ackpine.installer.parameters.InstallParameters;
import ru.welsatia.ackpine.installer.parameters.InstallerType;
import ru.welsatia.ackpine.session.ProgressSession;

/** Installs APKs through a session of Android's PackageInstaller. */
public final class PackageInstaller {
    private final Context context;

    private PackageInstaller(Context context) {
        this.context = context.getApplicationContext();
    }

    public static PackageInstaller getInstance(Context context) {
        return new PackageInstaller(context);
    }

    /**
     * Writes the APKs (base first, then splits) into a new platform session and commits it; the
     * system then asks for the user's confirmation and installs them as one package.
     */
    public ProgressSession<InstallFailure> createSession(InstallParameters parameters) {
        AckpineDatabase database = AckpineDatabase.getInstance(context);
        InstallSessionDao dao = database.installSessionDao();
        SessionImpl<InstallFailure> session = new SessionImpl<>(context, InstallFailure::new, dao::setFailure);
        List<String> uris = new ArrayList<>();
        for (Uri apk : parameters.apks) {
            uris.add(apk.toString());
        }
        session.launch(SessionEntity.Type.INSTALL, parameters.confirmation,
            entity -> dao.insertInstallSession(new SessionEntity.InstallSession(entity, InstallerType.SESSION_BASED, uris,
                null, null, null, null, null, null, null, null, null, null, null)),
            statusReceiver -> {
                android.content.pm.PackageInstaller installer = context.getPackageManager().getPackageInstaller();
                int nativeSessionId = installer.createSession(new android.content.pm.PackageInstaller.SessionParams(
                    android.content.pm.PackageInstaller.SessionParams.MODE_FULL_INSTALL));
                database.nativeSessionIdDao().setNativeSessionId(session.getId().toString(), nativeSessionId);
                ContentResolver resolver = context.getContentResolver();
                try (android.content.pm.PackageInstaller.Session platformSession = installer.openSession(nativeSessionId)) {
                    for (int i = 0; i < parameters.apks.size(); i++) {
                        try (InputStream in = resolver.openInputStream(parameters.apks.get(i));
                             OutputStream out = platformSession.openWrite(i + ".apk", 0, -1)) {
                            byte[] buffer = new byte[8192];
                            int read;
                            while ((read = in.read(buffer)) != -1) {
                                out.write(buffer, 0, read);
                            }
                            platformSession.fsync(out);
                        }
                    }
                    platformSession.commit(statusReceiver);
                }
            });
        return session;
    }
}
