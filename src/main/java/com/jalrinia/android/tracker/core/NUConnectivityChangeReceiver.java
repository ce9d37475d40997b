/*
 * Reacts to connectivity broadcasts by retrying the session start with the LowLevelTracker's last
 * context. It does nothing when no network is connected, when a session is already active, or when
 * start has never been called.
 */
package com.jalrinia.android.tracker.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * When the network comes back while the tracker has a context but no active session, the session
 * is requested again.
 */
public final class NUConnectivityChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing ConnectivityManager is treated like having no network.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        if (network == null || !network.isConnected() || TrackerCore.getInstance().hasSession()) {
            return;
        }
        LowLevelTracker tracker = TrackerCore.getInstance().getTracker(LowLevelTracker.class);
        if (tracker.context != null) {
            tracker.start(tracker.context);
        }
    }
}
