/*
 * Part of the small working replacement for the installer library ru.welsatia.ackpine, which no
 * registry serves; see stubs/README.md.
 */
package ru.welsatia.ackpine.impl.database.model;

/** A row of sessions_install_preapproval. */
public final class InstallPreapprovalEntity {
    public final String sessionId;
    public final String packageName;
    public final String label;
    public final String locale;
    public final String icon;
    public final boolean isPreapproved;

    public InstallPreapprovalEntity(String sessionId, String packageName, String label, String locale, String icon,
                                    boolean isPreapproved) {
        this.sessionId = sessionId;
        this.packageName = packageName;
        this.label = label;
        this.locale = locale;
        this.icon = icon;
        this.isPreapproved = isPreapproved;
    }
}
