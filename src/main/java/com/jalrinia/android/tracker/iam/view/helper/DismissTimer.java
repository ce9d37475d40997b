/*
 * Shared state for a dismiss delay, with no logic of its own. The handler runs posted work on the
 * main thread, and DismissTimeoutRunnable resets runnable to null when it fires.
 */
package com.jalrinia.android.tracker.iam.view.helper;

import android.os.Handler;
import android.os.Looper;

/**
 * Closes a message after a delay: the owner posts runnable on handler, and runnable tells callback.
 */
public final class DismissTimer {

    public final Handler handler = new Handler(Looper.getMainLooper());
    public Runnable runnable;
    public Callback callback;

    public interface Callback {
        void onTimeout();
    }
}
