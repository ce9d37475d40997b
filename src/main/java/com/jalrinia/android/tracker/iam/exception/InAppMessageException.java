/*
 * Cache-specific in-app failure that only wraps a cause, so code catching InAppException also
 * catches it.
 */
package com.jalrinia.android.tracker.iam.exception;

/**
 * Thrown by the in-app message cache when messages or sha keys can't be read or persisted.
 */
public class InAppMessageException extends InAppException {

    public InAppMessageException(Throwable cause) {
        super(cause);
    }
}
