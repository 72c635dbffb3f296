/*
 * Part of the small working replacement for the installer library ru.welsatia.ackpine, which no
 * registry serves; see stubs/README.md.
 */
package ru.welsatia.ackpine.impl.session;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageInstaller;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Consumer;

import ru.welsatia.ackpine.DisposableSubscription;
import ru.welsatia.ackpine.DisposableSubscriptionContainer;
import ru.welsatia.ackpine.impl.database.AckpineDatabase;
import ru.welsatia.ackpine.impl.database.model.SessionEntity;
import ru.welsatia.ackpine.impl.database.model.SessionEntity.State;
import ru.welsatia.ackpine.resources.ResolvableString;
import ru.welsatia.ackpine.session.Failure;
import ru.welsatia.ackpine.session.ProgressSession;
import ru.welsatia.ackpine.session.parameters.Confirmation;
import ru.welsatia.ackpine.session.parameters.DrawableId;

/**
 * One install or uninstall session. Its record and every state change go to AckpineDatabase; the
 * system's status broadcast (the IntentSender handed to Android's PackageInstaller) moves it on and
 * ends it. The database work, the platform calls and the listener calls all run in turn on one
 * background thread.
 */
public final class SessionImpl<F extends Failure> extends BroadcastReceiver implements ProgressSession<F> {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private final UUID id = UUID.randomUUID();
    private final Context context;
    private final AckpineDatabase database;
    // Make the failure from the system's status and message, and record it with the FAILED state.
    private final BiFunction<Integer, String, F> failureOf;
    private final BiConsumer<String, F> recordFailure;
    private final List<StateListener<F>> listeners = new ArrayList<>();
    private State state = State.PENDING;
    private F failure;

    /** Work that hands the session to the system; the system answers through statusReceiver. */
    public interface Commit {
        void commit(IntentSender statusReceiver) throws Exception;
    }

    public SessionImpl(Context context, BiFunction<Integer, String, F> failureOf, BiConsumer<String, F> recordFailure) {
        this.context = context.getApplicationContext();
        this.database = AckpineDatabase.getInstance(context);
        this.failureOf = failureOf;
        this.recordFailure = recordFailure;
    }

    /**
     * Writes the session's record (through insert), then runs commit. Nothing shows a notification
     * here, so the record's notification texts are empty and its icon is none.
     */
    public void launch(SessionEntity.Type type, Confirmation confirmation, Consumer<SessionEntity> insert, Commit commit) {
        String action = context.getPackageName() + ".ACKPINE_SESSION_STATUS." + id;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(this, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(this, new IntentFilter(action));
        }
        // Mutable, so that the system can add its status to the intent.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
        IntentSender statusReceiver = PendingIntent.getBroadcast(context, 0, new Intent(action).setPackage(context.getPackageName()), flags).getIntentSender();
        EXECUTOR.execute(() -> {
            try {
                insert.accept(new SessionEntity(id.toString(), type, State.PENDING, confirmation, ResolvableString.raw(""),
                    ResolvableString.raw(""), new DrawableId(0), true, 0, 0));
                setState(State.ACTIVE);
                commit.commit(statusReceiver);
            } catch (Exception e) {
                finish(State.FAILED, failureOf.apply(PackageInstaller.STATUS_FAILURE, e.toString()));
            }
        });
    }

    @Override
    public UUID getId() {
        return id;
    }

    @Override
    public DisposableSubscription addStateListener(DisposableSubscriptionContainer container, StateListener<F> listener) {
        EXECUTOR.execute(() -> {
            listeners.add(listener);
            listener.onStateChanged(id, state, failure);
        });
        DisposableSubscription subscription = () -> EXECUTOR.execute(() -> listeners.remove(listener));
        container.add(subscription);
        return subscription;
    }

    /** The system's status for this session. */
    @Override
    public void onReceive(Context receiverContext, Intent intent) {
        int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
        String message = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE);
        Intent confirmation = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        EXECUTOR.execute(() -> {
            if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
                // The system asks for the user's confirmation: it is shown at once.
                context.startActivity(confirmation.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                setState(State.AWAITING);
            } else if (status == PackageInstaller.STATUS_SUCCESS) {
                finish(State.SUCCEEDED, null);
            } else if (status == PackageInstaller.STATUS_FAILURE_ABORTED) {
                // The user declined the confirmation.
                finish(State.CANCELLED, null);
            } else {
                finish(State.FAILED, failureOf.apply(status, message));
            }
        });
    }

    private void setState(State state) {
        database.sessionDao().updateSessionState(id.toString(), state);
        this.state = state;
        for (StateListener<F> listener : new ArrayList<>(listeners)) {
            listener.onStateChanged(id, state, null);
        }
    }

    private void finish(State state, F failure) {
        context.unregisterReceiver(this);
        if (failure != null) {
            recordFailure.accept(id.toString(), failure);
        } else {
            database.sessionDao().updateSessionState(id.toString(), state);
        }
        this.state = state;
        this.failure = failure;
        for (StateListener<F> listener : listeners) {
            listener.onStateChanged(id, state, failure);
        }
        listeners.clear();
    }
}
