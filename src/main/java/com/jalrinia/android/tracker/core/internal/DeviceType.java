/*
 * Device kinds with their text form in value; ANDROID, written as Android, is the only one.
 */
package com.jalrinia.android.tracker.core.internal;

public enum DeviceType {
    ANDROID("Android");

    public final String value;

    DeviceType(String value) {
        this.value = value;
    }
}
