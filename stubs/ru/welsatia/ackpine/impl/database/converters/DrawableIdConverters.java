/*
 * Part of the small working replacement for the installer library ru.welsatia.ackpine, which no
 * registry serves; see stubs/README.md.
 */
package ru.welsatia.ackpine.impl.database.converters;

import ru.welsatia.ackpine.session.parameters.DrawableId;

/** The sessions DAO writes through the static method, the install sessions DAO reads through INSTANCE. */
public final class DrawableIdConverters {
    public static final DrawableIdConverters INSTANCE = new DrawableIdConverters();

    public static byte[] toByteArray$ackpine_core_release(DrawableId value) {
        return SerializableConverters.toBytes(value);
    }

    public DrawableId fromByteArray$ackpine_core_release(byte[] bytes) {
        return (DrawableId) SerializableConverters.fromBytes(bytes);
    }
}
