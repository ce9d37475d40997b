/*
 * TaskExecutor calls execute, stores the result in response, then hands the task itself to
 * listeners, whose getType and getResponse forward to getTaskType and that field.
 */
package com.jalrinia.android.infrastructure;

import com.jalrinia.android.tracker.EventType;

/**
 * A unit of work run by TaskExecutor; once run, response holds its result and the task itself is
 * handed to the listeners as the Event.
 */
public abstract class Task implements Event {
    /**
     * Null until execute returns; it stays null if execute throws, and then the task never reaches
     * listeners.
     */
    public TaskResult response;

    public abstract EventType getTaskType();

    public abstract TaskResult execute();

    @Override
    public EventType getType() {
        return getTaskType();
    }

    @Override
    public TaskResult getResponse() {
        return response;
    }
}
