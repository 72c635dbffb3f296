/*
 * Part of the small working replacement for the installer library ru.welsatia.ackpine, which no
 * registry serves; see stubs/README.md.
 */
package ru.welsatia.ackpine.impl.database;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import ru.welsatia.ackpine.impl.database.dao.ConfirmationLaunchDao;
import ru.welsatia.ackpine.impl.database.dao.InstallConstraintsDao;
import ru.welsatia.ackpine.impl.database.dao.InstallPreapprovalDao;
import ru.welsatia.ackpine.impl.database.dao.InstallSessionDao;
import ru.welsatia.ackpine.impl.database.dao.LastUpdateTimestampDao;
import ru.welsatia.ackpine.impl.database.dao.NativeSessionIdDao;
import ru.welsatia.ackpine.impl.database.dao.NotificationIdDao;
import ru.welsatia.ackpine.impl.database.dao.SessionDao;
import ru.welsatia.ackpine.impl.database.dao.SessionNameDao;
import ru.welsatia.ackpine.impl.database.dao.SessionProgressDao;
import ru.welsatia.ackpine.impl.database.dao.UninstallSessionDao;

/** The sessions database; Room builds it from AckpineDatabase_Impl. */
public abstract class AckpineDatabase extends RoomDatabase {
    private static AckpineDatabase instance;
    private static Context instanceContext;

    /** One database per application object (a host that makes a new application gets a new one). */
    public static synchronized AckpineDatabase getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instanceContext != application) {
            instance = Room.databaseBuilder(application, AckpineDatabase.class, "ackpine_sessions.db").build();
            instanceContext = application;
        }
        return instance;
    }

    public abstract SessionDao sessionDao();

    public abstract SessionProgressDao sessionProgressDao();

    public abstract InstallSessionDao installSessionDao();

    public abstract UninstallSessionDao uninstallSessionDao();

    public abstract NativeSessionIdDao nativeSessionIdDao();

    public abstract NotificationIdDao notificationIdDao();

    public abstract SessionNameDao sessionNameDao();

    public abstract LastUpdateTimestampDao lastUpdateTimestampDao();

    public abstract InstallPreapprovalDao installPreapprovalDao();

    public abstract InstallConstraintsDao installConstraintsDao();

    public abstract ConfirmationLaunchDao confirmationLaunchDao();
}
