/*
 * Names the two kinds of remote message: a notification and a mobile in-app message.
 */
package com.jalrinia.android.tracker.firebase.configuration;

public enum NURemoteMessageType {
    NOTIFICATION,
    MOBILE_IN_APP_MSG
}
