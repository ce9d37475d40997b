/*
 * Holds an event name and its ordered parameters, shaped for Gson: the SerializedName keys make
 * the JSON use "name" and "params" while the Java fields keep longer names. It is built directly
 * or through NUEventBuilder, and toString gives a readable form for logs and test output.
 */
package com.jalrinia.android.tracker.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A named event with positional parameters. In JSON (the track actions of a notification) it reads
 * {"name": "...", "params": ["...", ...]}.
 */
public final class NUEvent {

    @SerializedName("name")
    private String eventName;

    @SerializedName("params")
    private List<String> parameters;

    /**
     * Stores the list as given, without a copy, so later changes to the caller's list show through
     * getParameters.
     */
    public NUEvent(String eventName, List<String> parameters) {
        this.eventName = eventName;
        this.parameters = parameters;
    }

    public String getEventName() {
        return eventName;
    }

    public List<String> getParameters() {
        return parameters;
    }

    @Override
    public String toString() {
        return "NUEvent{" +
                "eventName='" + eventName + '\'' +
                ", parameters=" + parameters +
                '}';
    }
}
