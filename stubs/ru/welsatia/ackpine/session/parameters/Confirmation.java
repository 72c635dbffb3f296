/*
 * Part of the small working replacement for the installer library ru.welsatia.ackpine, which no
 * registry serves; see stubs/README.md.
 */
package ru.welsatia.ackpine.session.parameters;

/**
 * How the user's confirmation is asked for. This replacement shows the system's confirmation as
 * soon as the system asks for it in either case; the value is kept in the session's record.
 */
public enum Confirmation { IMMEDIATE, DEFERRED }
