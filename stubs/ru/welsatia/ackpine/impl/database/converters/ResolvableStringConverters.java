/*
 * Part of the small working replacement for the installer library ru.welsatia.ackpine, which no
 * registry serves; see stubs/README.md.
 */
package ru.welsatia.ackpine.impl.database.converters;

import ru.welsatia.ackpine.resources.ResolvableString;

public final class ResolvableStringConverters extends SerializableConverters<ResolvableString> {
    public static final ResolvableStringConverters INSTANCE = new ResolvableStringConverters();
}
