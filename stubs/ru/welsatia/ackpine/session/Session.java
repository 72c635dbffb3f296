/*
 * Part of the small working replacement for the installer library ru.welsatia.ackpine, which no
 * registry serves; see stubs/README.md.
 */
package ru.welsatia.ackpine.session;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import ru.welsatia.ackpine.DisposableSubscription;
import ru.welsatia.ackpine.DisposableSubscriptionContainer;
import ru.welsatia.ackpine.impl.database.model.SessionEntity.State;

/** An install or uninstall session; F is the type of its failure. */
public interface Session<F extends Failure> {
    UUID getId();

    /** The listener hears the session's current state at once, then every change. */
    DisposableSubscription addStateListener(DisposableSubscriptionContainer container, StateListener<F> listener);

    interface StateListener<F extends Failure> {
        /** failure is set only in the FAILED state. */
        void onStateChanged(UUID sessionId, State state, F failure);
    }

    /** Calls each of its listeners once, when the session ends: cancelled, succeeded or failed. */
    final class TerminalStateListener<F extends Failure> implements StateListener<F> {
        private final List<OnCancelListener> cancelListeners = new ArrayList<>();
        private final List<OnSuccessListener> successListeners = new ArrayList<>();
        private final List<OnFailureListener<F>> failureListeners = new ArrayList<>();
        private UUID sessionId;
        private State state;
        private F failure;

        public static <F extends Failure> TerminalStateListener<F> bind(Session<F> session, DisposableSubscriptionContainer container) {
            TerminalStateListener<F> listener = new TerminalStateListener<>();
            session.addStateListener(container, listener);
            return listener;
        }

        public synchronized TerminalStateListener<F> addOnCancelListener(OnCancelListener listener) {
            cancelListeners.add(listener);
            notifyListeners();
            return this;
        }

        public synchronized TerminalStateListener<F> addOnSuccessListener(OnSuccessListener listener) {
            successListeners.add(listener);
            notifyListeners();
            return this;
        }

        public synchronized TerminalStateListener<F> addOnFailureListener(OnFailureListener<F> listener) {
            failureListeners.add(listener);
            notifyListeners();
            return this;
        }

        @Override
        public synchronized void onStateChanged(UUID sessionId, State state, F failure) {
            this.sessionId = sessionId;
            this.state = state;
            this.failure = failure;
            notifyListeners();
        }

        // A listener added after the session ended hears the end when it is added.
        private void notifyListeners() {
            if (state == State.CANCELLED) {
                for (OnCancelListener listener : cancelListeners) listener.onCancelled(sessionId);
                cancelListeners.clear();
            } else if (state == State.SUCCEEDED) {
                for (OnSuccessListener listener : successListeners) listener.onSuccess(sessionId);
                successListeners.clear();
            } else if (state == State.FAILED) {
                for (OnFailureListener<F> listener : failureListeners) listener.onFailure(sessionId, failure);
                failureListeners.clear();
            }
        }

        public interface OnCancelListener {
            void onCancelled(UUID sessionId);
        }

        public interface OnSuccessListener {
            void onSuccess(UUID sessionId);
        }

        public interface OnFailureListener<F extends Failure> {
            void onFailure(UUID sessionId, F failure);
        }
    }
}
