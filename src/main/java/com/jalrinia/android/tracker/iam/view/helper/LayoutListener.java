/*
 * The constructor chooses the mode. With a task, the listener acts once; otherwise it classifies
 * rootView on every global layout and calls one of the three LayoutStateListener methods. The
 * fields of the unused mode stay null, and onGlobalLayout picks the mode by testing onFirstLayout.
 */
package com.jalrinia.android.tracker.iam.view.helper;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Global layout listener with two uses: run a task once after the first layout, or report on every
 * layout whether an activity's content is hidden, about to be shown or shown.
 */
public final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private Runnable onFirstLayout;
    private boolean ran;

    /**
     * Set only by the state constructor; null in once mode.
     */
    private Activity activity;
    private View rootView;
    private LayoutStateListener stateListener;

    /**
     * Runs the task after the first layout only; later layouts, including the one the task itself
     * may cause, leave it alone.
     */
    public LayoutListener(Runnable onFirstLayout) {
        this.onFirstLayout = onFirstLayout;
    }

    /**
     * Reports the state of rootView, the activity's content view, after each layout.
     */
    public LayoutListener(Activity activity, View rootView, LayoutStateListener stateListener) {
        this.activity = activity;
        this.rootView = rootView;
        this.stateListener = stateListener;
    }

    @Override
    public void onGlobalLayout() {
        if (onFirstLayout != null) {
            if (!ran) {
                ran = true;
                onFirstLayout.run();
            }
            // Once mode never falls through to the state checks, whose fields are null in that
            // mode.
            return;
        }
        // A finishing activity or a content view that is not visible counts as hidden; a visible
        // one that has no size yet is about to be shown.
        if (activity.isFinishing() || rootView.getVisibility() != View.VISIBLE) {
            stateListener.onHidingState();
        } else if (rootView.getWidth() == 0 || rootView.getHeight() == 0) {
            stateListener.onGoingToDisplayState();
        } else {
            stateListener.onDisplayingState();
        }
    }

    public interface LayoutStateListener {
        void onGoingToDisplayState();

        void onDisplayingState();

        void onHidingState();
    }
}
