/*
 * Part of the small working replacement for the installer library ru.welsatia.ackpine, which no
 * registry serves; see stubs/README.md.
 */
package ru.welsatia.ackpine.impl.database.model;

/** A row of sessions_install_modes. */
public final class InstallModeEntity {
    public final String sessionId;
    public final InstallMode installMode;
    public final boolean dontKillApp;

    public InstallModeEntity(String sessionId, InstallMode installMode, boolean dontKillApp) {
        this.sessionId = sessionId;
        this.installMode = installMode;
        this.dontKillApp = dontKillApp;
    }

    public enum InstallMode { FULL, INHERIT_EXISTING }
}
