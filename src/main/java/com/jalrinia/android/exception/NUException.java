/*
 * Checked SDK failure with a message and optional cause; OnBuildNotificationListener is handed one
 * when no notification could be built.
 */
package com.jalrinia.android.exception;

/**
 * Checked failure of the SDK that callers are expected to handle.
 */
public class NUException extends Exception {

    public NUException(String message) {
        super(message);
    }

    public NUException(String message, Throwable cause) {
        super(message, cause);
    }
}
