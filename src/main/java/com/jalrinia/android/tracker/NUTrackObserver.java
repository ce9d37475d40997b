/*
 * Added and removed through NUTracker's registerObserver and unregisterObserver.
 */
package com.jalrinia.android.tracker;

/**
 * Told once per finished tracking request whether the server took it.
 */
public interface NUTrackObserver {
    void onTrackRequest(boolean success, NUTrackEvent event);
}
