/*
 * Part of the small working replacement for the installer library ru.welsatia.ackpine, which no
 * registry serves; see stubs/README.md.
 */
package ru.welsatia.ackpine;

/** A listener's registration with a session; dispose() removes the listener. */
public interface DisposableSubscription {
    void dispose();
}
