/*
 * Part of the small working replacement for the installer library ru.welsatia.ackpine, which no
 * registry serves; see stubs/README.md.
 */
package ru.welsatia.ackpine;

import java.util.ArrayList;
import java.util.List;

/** Holds the subscriptions of the listeners bound with it. */
public final class DisposableSubscriptionContainer {
    private final List<DisposableSubscription> subscriptions = new ArrayList<>();

    public synchronized void add(DisposableSubscription subscription) {
        subscriptions.add(subscription);
    }
}
