/*
 * Collects parameters one call at a time and hands them to a new NUEvent; addParameter returns the
 * builder so calls chain.
 */
package com.jalrinia.android.tracker.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Parameters keep the order they are added in, since the server reads them by position.
 */
public final class NUEventBuilder {

    private final String eventName;
    private final List<String> parameters = new ArrayList<>();

    public NUEventBuilder(String eventName) {
        this.eventName = eventName;
    }

    public NUEventBuilder addParameter(String parameter) {
        parameters.add(parameter);
        return this;
    }

    public NUEvent build() {
        // Copying means a built event does not change when the same builder is used again to add
        // parameters and build another event.
        return new NUEvent(eventName, new ArrayList<>(parameters));
    }
}
