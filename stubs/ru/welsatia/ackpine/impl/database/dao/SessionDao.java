/*
 * Part of the small working replacement for the installer library ru.welsatia.ackpine, which no
 * registry serves; see stubs/README.md.
 */
package ru.welsatia.ackpine.impl.database.dao;

import ru.welsatia.ackpine.impl.database.model.SessionEntity;

/** Implemented by SessionDao_Impl, which holds its SQL. */
public interface SessionDao {
    void insertSession(SessionEntity session);

    void updateSessionState(String id, SessionEntity.State state);

    void updateLastLaunchTimestamp(String id, long lastLaunchTimestamp);

    void updateLastCommitTimestamp(String id, long lastCommitTimestamp);
}
