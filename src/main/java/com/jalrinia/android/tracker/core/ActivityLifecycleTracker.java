/*
 * Connects the app's activity lifecycle to InAppDisplayManager by writing its shared fields
 * suppressed, activityRef and resumeRunnable. On create it hangs a layout listener on the content
 * view, whose states suppress display, lift suppression or swap the target activity. On resume it
 * posts a main-thread check that attaches a portrait activity, and attachActivity then schedules
 * the message. On pause, clearActivity drops the activity and cancels both pending runnables.
 */
package com.jalrinia.android.tracker.core;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import com.jalrinia.android.tracker.iam.view.helper.LayoutListener;

import java.lang.ref.WeakReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class ActivityLifecycleTracker implements android.app.Application.ActivityLifecycleCallbacks {
    final InAppDisplayManager manager;

    ActivityLifecycleTracker(InAppDisplayManager manager) {
        this.manager = manager;
    }

    /**
     * A new state listener and LayoutListener are built for each created activity, each capturing
     * that activity for logging and for activityRef.
     */
    public final void onActivityCreated(final Activity activity, Bundle bundle) {
        LayoutListener.LayoutStateListener stateListener = new LayoutListener.LayoutStateListener() {
            private final Logger log = LoggerFactory.getLogger(InAppDisplayManager.class);

            // Only logs; suppression itself is set in onHidingState.
            public final void onGoingToDisplayState() {
                if (manager.suppressed) {
                    log.info("not displaying Iam in activity " + activity.getLocalClassName() + " due to LoadingState");
                }

            }

            public final void onDisplayingState() {
                if (manager.suppressed) {
                    log.info("InApp messages current activity is " + activity.getLocalClassName() + " and body is shown - registering now ");
                    // Lifting suppression lets showInAppFragment use activityRef again.
                    manager.suppressed = false;
                }

                // The reference is replaced only when it is missing or points at another activity;
                // no show is scheduled here, since that happens in attachActivity.
                if (manager.activityRef == null || manager.activityRef.get() != activity) {
                    manager.activityRef = new WeakReference<Activity>(activity);
                    log.info("iam will be shown on " + activity.getLocalClassName() + " view has changed or it's a new activity");
                }

            }

            public final void onHidingState() {
                log.info("suppressing iam from current activity " + activity.getLocalClassName() + " because it's loading...");
                // clearActivity runs first, so any show or resume runnable already posted is
                // removed before display is suppressed.
                manager.clearActivity();
                manager.suppressed = true;
            }
        };
        View rootView = activity.findViewById(android.R.id.content);
        ViewTreeObserver observer = rootView.getViewTreeObserver();
        LayoutListener listener = new LayoutListener(activity, rootView, stateListener);
        observer.addOnGlobalLayoutListener(listener);
    }

    public final void onActivityStarted(Activity activity) {
    }

    public final void onActivityResumed(final Activity activity) {
        // Kept on the manager so clearActivity can remove it; each resume overwrites the previous
        // one.
        manager.resumeRunnable = new Runnable() {
            public final void run() {
                // A non-portrait activity is never attached, so no message is scheduled for it.
                if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    manager.attachActivity(activity);
                }

            }
        };
        manager.mainHandler.post(manager.resumeRunnable);
    }

    public final void onActivityPaused(Activity activity) {
        manager.clearActivity();
    }

    public final void onActivityStopped(Activity activity) {
    }

    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    public final void onActivityDestroyed(Activity activity) {
    }
}
