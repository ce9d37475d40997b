/*
 * Contract that every message layout implements. bind fills the views from InAppMsgData and may
 * fail with a checked InAppException, while InteractionListener receives the click configuration
 * of whichever part is tapped.
 */
package com.jalrinia.android.tracker.iam.view.layout;

import com.jalrinia.android.tracker.iam.exception.InAppException;
import com.jalrinia.android.tracker.iam.model.InAppMsgClickConfiguration;
import com.jalrinia.android.tracker.iam.view.InAppMsgData;

/**
 * A view that lays out one in-app message type.
 */
public interface InAppMsgLayout {

    /**
     * Fills the views from the message data. The data must carry a listener for its clicks.
     */
    void bind(InAppMsgData iamData) throws InAppException;

    interface InteractionListener {
        /**
         * Called with the configuration of the clicked part, or null when it has none.
         */
        void onClick(InAppMsgClickConfiguration clickConfiguration);
    }
}
