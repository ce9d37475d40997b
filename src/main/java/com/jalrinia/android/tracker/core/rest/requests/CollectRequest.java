/*
 * Sends a tracked event to the tracker service's collect endpoint, using a tracking id and a
 * request body that PayloadBuilder builds from the task type, payload and context.
 */
package com.jalrinia.android.tracker.core.rest.requests;

import com.jalrinia.android.tracker.EventType;
import com.jalrinia.android.tracker.core.PayloadBuilder;
import com.jalrinia.android.tracker.core.internal.CoreContext;
import com.jalrinia.android.tracker.core.rest.model.NUCommunicationResponse;
import com.jalrinia.android.tracker.core.rest.service.NUTrackerService;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;

public class CollectRequest extends TrackerRequest {


    protected static Logger log = LoggerFactory.getLogger(CollectRequest.class);


    public CollectRequest(@NotNull EventType taskType,
                          @NotNull Object payload,
                          CoreContext coreContext) {
        super(taskType,
                payload,
                NUCommunicationResponse.class,
                coreContext);
    }


    /**
     * The cast matches the NUTrackerService that TrackerRequest creates, and the request body is
     * built when the call is created rather than at construction.
     */
    @Override
    public final Call createCall(Object serviceObject) {

        NUTrackerService service = (NUTrackerService) serviceObject;
        return service.collect(PayloadBuilder.trackingId(coreContext),
                PayloadBuilder.buildRequestBody(this.taskType,
                        this.payload, coreContext));
    }



}
