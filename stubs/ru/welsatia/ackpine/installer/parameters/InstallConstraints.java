/*
 * Part of the small working replacement for the installer library ru.welsatia.ackpine, which no
 * registry serves; see stubs/README.md.
 */
package ru.welsatia.ackpine.installer.parameters;

import java.io.Serializable;

public final class InstallConstraints {
    private InstallConstraints() {}

    /** What happens when the install constraints are not met in time. */
    public interface TimeoutStrategy extends Serializable {}
}
