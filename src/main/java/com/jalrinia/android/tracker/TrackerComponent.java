/*
 * Lifecycle of one tracker part: start receives the shared CoreContext and stop ends its work;
 * LowLevelTracker implements it.
 */
package com.jalrinia.android.tracker;

import com.jalrinia.android.tracker.core.internal.CoreContext;

/**
 * A part of the tracker that TrackerCore starts with the tracker's context and stops on disable.
 */
public interface TrackerComponent {
    void start(CoreContext context);

    void stop();
}
