/*
 * Base for tracker requests sent as a flat string map: createCall builds the map from the payload
 * through PayloadBuilder and hands it to the subclass's buildCall, which picks the service method.
 */
package com.jalrinia.android.tracker.core.rest.requests;

import com.jalrinia.android.tracker.EventType;
import com.jalrinia.android.tracker.core.PayloadBuilder;
import com.jalrinia.android.tracker.core.internal.CoreContext;
import com.jalrinia.android.tracker.core.rest.model.NUCommunicationResponse;
import com.jalrinia.android.tracker.core.rest.service.NUTrackerService;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;

public abstract class TrackerMapRequest<T extends NUCommunicationResponse> extends TrackerRequest {

    public TrackerMapRequest(@NotNull EventType taskType,
                             @NotNull Object payload,
                             @NotNull Class responseClass,
                             @NotNull CoreContext coreContext) {
        super(taskType,
                payload,
                responseClass,
                coreContext);

    }


    @Override
    public final Call createCall(Object serviceObject) {

        NUTrackerService service = (NUTrackerService) serviceObject;
        // A fresh HashMap gives buildCall a mutable map owned by this call, whatever map
        // buildPayload returns.
        Map<String, String> params = new HashMap<>();
        params.putAll(PayloadBuilder.buildPayload(this.taskType,
                this.payload, coreContext));

        return this.buildCall(service, params);

    }

    /**
     * Receives the finished parameter map and only chooses the endpoint.
     */
    protected abstract Call<T> buildCall(NUTrackerService service, Map<String, String> payload);



}
