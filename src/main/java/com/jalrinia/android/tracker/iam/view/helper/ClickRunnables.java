/*
 * Builds Runnables that forward a click configuration to the message's interaction listener,
 * choosing either the general click configuration or the dismiss configuration from the message
 * data.
 */
package com.jalrinia.android.tracker.iam.view.helper;

import com.jalrinia.android.tracker.iam.exception.MissingListenerException;
import com.jalrinia.android.tracker.iam.model.InAppMsgClickConfiguration;
import com.jalrinia.android.tracker.iam.view.InAppMsgData;
import com.jalrinia.android.tracker.iam.view.layout.InAppMsgLayout;

public final class ClickRunnables {

    public static Runnable createClickRunnable(InAppMsgData iamView) {
        return createRunnable(iamView.getClickConfiguration(), iamView.listener);
    }

    public static Runnable createDismissRunnable(InAppMsgData iamView) {
        // Without interactions the listener receives a null configuration.
        return createRunnable(
           !iamView.hasInteractions ? null : iamView.getInteractions().getDismiss(),
            iamView.listener);
    }

    public static Runnable createRunnable(
            final InAppMsgClickConfiguration clickConfig,
            final InAppMsgLayout.InteractionListener interactionListener) {
        // The listener is checked when the Runnable is built, so a missing listener fails during
        // binding rather than at click time.
        if(interactionListener == null) {
            throw new MissingListenerException("Please provide an interaction listener... ");
        }
        return new Runnable() {
            @Override
            public void run() {
                interactionListener.onClick(clickConfig);
            }
        };
    }
}
