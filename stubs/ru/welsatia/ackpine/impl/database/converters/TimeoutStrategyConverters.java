/*
 * Part of the small working replacement for the installer library ru.welsatia.ackpine, which no
 * registry serves; see stubs/README.md.
 */
package ru.welsatia.ackpine.impl.database.converters;

import ru.welsatia.ackpine.installer.parameters.InstallConstraints;

public final class TimeoutStrategyConverters extends SerializableConverters<InstallConstraints.TimeoutStrategy> {
    public static final TimeoutStrategyConverters INSTANCE = new TimeoutStrategyConverters();
}
