/*
 * Shows the in-app message held by InAppMessageCache as a fragment and removes itself when it is
 * done. onCreate takes the view model from the cache and builds an InAppTracker from its
 * interaction params. onCreateView then inflates the layout for the message type, binds the view
 * model with this fragment as click listener and may start an auto-dismiss timer. onResume posts a
 * displayed event, and dismiss, reached from pause, stop, the timer or a click, acts only on its
 * first call, notifying the listener and removing the fragment.
 */
package com.jalrinia.android.tracker.iam.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalrinia.android.R;
import com.jalrinia.android.tracker.core.InAppMessageCache;
import com.jalrinia.android.tracker.core.NextUser;
import com.jalrinia.android.tracker.core.TrackerCore;
import com.jalrinia.android.tracker.iam.InAppTracker;
import com.jalrinia.android.tracker.iam.exception.InAppException;
import com.jalrinia.android.tracker.iam.exception.MissingListenerException;
import com.jalrinia.android.tracker.iam.model.InAppMsgClickConfiguration;
import com.jalrinia.android.tracker.iam.view.helper.DismissTimer;
import com.jalrinia.android.tracker.iam.view.helper.DismissTimeoutRunnable;
import com.jalrinia.android.tracker.iam.view.layout.InAppMsgLayout;
import com.jalrinia.android.util.StringUtil;

public final class InAppMessageFragment extends Fragment implements InAppMsgLayout.InteractionListener {

    /**
     * Set in onResume; it stays 0 until then, and dismiss reads 0 as never shown.
     */
    private long shownAtMillis;
    /**
     * Set by the host to hear of dismissal; may be null.
     */
    public InAppDismissListener dismissListener;
    /**
     * Makes dismiss act once, although pause, stop, the timer and clicks can all call it.
     */
    private boolean dismissed;

    /**
     * Main-looper handler, so trackDisplayed runs on the UI thread and dismiss can cancel it
     * before it runs.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private InAppMsgData viewModel;
    private InAppTracker inAppTracker;

    /**
     * Posted instead of run inline, so a dismiss before the next main-loop turn removes it and no
     * displayed event is sent.
     */
    private Runnable trackDisplayed = new Runnable() {
        @Override
        public void run() {
            if (inAppTracker != null && viewModel.message != null) {
                inAppTracker.trackEvent("_displayed");
            }
        }
    };

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InAppMessageCache inAppMessageCache = TrackerCore.getInstance().getTracker(InAppMessageCache.class);
        viewModel = inAppMessageCache.getInAppView();
        // With no view model, dismiss runs before inAppTracker exists; shownAtMillis is still 0,
        // so it takes the no-click path and never calls the null tracker.
        if (viewModel == null) {
            dismiss();
            return;
        }
        // A message without interactions is tracked without params.
        inAppTracker = new InAppTracker(viewModel.hasInteractions ? viewModel.getInteractions().getNuTrackingParams() : null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the foreground closes the message; onStop right after onPause finds it already
        // dismissed.
        dismiss();
    }

    @Override
    public void onStop() {
        super.onStop();
        dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume posts a new displayed event and restarts the 500 ms click window.
        handler.post(trackDisplayed);
        shownAtMillis = System.currentTimeMillis();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onCreate found no view model and has already removed this fragment.
        if (viewModel == null) {
            return null;
        }
        try {
            // The bound layout reports clicks back to onClick through this listener.
            viewModel.listener = this;
            FrameLayout view = (FrameLayout) inflater.inflate(R.layout.nextuser_iam_fragment, container, false);
            Activity activity = getActivity();
            LayoutInflater layoutInflater = activity.getLayoutInflater();
            View messageView;
            InAppMsgLayout messageLayout;
            switch (viewModel.message.getType()) {
                case SKINNY:
                    messageView = layoutInflater.inflate(R.layout.nextuser_iam_skinny_layout, null);
                    messageLayout = (InAppMsgLayout) messageView.findViewById(R.id.nextuser_iam_skinny);
                    break;
                case MODAL:
                    messageView = layoutInflater.inflate(R.layout.nextuser_iam_modal_layout, null);
                    messageLayout = (InAppMsgLayout) messageView.findViewById(R.id.nextuser_iam_modal);
                    break;
                case FULL:
                    messageView = layoutInflater.inflate(R.layout.nextuser_iam_full_layout, null);
                    messageLayout = (InAppMsgLayout) messageView.findViewById(R.id.nextuser_iam_full);
                    break;
                default:
                    // Wrapped below in MissingListenerException, so an unknown type fails the
                    // fragment instead of showing an empty container.
                    throw new InAppException("message type not implemented...");
            }
            messageLayout.bind(viewModel);
            view.addView(messageView);

            // Example: autoDismiss on with timeout 0 gives 3000, so the timer calls dismiss after
            // 3 s; autoDismiss off gives 0 and no timer starts.
            int delayMillis = getDelayMillis();
            if (delayMillis != 0) {
                DismissTimer dismissTimer = new DismissTimer();
                DismissTimer.Callback callback = new DismissTimer.Callback() {
                    @Override
                    public void onTimeout() {
                        dismiss();
                    }
                };
                dismissTimer.callback = callback;
                dismissTimer.runnable = new DismissTimeoutRunnable(dismissTimer, callback);
                // Posted on the timer's own handler and not removed by dismiss; a timeout after an
                // earlier close finds dismissed set and returns.
                dismissTimer.handler.postDelayed(dismissTimer.runnable, delayMillis);
            }
            return view;
        } catch (InAppException inAppException) {
            throw new MissingListenerException("Exception on iam fragment display: ", inAppException);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("dismissed", dismissed);
    }

    public void dismiss() {
        if (dismissed) {
            return;
        }

        // Closes within 500 ms of resume count as not click-caused. Resumed at t and dismissed at
        // t+300 gives false. If onResume never ran, shownAtMillis is 0, so this is false too.
        boolean causedByClick = shownAtMillis != 0 && System.currentTimeMillis() - shownAtMillis > 500L;

        dismissed = true;
        // Cancels a pending displayed event, so a message closed before that post ran is never
        // reported as displayed.
        handler.removeCallbacks(trackDisplayed);
        if (dismissListener != null) {
            // The listener is told before the activity check, so it hears of the dismissal even if
            // the fragment is detached.
            dismissListener.onDismiss(causedByClick);
        }

        Activity activity = getActivity();
        if (activity == null) {
            // No activity...do nothing.
            return;
        }

        // commitAllowingStateLoss lets the removal go through from onPause or onStop after state
        // may already be saved; the exit plays the slide-out animator.
        activity.getFragmentManager().beginTransaction().setCustomAnimations(0,R.animator.nextuser_iam_slide_out_animation).remove(this).commitAllowingStateLoss();
        if (causedByClick) {
            // Only closes later than 500 ms after resume are tracked as _dismissed.
            inAppTracker.trackEvent("_dismissed");
        }
    }

    @Override
    public void onClick(InAppMsgClickConfiguration clickConfiguration) {
        // A click with no configuration or no action just closes the message.
        if (clickConfiguration == null || clickConfiguration.getAction() == null) {
            dismiss();
            return;
        }

        if (clickConfiguration.getTrackEvents() != null && !clickConfiguration.getTrackEvents().isEmpty()) {
            // Configured events are sent before the action runs, for every action including
            // DISMISS.
            NextUser.getTracker().trackEvents(clickConfiguration.getTrackEvents());
        }

        switch (clickConfiguration.getAction()) {
            case URL:
            case DEEP_LINK:
                String url = clickConfiguration.getValue();
                if (StringUtil.isEmpty(url)) {
                    // A link action with an empty value closes the message instead of launching
                    // anything.
                    dismiss();
                    return;
                }
                try {
                    // The message stays open after a successful launch; onPause then normally
                    // dismisses it.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    // No installed app handles the link; the message stays open.
                }
                break;
            case DISMISS:
                // LANDING matches no case, so such a click only sends its events and leaves the
                // message open.
                dismiss();
        }
    }

    private int getDelayMillis() {
        if (!viewModel.message.isAutoDismiss()) {
            return 0;
        }

        int delay = viewModel.message.getDismissTimeout();
        return delay == 0 ? 3000 : delay;
    }

    /**
     * Implemented by the host; causedByClick is the over-500 ms timing flag, not a record of an
     * actual click.
     */
    public interface InAppDismissListener {
        void onDismiss(boolean causedByClick);
    }
}
