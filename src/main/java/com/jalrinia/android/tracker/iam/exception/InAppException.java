/*
 * Checked base exception for in-app message failures; one constructor wraps a text message and the
 * other an underlying cause.
 */
package com.jalrinia.android.tracker.iam.exception;

/**
 * Checked failure while reading, storing or displaying an in-app message.
 */
public class InAppException extends Exception {

    public InAppException(String message) {
        super(message);
    }

    public InAppException(Throwable cause) {
        super(cause);
    }
}
