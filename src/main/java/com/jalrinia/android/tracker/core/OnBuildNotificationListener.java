/*
 * A build's outcome arrives through one method that takes both the notification and an
 * NUException.
 */
package com.jalrinia.android.tracker.core;

import android.app.Notification;

import com.jalrinia.android.exception.NUException;

/**
 * Gets the built notification, or the reason it could not be built.
 */
public interface OnBuildNotificationListener {
    void onBuild(Notification notification, NUException e);
}
