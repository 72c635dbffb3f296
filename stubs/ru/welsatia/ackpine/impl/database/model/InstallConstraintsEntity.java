/*
 * Part of the small working replacement for the installer library ru.welsatia.ackpine, which no
 * registry serves; see stubs/README.md.
 */
package ru.welsatia.ackpine.impl.database.model;

import ru.welsatia.ackpine.installer.parameters.InstallConstraints;

/** A row of sessions_install_constraints. */
public final class InstallConstraintsEntity {
    public final String sessionId;
    public final boolean isAppNotForegroundRequired;
    public final boolean isAppNotInteractingRequired;
    public final boolean isAppNotTopVisibleRequired;
    public final boolean isDeviceIdleRequired;
    public final boolean isNotInCallRequired;
    public final long timeoutMillis;
    public final InstallConstraints.TimeoutStrategy timeoutStrategy;
    public final int commitAttemptsCount;

    public InstallConstraintsEntity(String sessionId, boolean isAppNotForegroundRequired,
                                    boolean isAppNotInteractingRequired, boolean isAppNotTopVisibleRequired,
                                    boolean isDeviceIdleRequired, boolean isNotInCallRequired, long timeoutMillis,
                                    InstallConstraints.TimeoutStrategy timeoutStrategy, int commitAttemptsCount) {
        this.sessionId = sessionId;
        this.isAppNotForegroundRequired = isAppNotForegroundRequired;
        this.isAppNotInteractingRequired = isAppNotInteractingRequired;
        this.isAppNotTopVisibleRequired = isAppNotTopVisibleRequired;
        this.isDeviceIdleRequired = isDeviceIdleRequired;
        this.isNotInCallRequired = isNotInCallRequired;
        this.timeoutMillis = timeoutMillis;
        this.timeoutStrategy = timeoutStrategy;
        this.commitAttemptsCount = commitAttemptsCount;
    }
}
