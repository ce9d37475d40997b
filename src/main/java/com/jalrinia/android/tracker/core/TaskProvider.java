package com.jalrinia.android.tracker.core;

import com.jalrinia.android.infrastructure.AbstractTask;
import com.jalrinia.android.infrastructure.TaskResult;
import com.jalrinia.android.tracker.EventType;
import com.jalrinia.android.tracker.core.internal.CoreContext;
import com.jalrinia.android.tracker.core.rest.model.NUCommunicationResponse;

/**
 * Creates tasks for an EventType with its payload and CoreContext, and converts a task's
 * TaskResult into an NUCommunicationResponse or a plain result.
 */
public interface TaskProvider {
    AbstractTask createTask(EventType type, Object payload, CoreContext coreContext);

    AbstractTask createQueuedTask(EventType type, Object payload, CoreContext coreContext);

    AbstractTask createScheduledTask(EventType type, Object payload, CoreContext coreContext);

    AbstractTask createImmediateTask(EventType type, Object payload, CoreContext coreContext);

    NUCommunicationResponse toResponse(TaskResult output);

    Object toResult(TaskResult output);
}
