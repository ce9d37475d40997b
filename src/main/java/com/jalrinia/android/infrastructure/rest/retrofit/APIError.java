/*
 * Plain holder for a status code and a message; the no-argument constructor lets a body converter
 * create it before filling its fields.
 */
package com.jalrinia.android.infrastructure.rest.retrofit;

/**
 * An HTTP failure: the status code and the server's (or the I/O error's) message.
 */
public class APIError {
    private int statusCode;
    private String message;

    public APIError() {
    }

    public APIError(int statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }
}
