/*
 * Part of the small working replacement for the installer library ru.welsatia.ackpine, which no
 * registry serves; see stubs/README.md.
 */
package ru.welsatia.ackpine.impl.database.converters;

import ru.welsatia.ackpine.installer.InstallFailure;

public final class InstallFailureConverters extends SerializableConverters<InstallFailure> {
    public static final InstallFailureConverters INSTANCE = new InstallFailureConverters();
}
