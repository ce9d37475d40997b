/*
 * Gates all tracking on a session. Until TaskExecutor reports a successful SESSION_INITIALIZATION,
 * each track call is queued together with its type and callback. That event marks the session
 * active and replays the queue in order through RequestDispatcher. Each instance registers itself
 * with TaskExecutor when it is constructed, so it hears every finished task.
 */
package com.jalrinia.android.tracker.core;

import com.jalrinia.android.infrastructure.Event;
import com.jalrinia.android.infrastructure.EventListener;
import com.jalrinia.android.infrastructure.TaskExecutor;
import com.jalrinia.android.tracker.EventType;
import com.jalrinia.android.tracker.TrackerComponent;
import com.jalrinia.android.tracker.core.internal.CoreContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts sessions and dispatches what is tracked. Anything tracked while no session is active is
 * held and dispatched once a session starts.
 */
public final class LowLevelTracker implements TrackerComponent, EventListener {
    /**
     * Package-visible so that NUConnectivityChangeReceiver can restart with the last context.
     */
    CoreContext context;
    private boolean sessionActive;
    /**
     * Each entry is {data, type, onDispatched}, kept in the order it was tracked.
     */
    private final List<Object[]> held = new ArrayList<>();

    public LowLevelTracker() {
        TaskExecutor.getInstance().addListener(this);
    }

    /**
     * Makes the given context the tracker's state and requests a session with it.
     */
    @Override
    public void start(CoreContext context) {
        this.context = context;
        TrackerCore.getInstance().state = context;
        // The session request goes to the dispatcher directly rather than through track, so it is
        // never queued behind the session it is waiting for.
        RequestDispatcher.dispatch(EventType.SESSION_INITIALIZATION, context);
    }

    @Override
    public synchronized void stop() {
        sessionActive = false;
        held.clear();
    }

    /**
     * onDispatched, when given, runs once the request has been handed to the dispatcher.
     */
    public synchronized boolean track(Object data, EventType type, Runnable onDispatched) {
        if (!sessionActive) {
            held.add(new Object[]{data, type, onDispatched});
            // Returns true although nothing has been sent yet; the callback runs only when the
            // item is replayed.
            return true;
        }
        RequestDispatcher.dispatch(type, data);
        if (onDispatched != null) {
            onDispatched.run();
        }
        return true;
    }

    @Override
    public synchronized void onEvent(Event event) {
        // A failed session start leaves sessionActive false and the queue intact, so the items
        // wait for a later successful attempt.
        if (event.getType() != EventType.SESSION_INITIALIZATION || !event.getResponse().isSuccess()) {
            return;
        }
        sessionActive = true;
        // Copied and cleared before replaying; sessionActive is already true, so each replayed
        // track dispatches instead of queuing again.
        List<Object[]> pending = new ArrayList<>(held);
        held.clear();
        for (Object[] item : pending) {
            track(item[0], (EventType) item[1], (Runnable) item[2]);
        }
    }

    /**
     * First, so that the session counts as active before other listeners track on its start.
     */
    @Override
    public int getPriority() {
        return Integer.MAX_VALUE;
    }
}
