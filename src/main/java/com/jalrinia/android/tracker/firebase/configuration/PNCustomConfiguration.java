/*
 * Mutable holder of notification channel and group settings. The channel id, description and group
 * id can be read back through getters, while sound and vibration pattern have setters only.
 */
package com.jalrinia.android.tracker.firebase.configuration;

import android.net.Uri;

/**
 * Channel and group settings for built notifications; NotificationBuilder also records the sound
 * and vibration pattern it chose here.
 */
public final class PNCustomConfiguration {

    /**
     * Every field starts null and stays null until its setter is called; the setters do no
     * checking.
     */
    private String channelID;
    private String channelDescription;
    private String groupID;
    private Uri sound;
    /**
     * Stored as passed and not copied, so later changes to the caller's array show through here.
     */
    private long[] vibratePattern;

    public String getChannelID() {
        return channelID;
    }

    public void setChannelID(String channelID) {
        this.channelID = channelID;
    }

    public String getChannelDescription() {
        return channelDescription;
    }

    public void setChannelDescription(String channelDescription) {
        this.channelDescription = channelDescription;
    }

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public void setSound(Uri sound) {
        this.sound = sound;
    }

    public void setVibratePattern(long[] vibratePattern) {
        this.vibratePattern = vibratePattern;
    }
}
