/*
 * Part of the small working replacement for the installer library ru.welsatia.ackpine, which no
 * registry serves; see stubs/README.md.
 */
package ru.welsatia.ackpine.impl.database.converters;

import ru.welsatia.ackpine.uninstaller.UninstallFailure;

public final class UninstallFailureConverters extends SerializableConverters<UninstallFailure> {
    public static final UninstallFailureConverters INSTANCE = new UninstallFailureConverters();
}
