/*
 * Part of the small working replacement for the installer library ru.welsatia.ackpine, which no
 * registry serves; see stubs/README.md.
 */
package ru.welsatia.ackpine.session;

import java.io.Serializable;

/**
 * Why a session failed: the system's status code (android.content.pm.PackageInstaller.STATUS_*)
 * and its message.
 */
public abstract class Failure implements Serializable {
    public final int status;
    public final String message;

    protected Failure(int status, String message) {
        this.status = status;
        this.message = message;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(status=" + status + ", message=" + message + ")";
    }
}
