/*
 * Returns TrackerCore's instance typed as the NUTracker interface that apps code against.
 */
package com.jalrinia.android.tracker.core;

import com.jalrinia.android.tracker.NUTracker;

/**
 * Entry point for apps.
 */
public final class NextUser {

    public static NUTracker getTracker() {
        return TrackerCore.getInstance();
    }
}
