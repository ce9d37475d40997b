/*
 * Being a RuntimeException, it needs no throws clause; the second constructor keeps the underlying
 * cause for the stack trace.
 */
package com.jalrinia.android.tracker.iam.exception;

/**
 * Unchecked failure while building an in-app message view, such as a missing interaction listener.
 */
public class MissingListenerException extends RuntimeException {

    public MissingListenerException(String message) {
        super(message);
    }

    public MissingListenerException(String message, Throwable cause) {
        super(message, cause);
    }
}
