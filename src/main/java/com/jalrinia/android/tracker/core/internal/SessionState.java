/*
 * CoreContext starts at NOT_INITIALIZED and treats only INITIALIZED as an active session.
 */
package com.jalrinia.android.tracker.core.internal;

public enum SessionState {
    NOT_INITIALIZED,
    INITIALIZED
}
