/*
 * Pairs a push provider with the device token it issued.
 */
package com.jalrinia.android.tracker.core.internal;

public final class PushRegistration {

    public PushProvider provider;
    public String deviceToken;

}
