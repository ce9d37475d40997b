/*
 * Runtime SDK failure; TaskFactory and HttpTask wrap a task's checked and I/O exceptions in it,
 * keeping the original as the cause.
 */
package com.jalrinia.android.exception;

/**
 * Unchecked failure of the SDK, for misuse or states the caller cannot recover from.
 */
public class NUUncheckedException extends RuntimeException {

    public NUUncheckedException(String message) {
        super(message);
    }

    public NUUncheckedException(String message, Throwable cause) {
        super(message, cause);
    }
}
