/*
 * Fields are filled only by deserialization and have no setters; message holds JSON as a string,
 * not as a parsed object.
 */
package com.jalrinia.android.tracker.core.rest.model;

/**
 * Reply to an in-app message request: the sha key asked for and the message as JSON text.
 */
public class NUInAppMessageResponse extends NUCommunicationResponse {
    private String key;
    private String message;

    public String getKey() {
        return key;
    }

    public String getMessage() {
        return message;
    }
}
