/*
 * Holds an app id, secret and enabled flag as public mutable fields.
 */
package com.jalrinia.android.tracker.core.internal;

public final class Credentials {

    public String appId;
    public String secret;
    public boolean enabled;

}
