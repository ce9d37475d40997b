/*
 * The view of a finished task that TaskExecutor hands to each EventListener; Task implements it.
 */
package com.jalrinia.android.infrastructure;

import com.jalrinia.android.tracker.EventType;

/**
 * A finished task as listeners see it: its type and the result it produced.
 */
public interface Event {
    EventType getType();

    TaskResult getResponse();
}
