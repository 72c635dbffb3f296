/*
 * Part of the small working replacement for the installer library ru.welsatia.ackpine, which no
 * registry serves; see stubs/README.md.
 */
package ru.welsatia.ackpine.impl.database.dao;

import java.util.ArrayList;
import java.util.List;

import ru.welsatia.ackpine.impl.database.AckpineDatabase;
import ru.welsatia.ackpine.impl.database.model.InstallConstraintsEntity;
import ru.welsatia.ackpine.impl.database.model.InstallModeEntity;
import ru.welsatia.ackpine.impl.database.model.InstallPreapprovalEntity;
import ru.welsatia.ackpine.impl.database.model.InstallUriEntity;
import ru.welsatia.ackpine.impl.database.model.SessionEntity;
import ru.welsatia.ackpine.installer.InstallFailure;
import ru.welsatia.ackpine.installer.parameters.InstallerType;
import ru.welsatia.ackpine.installer.parameters.PackageSource;

/**
 * Extended by InstallSessionDao_Impl, which holds its SQL and runs setFailure and
 * insertInstallSession each in one transaction.
 */
public abstract class InstallSessionDao {
    private final AckpineDatabase database;

    protected InstallSessionDao(AckpineDatabase database) {
        this.database = database;
    }

    protected abstract void insertInstallMode(InstallModeEntity installMode);

    protected abstract void insertInstallPreapproval(InstallPreapprovalEntity installPreapproval);

    protected abstract void insertInstallConstraints(InstallConstraintsEntity installConstraints);

    protected abstract void insertUris(List<InstallUriEntity> uris);

    protected abstract void insertInstallFailure(String sessionId, InstallFailure failure);

    protected abstract void insertInstallerType(String sessionId, InstallerType installerType);

    public abstract void insertPackageName(String sessionId, String packageName);

    protected abstract void insertRequestUpdateOwnership(String sessionId, boolean requestUpdateOwnership);

    protected abstract void insertPackageSource(String sessionId, PackageSource packageSource);

    public abstract InstallFailure getFailure(String sessionId);

    public abstract SessionEntity.InstallSession getInstallSession(String sessionId);

    public abstract List<SessionEntity.InstallSession> getInstallSessions();

    public abstract List<SessionEntity.InstallSession> getCommittedInstallSessions();

    /** Records the failure and moves the session to FAILED. */
    public void setFailure(String sessionId, InstallFailure failure) {
        insertInstallFailure(sessionId, failure);
        database.sessionDao().updateSessionState(sessionId, SessionEntity.State.FAILED);
    }

    /**
     * Writes the session with its installer type, URIs and the parts it has; the name, the
     * notification and native session ids, the update time and the confirmation launch are set
     * through their own DAOs as the session goes on.
     */
    public void insertInstallSession(SessionEntity.InstallSession installSession) {
        String id = installSession.session.id;
        database.sessionDao().insertSession(installSession.session);
        insertInstallerType(id, installSession.installerType);
        List<InstallUriEntity> uris = new ArrayList<>();
        for (String uri : installSession.uris) {
            uris.add(new InstallUriEntity(0, id, uri));
        }
        insertUris(uris);
        if (installSession.installMode != null) insertInstallMode(installSession.installMode);
        if (installSession.packageName != null) insertPackageName(id, installSession.packageName);
        if (installSession.preapproval != null) insertInstallPreapproval(installSession.preapproval);
        if (installSession.constraints != null) insertInstallConstraints(installSession.constraints);
        if (installSession.requestUpdateOwnership != null) insertRequestUpdateOwnership(id, installSession.requestUpdateOwnership);
        if (installSession.packageSource != null) insertPackageSource(id, installSession.packageSource);
    }
}
