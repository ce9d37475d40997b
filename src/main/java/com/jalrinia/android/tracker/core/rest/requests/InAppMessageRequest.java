/*
 * Asks the AI service about in-app messages, either checking an event or requesting a new instant
 * message, with the task type choosing which. The caller supplies the response class, which
 * BaseRestRequest instantiates when the body is empty or an error occurs.
 */
package com.jalrinia.android.tracker.core.rest.requests;

import com.jalrinia.android.tracker.EventType;
import com.jalrinia.android.tracker.core.internal.CoreContext;
import com.jalrinia.android.tracker.core.rest.model.NUCommunicationResponse;
import com.jalrinia.android.tracker.core.rest.service.NUAIService;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;

public final class InAppMessageRequest<T extends NUCommunicationResponse>
        extends AbstractAIRequest {


    public InAppMessageRequest(@NotNull EventType taskType,
                               @NotNull CoreContext coreContext,
                               @NotNull Class responseClass,
                               String token) {
        super(taskType,
                coreContext,
                responseClass,
                token);

    }


    @Override
    public final Call createCall(Object serviceObject) {

        NUAIService service = (NUAIService) serviceObject;

        // Both branches send the same credentials, device id and token. Any other task type throws
        // UnsupportedOperationException at call creation, so a wrong type passes construction
        // unnoticed.
        switch (this.taskType) {
            case IAM_CHECK_EVENT:
                return service.checkInAppMsgEvent(
                        this.coreContext.credentials(),
                        this.coreContext.deviceId,
                        this.token);

            case NEW_INSTANT_IAM:
                return service.requestInAppMsg(
                        this.coreContext.credentials(),
                        this.coreContext.deviceId,
                        this.token);

            default:
                throw new UnsupportedOperationException(String.format(
                        "Incorrect mobile task type:%s", this.taskType));

        }


    }
}
