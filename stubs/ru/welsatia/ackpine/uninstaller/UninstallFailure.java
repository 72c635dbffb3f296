/*
 * Part of the small working replacement for the installer library ru.welsatia.ackpine, which no
 * registry serves; see stubs/README.md.
 */
package ru.welsatia.ackpine.uninstaller;

import ru.welsatia.ackpine.session.Failure;

public final class UninstallFailure extends Failure {
    public UninstallFailure(int status, String message) {
        super(status, message);
    }
}
