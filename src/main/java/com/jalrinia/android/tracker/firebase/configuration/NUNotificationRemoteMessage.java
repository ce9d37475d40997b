/*
 * Holds a notification push payload as Gson maps it. androidConfig carries what the notification
 * shows, and three event lists name what is tracked when the notification is delivered, clicked or
 * dismissed. Each field stays null when its key is missing from the payload, because Gson leaves
 * unmatched fields unset.
 */
package com.jalrinia.android.tracker.firebase.configuration;

import com.google.gson.annotations.SerializedName;
import com.jalrinia.android.tracker.model.NUEvent;

import java.util.List;

/**
 * Parsed from the "_nu_rn" value:
 * <pre>
 * {"android": {"notification": {"tag": "12", "title": ..., "body": ..., "title_loc_key": ...,
 *                               "title_loc_args": [...], "body_loc_key": ..., "body_loc_args": [...],
 *                               "icon": ..., "color": "#RRGGBB"},
 *              "data": {"big_icon_url": ...}},
 *  "delivered": [event...], "clicked": [event...], "dismissed": [event...]}
 * </pre>
 * where each event is {"name": ..., "params": [...]}. The tag doubles as the notification id.
 */
public final class NUNotificationRemoteMessage extends NURemoteMessage {

    /**
     * Null when the payload has no "android" key, so readers of getAndroidConfig must check it
     * before reaching the notification fields.
     */
    @SerializedName("android")
    private AndroidConfig androidConfig;

    /**
     * Like the clicked and dismissed lists below, this is null rather than empty when its key is
     * absent, so check it before iterating.
     */
    @SerializedName("delivered")
    private List<NUEvent> deliveredTrackActions;

    @SerializedName("clicked")
    private List<NUEvent> clickedTrackActions;

    @SerializedName("dismissed")
    private List<NUEvent> dismissedTrackActions;

    @Override
    public NURemoteMessageType getType() {
        return NURemoteMessageType.NOTIFICATION;
    }

    public AndroidConfig getAndroidConfig() {
        return androidConfig;
    }

    public List<NUEvent> getDeliveredTrackActions() {
        return deliveredTrackActions;
    }

    public List<NUEvent> getClickedTrackActions() {
        return clickedTrackActions;
    }

    public List<NUEvent> getDismissedTrackActions() {
        return dismissedTrackActions;
    }

    @Override
    public String toString() {
        // Builds the string from each part's own toString, so a null list prints as "null".
        return "NUNotificationRemoteMessage{" +
                "androidConfig=" + androidConfig +
                ", delivered=" + deliveredTrackActions +
                ", clicked=" + clickedTrackActions +
                ", dismissed=" + dismissedTrackActions +
                '}';
    }
}
