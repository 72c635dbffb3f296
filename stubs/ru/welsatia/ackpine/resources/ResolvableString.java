/*
 * Part of the small working replacement for the installer library ru.welsatia.ackpine, which no
 * registry serves; see stubs/README.md.
 */
package ru.welsatia.ackpine.resources;

import java.io.Serializable;

/** A text kept with a session (its notification's title and text). */
public final class ResolvableString implements Serializable {
    public final String value;

    private ResolvableString(String value) {
        this.value = value;
    }

    public static ResolvableString raw(String value) {
        return new ResolvableString(value);
    }
}
