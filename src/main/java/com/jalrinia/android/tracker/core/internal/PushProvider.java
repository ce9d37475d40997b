/*
 * Lists the supported push providers, each constant storing a string such as google in its final
 * value field.
 */
package com.jalrinia.android.tracker.core.internal;

import java.io.Serializable;

/**
 * Supported push providers
 */
public enum PushProvider implements Serializable {

    GOOGLE("google");


    PushProvider(String value) {
        this.value = value;
    }

    public final String value;


}
