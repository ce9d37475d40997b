/*
 * Gson maps the JSON keys notification and data onto these fields. A field stays null when its key
 * is absent, and nothing can set it afterwards.
 */
package com.jalrinia.android.tracker.firebase.configuration;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * The "android" block of a notification message.
 */
public final class AndroidConfig {

    @SerializedName("notification")
    private AndroidNotification notification;

    @SerializedName("data")
    private Map<String, String> data;

    public AndroidNotification getNotification() {
        return notification;
    }

    public Map<String, String> getData() {
        return data;
    }

    @Override
    public String toString() {
        return "AndroidConfig{notification=" + notification + ", data=" + data + '}';
    }
}
