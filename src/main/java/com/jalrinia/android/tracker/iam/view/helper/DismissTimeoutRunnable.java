/*
 * Links a DismissTimer to its callback. Posted on the timer's handler, it empties the timer's
 * runnable field before calling onTimeout.
 */
package com.jalrinia.android.tracker.iam.view.helper;

/**
 * The runnable a {@link DismissTimer} posts: when it runs, the timer's callback times out.
 */
public final class DismissTimeoutRunnable implements Runnable {

    private final DismissTimer timer;
    private final DismissTimer.Callback callback;

    public DismissTimeoutRunnable(DismissTimer timer, DismissTimer.Callback callback) {
        this.timer = timer;
        this.callback = callback;
    }

    @Override
    public void run() {
        // The timer has fired, so it no longer holds a pending runnable.
        timer.runnable = null;
        callback.onTimeout();
    }
}
