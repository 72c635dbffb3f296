/*
 * Part of the small working replacement for the installer library ru.welsatia.ackpine, which no
 * registry serves; see stubs/README.md.
 */
package ru.welsatia.ackpine.impl.database.dao;

import ru.welsatia.ackpine.session.Progress;

/** Implemented by SessionProgressDao_Impl, which holds its SQL. */
public interface SessionProgressDao {
    void initProgress(String id);

    void updateProgress(String id, int progress, int max);

    Progress getProgress(String id);
}
