/*
 * Push operations an app calls: submitting or withdrawing this device's registration token, and
 * building a notification from a message's data map and a custom configuration. The build's
 * outcome arrives through OnBuildNotificationListener rather than as a return value.
 */
package com.jalrinia.android.tracker;

import android.content.Context;

import com.jalrinia.android.tracker.core.OnBuildNotificationListener;
import com.jalrinia.android.tracker.firebase.configuration.PNCustomConfiguration;

import java.util.Map;

/**
 * What an app calls for push: its device token, and notifications built from a data message.
 */
public interface NUNotificationsManager {
    void submitRegistrationToken(String registeredToken);

    void unregisterRegistrationToken();

    void buildNUNotification(Context context, Map<String, String> data, PNCustomConfiguration configuration,
                             OnBuildNotificationListener listener);
}
