/*
 * Part of the small working replacement for the installer library ru.welsatia.ackpine, which no
 * registry serves; see stubs/README.md.
 */
package ru.welsatia.ackpine.impl.database.dao;

import ru.welsatia.ackpine.impl.database.AckpineDatabase;
import ru.welsatia.ackpine.impl.database.model.SessionEntity;
import ru.welsatia.ackpine.uninstaller.UninstallFailure;

/**
 * Extended by UninstallSessionDao_Impl, which holds its SQL and runs insertUninstallSession and
 * setFailure each in one transaction.
 */
public abstract class UninstallSessionDao {
    private final AckpineDatabase database;

    protected UninstallSessionDao(AckpineDatabase database) {
        this.database = database;
    }

    protected abstract void insertUninstallFailure(String sessionId, UninstallFailure failure);

    /** Writes the session and the name of the package it uninstalls. */
    public void insertUninstallSession(SessionEntity session, String packageName) {
        database.sessionDao().insertSession(session);
        database.installSessionDao().insertPackageName(session.id, packageName);
    }

    /** Records the failure and moves the session to FAILED. */
    public void setFailure(String sessionId, UninstallFailure failure) {
        insertUninstallFailure(sessionId, failure);
        database.sessionDao().updateSessionState(sessionId, SessionEntity.State.FAILED);
    }
}
