/*
 * Part of the small working replacement for the installer library ru.welsatia.ackpine, which no
 * registry serves; see stubs/README.md.
 */
package ru.welsatia.ackpine.session.parameters;

import java.io.Serializable;

/** A drawable resource (the session notification's icon; 0 for none). */
public final class DrawableId implements Serializable {
    public final int resourceId;

    public DrawableId(int resourceId) {
        this.resourceId = resourceId;
    }
}
