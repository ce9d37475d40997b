/*
 * Base for AI-service requests that adds a token to the common request state; subclasses pick the
 * NUAIService method and pass the token along when they build the call.
 */
package com.jalrinia.android.tracker.core.rest.requests;

import com.jalrinia.android.infrastructure.rest.retrofit.RetrofitServiceFactory;
import com.jalrinia.android.tracker.EventType;
import com.jalrinia.android.tracker.core.internal.CoreContext;
import com.jalrinia.android.tracker.core.rest.model.NUCommunicationResponse;
import com.jalrinia.android.tracker.core.rest.service.NUAIService;

import org.jetbrains.annotations.NotNull;

/**
 * Base for requests to NUAIService. Each instance gets its service from RetrofitServiceFactory
 * at construction time.
 */
public abstract class AbstractAIRequest<T extends NUCommunicationResponse>
        extends BaseRestRequest<NUAIService, T> {


    /**
     * Set once by the constructor; subclasses send it as the last argument of their service calls,
     * and calls that do not use it leave it unread.
     */
    protected String token;

    public AbstractAIRequest(@NotNull EventType taskType,
                             @NotNull CoreContext coreContext,
                             @NotNull Class<T> responseClass, String token) {
        super(taskType,
                coreContext,
                responseClass,
                RetrofitServiceFactory.createService(NUAIService.class));
        this.token = token;
    }


}
