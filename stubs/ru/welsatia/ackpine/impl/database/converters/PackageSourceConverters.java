/*
 * Part of the small working replacement for the installer library ru.welsatia.ackpine, which no
 * registry serves; see stubs/README.md.
 */
package ru.welsatia.ackpine.impl.database.converters;

import ru.welsatia.ackpine.installer.parameters.PackageSource;

/** A package source is stored as its ordinal. */
public final class PackageSourceConverters {
    public static final PackageSourceConverters INSTANCE = new PackageSourceConverters();

    public int toOrdinal$ackpine_core_release(PackageSource value) {
        return value.ordinal();
    }

    public PackageSource fromOrdinal$ackpine_core_release(int ordinal) {
        return PackageSource.values()[ordinal];
    }
}
