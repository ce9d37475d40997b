package com.jalrinia.android.tracker.core;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jalrinia.android.R;
import com.jalrinia.android.infrastructure.TaskExecutor;
import com.jalrinia.android.infrastructure.TaskFactory;
import com.jalrinia.android.tracker.TrackerComponent;
import com.jalrinia.android.tracker.core.internal.CoreContext;
import com.jalrinia.android.tracker.iam.model.InAppMessage;
import com.jalrinia.android.tracker.iam.view.InAppMessageFragment;
import com.jalrinia.android.tracker.iam.view.InAppMsgData;
import com.jalrinia.android.tracker.iam.view.InAppViewFactory;
import com.jalrinia.android.tracker.iam.view.helper.Dimens;

import java.lang.ref.WeakReference;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shows one in-app message at a time. A worker thread takes queued message ids, stores the built
 * view in InAppMessageCache, then waits on lock until ClearPendingIamTask calls notify, so the next
 * id is not taken before the current message is dismissed and cleared.
 */
public class InAppDisplayManager implements TrackerComponent {
    private static Logger log = LoggerFactory.getLogger(InAppDisplayManager.class);
    final Object lock = new Object();
    private Thread workerThread;
    /**
     * Holds at most 100 ids. InAppEventHandler uses offer, which drops an id when the queue is
     * full instead of blocking.
     */
    BlockingQueue<Integer> pendingMessageIds;
    /**
     * Set while the current activity's layout is hiding; while it is true nothing is shown.
     */
    boolean suppressed;
    /**
     * Held weakly so the manager does not keep a paused or finished activity alive.
     */
    WeakReference<Activity> activityRef;
    /**
     * Showing and dismissing run on the main looper because views and fragments are touched there.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());
    Runnable showRunnable;
    Runnable resumeRunnable;
    private Runnable dismissRunnable;
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;
    private InAppMessageFragment.InAppDismissListener dismissListener;
    private Integer originalOrientation;

    @Override
    public final void start(CoreContext context) {
        try {
            final Application rootApp = TrackerCore.getInstance().application;
            // Create runnable for 'show' callback
            showRunnable = new Runnable() {
                @Override
                public void run() {
                    showInAppFragment();
                }
            };
            dismissRunnable = new Runnable() {
                @Override
                public void run() {
                    dismissMessage();
                }
            };
            // Restores the orientation saved by showInAppFragment once, then clears it so a later
            // dismissal does not reapply an old value.
            dismissListener = new InAppMessageFragment.InAppDismissListener() {
                @Override
                public void onDismiss(boolean shouldDeactivate) {
                    if (activityRef != null && originalOrientation != null) {
                        Activity activity = activityRef.get();
                        activity.setRequestedOrientation(originalOrientation);
                        originalOrientation = null;
                    }

                    // Only a deactivating dismissal releases the worker; otherwise the message
                    // stays pending.
                    if (shouldDeactivate) {
                        mainHandler.post(dismissRunnable);
                    }

                }
            };
            // Constructed only for its side effects; the instance is discarded.
            new Dimens(rootApp.getApplicationContext());
            pendingMessageIds = new ArrayBlockingQueue<Integer>(100);
            lifecycleCallbacks = new ActivityLifecycleTracker(this);
            // The lifecycle callbacks call attachActivity and clearActivity, which decide where
            // and when a message is shown.
            rootApp.registerActivityLifecycleCallbacks(lifecycleCallbacks);
            workerThread = new Thread(new DisplayWorker());
            workerThread.join();
            workerThread.start();
        } catch (Exception ex) {
            // Failures are logged, not rethrown, so start-up continues without in-app display.
            log.error("Could not start NUIAMUIManager...", ex);
        }
    }

    @Override
    public final void stop() {
        // Interrupting makes take or wait in the worker throw, which ends its loop.
        workerThread.interrupt();
    }

    /**
     * Runs on the main thread. Returns false without showing anything when no view is pending,
     * display is suppressed, there is no live activity, the activity is finishing, or its
     * orientation is not portrait. Returns true once the fragment transaction is committed.
     */
    private boolean showInAppFragment() {
        if (TrackerCore.getInstance().getTracker(InAppMessageCache.class).getInAppView() == null) {
            return false;
        } else {
            Activity activity = null;
            if (activityRef != null && !suppressed) {
                activity = activityRef.get();
                if (activity != null && !activity.isFinishing()
                        && activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    // The requested orientation is saved before it is changed so the dismiss
                    // listener can put it back.
                    originalOrientation = activity.getRequestedOrientation();
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
                } else {
                    activity = null;
                }
            }

            if (activity == null) {
                return false;
            } else {
                InAppMessageFragment iamFragment = new InAppMessageFragment();
                iamFragment.dismissListener = dismissListener;
                ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content).getRootView();
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                // A full-size mask is added to the root view and the fragment is placed inside it
                // by R.id.in_app_msg_mask, so the id must be set before add.
                RelativeLayout mask = new RelativeLayout(activity);
                mask.setGravity(Gravity.CENTER);
                mask.setLayoutParams(layoutParams);
                mask.setId(R.id.in_app_msg_mask);
                root.addView(mask);
                activity.getFragmentManager().beginTransaction().
                        setCustomAnimations(R.animator.nextuser_iam_slide_in_animation, 0).
                        add(R.id.in_app_msg_mask, iamFragment, "nextuser.nextuser_iam_fragment").commit();
                return true;
            }
        }
    }

    /**
     * Submits the clear task, which wakes the worker waiting in run once the dismissed view is
     * cleared, so it can take the next queued id.
     */
    private void dismissMessage() {
        synchronized (lock) {
            TaskExecutor.getInstance().submit(TaskFactory.createTask(new ClearPendingIamTask(this), "clear_pending_iam"));
            log.info("Iam dismissed operation completed");
        }
    }

    // Remembers the activity and schedules the display of the pending message on it
    void attachActivity(Activity activity) {
        // Schedules the show 2000 ms later. clearActivity cancels it if the activity pauses first.
        activityRef = new WeakReference<>(activity);
        mainHandler.postDelayed(showRunnable, 2000L);
    }

    /**
     * Called on pause and when the layout hides. Drops the activity and cancels any pending show
     * or resume step, so nothing is shown on an activity that has left the front.
     */
    void clearActivity() {
        activityRef = null;
        mainHandler.removeCallbacks(showRunnable);
        if (resumeRunnable != null) {
            mainHandler.removeCallbacks(resumeRunnable);
        }
    }

    private final class DisplayWorker implements Runnable {
        private DisplayWorker() {
        }

        @Override
        public final void run() {
            try {
                while (true) {
                    // The next id is taken without the lock, so a dismissal is not blocked while
                    // the queue is empty.
                    int nextMessageId = pendingMessageIds.take();
                    InAppMessage nextMessage = TrackerCore.getInstance().getTracker(InAppMessageCache.class).getMessageById(nextMessageId);
                    // Ids with no cached message are skipped without waiting, so the next id
                    // is taken at once.
                    if (nextMessage != null) {
                        InAppMsgData inAppView = InAppViewFactory.create(nextMessage);
                        InAppMessageCache cache = TrackerCore.getInstance().getTracker(InAppMessageCache.class);
                        // The lock is held from publishing the view until lock.wait releases it,
                        // so the notify of ClearPendingIamTask is not missed.
                        synchronized (lock) {
                            // The view is published under cacheLock, the lock ClearPendingIamTask
                            // holds while it reads and clears the view.
                            synchronized (cache.cacheLock) {
                                cache.inAppView = inAppView;
                            }
                            lock.wait();
                        }
                    }
                }
            } catch (Exception ex) {
                // An interrupt from stop ends the worker here, and so does any other
                // exception. After that, queued ids are no longer displayed.
                log.warn("DisplayWorker Thread interrupted by user...", ex);
            }
        }
    }
}
