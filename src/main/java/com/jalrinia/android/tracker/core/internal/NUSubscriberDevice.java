/*
 * A null field is not written, so unset differs from false.
 */
package com.jalrinia.android.tracker.core.internal;

/**
 * The kind of device; PayloadBuilder writes each set field as name=1 or name=0.
 */
public final class NUSubscriberDevice {
    public Boolean mobile;
    public Boolean tablet;
}
