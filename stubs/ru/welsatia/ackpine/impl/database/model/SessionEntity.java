/*
 * Part of the small working replacement for the installer library ru.welsatia.ackpine, which no
 * registry serves; see stubs/README.md.
 */
package ru.welsatia.ackpine.impl.database.model;

import java.util.List;

import ru.welsatia.ackpine.installer.parameters.InstallerType;
import ru.welsatia.ackpine.installer.parameters.PackageSource;
import ru.welsatia.ackpine.resources.ResolvableString;
import ru.welsatia.ackpine.session.parameters.Confirmation;
import ru.welsatia.ackpine.session.parameters.DrawableId;

/** A row of the sessions table. */
public final class SessionEntity {
    public final String id;
    public final Type type;
    public final State state;
    public final Confirmation confirmation;
    public final ResolvableString notificationTitle;
    public final ResolvableString notificationText;
    public final DrawableId notificationIcon;
    public final boolean requireUserAction;
    public final long lastLaunchTimestamp;
    public final long lastCommitTimestamp;

    public SessionEntity(String id, Type type, State state, Confirmation confirmation,
                         ResolvableString notificationTitle, ResolvableString notificationText,
                         DrawableId notificationIcon, boolean requireUserAction,
                         long lastLaunchTimestamp, long lastCommitTimestamp) {
        this.id = id;
        this.type = type;
        this.state = state;
        this.confirmation = confirmation;
        this.notificationTitle = notificationTitle;
        this.notificationText = notificationText;
        this.notificationIcon = notificationIcon;
        this.requireUserAction = requireUserAction;
        this.lastLaunchTimestamp = lastLaunchTimestamp;
        this.lastCommitTimestamp = lastCommitTimestamp;
    }

    public enum Type { INSTALL, UNINSTALL }

    /** CANCELLED, SUCCEEDED and FAILED end a session. */
    public enum State { PENDING, ACTIVE, AWAITING, COMMITTED, CANCELLED, SUCCEEDED, FAILED }

    /** An install session with the rows of its side tables (null where it has none). */
    public static final class InstallSession {
        public final SessionEntity session;
        public final InstallerType installerType;
        public final List<String> uris;
        public final String name;
        public final Integer notificationId;
        public final InstallModeEntity installMode;
        public final String packageName;
        public final Long lastInstallTimestamp;
        public final InstallPreapprovalEntity preapproval;
        public final InstallConstraintsEntity constraints;
        public final Boolean requestUpdateOwnership;
        public final PackageSource packageSource;
        public final Integer nativeSessionId;
        public final Boolean wasConfirmationLaunched;

        public InstallSession(SessionEntity session, InstallerType installerType, List<String> uris, String name,
                              Integer notificationId, InstallModeEntity installMode, String packageName,
                              Long lastInstallTimestamp, InstallPreapprovalEntity preapproval,
                              InstallConstraintsEntity constraints, Boolean requestUpdateOwnership,
                              PackageSource packageSource, Integer nativeSessionId, Boolean wasConfirmationLaunched) {
            this.session = session;
            this.installerType = installerType;
            this.uris = uris;
            this.name = name;
            this.notificationId = notificationId;
            this.installMode = installMode;
            this.packageName = packageName;
            this.lastInstallTimestamp = lastInstallTimestamp;
            this.preapproval = preapproval;
            this.constraints = constraints;
            this.requestUpdateOwnership = requestUpdateOwnership;
            this.packageSource = packageSource;
            this.nativeSessionId = nativeSessionId;
            this.wasConfirmationLaunched = wasConfirmationLaunched;
        }
    }
}
