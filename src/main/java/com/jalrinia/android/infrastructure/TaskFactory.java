/*
 * Adapts a Callable to run on TaskExecutor under TASK_TYPE_NONE; the callable's value, cast to
 * TaskResult, becomes the task's response.
 */
package com.jalrinia.android.infrastructure;

import com.jalrinia.android.exception.NUUncheckedException;
import com.jalrinia.android.tracker.EventType;

import java.util.concurrent.Callable;

/**
 * Wraps a Callable as a task of no particular type; the callable's value is the task's result.
 */
public final class TaskFactory {

    public static Task createTask(final Callable callable, final String name) {
        return new Task() {
            @Override
            public EventType getTaskType() {
                return EventType.TASK_TYPE_NONE;
            }

            @Override
            public TaskResult execute() {
                // Runtime exceptions pass through unchanged, including a ClassCastException when
                // the value is not a TaskResult. Checked ones are wrapped with the name as a
                // prefix, e.g. name load and message gone give "load: gone".
                try {
                    return (TaskResult) callable.call();
                } catch (RuntimeException e) {
                    throw e;
                } catch (Exception e) {
                    throw new NUUncheckedException(name + ": " + e.getMessage(), e);
                }
            }
        };
    }
}
