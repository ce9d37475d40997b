/*
 * Base for tracker-service requests that holds the event payload and creates a NUTrackerService
 * for each instance through RetrofitServiceFactory.
 */
package com.jalrinia.android.tracker.core.rest.requests;

import com.jalrinia.android.infrastructure.rest.retrofit.RetrofitServiceFactory;
import com.jalrinia.android.tracker.EventType;
import com.jalrinia.android.tracker.core.internal.CoreContext;
import com.jalrinia.android.tracker.core.rest.model.NUCommunicationResponse;
import com.jalrinia.android.tracker.core.rest.service.NUTrackerService;

import org.jetbrains.annotations.NotNull;

public abstract class TrackerRequest<T extends NUCommunicationResponse>
        extends BaseRestRequest<NUTrackerService, T> {


    /**
     * Kept as an Object and handed to PayloadBuilder when the call is created.
     */
    protected Object payload;

    public TrackerRequest(@NotNull EventType taskType,
                             @NotNull Object payload,
                             @NotNull Class<T> responseClass,
                             @NotNull CoreContext coreContext) {
        super(taskType,
                coreContext,
                responseClass,
                RetrofitServiceFactory.createService(NUTrackerService.class));
        this.payload = payload;
    }

    /**
     * Final here, so tracker requests cannot change how the task type set in BaseRestRequest is
     * reported.
     */
    @Override
    public final EventType getTaskType() {
        return this.taskType;
    }

    public final Object getPayload() {
        return this.payload;
    }

}
