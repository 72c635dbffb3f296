/*
 * Part of the small working replacement for the installer library ru.welsatia.ackpine, which no
 * registry serves; see stubs/README.md.
 */
package ru.welsatia.ackpine.impl.database.dao;

import ru.welsatia.ackpine.impl.database.AckpineDatabase;

/** Extended by LastUpdateTimestampDao_Impl, which holds its SQL and runs the two-part write in one transaction. */
public abstract class LastUpdateTimestampDao {
    private final AckpineDatabase database;

    protected LastUpdateTimestampDao(AckpineDatabase database) {
        this.database = database;
    }

    public abstract void setLastUpdateTimestamp(String sessionId, long lastUpdateTimestamp);

    /** Records the installed package's name with its last update time. */
    public void setLastUpdateTimestamp(String sessionId, String packageName, long lastUpdateTimestamp) {
        database.installSessionDao().insertPackageName(sessionId, packageName);
        setLastUpdateTimestamp(sessionId, lastUpdateTimestamp);
    }
}
