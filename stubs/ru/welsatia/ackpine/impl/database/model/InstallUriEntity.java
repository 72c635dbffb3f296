/*
 * Part of the small working replacement for the installer library ru.welsatia.ackpine, which no
 * registry serves; see stubs/README.md.
 */
package ru.welsatia.ackpine.impl.database.model;

/** A row of sessions_install_uris (id 0: the database picks the id). */
public final class InstallUriEntity {
    public final long id;
    public final String sessionId;
    public final String uri;

    public InstallUriEntity(long id, String sessionId, String uri) {
        this.id = id;
        this.sessionId = sessionId;
        this.uri = uri;
    }
}
