/*
 * Registers or unregisters this device's push token with the AI service, choosing the endpoint
 * from the task type given at construction.
 */
package com.jalrinia.android.tracker.core.rest.requests;

import com.jalrinia.android.tracker.EventType;
import com.jalrinia.android.tracker.core.internal.CoreContext;
import com.jalrinia.android.tracker.core.rest.model.NUCommunicationResponse;
import com.jalrinia.android.tracker.core.rest.service.NUAIService;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;

public final class DeviceTokenRequest extends AbstractAIRequest {

    public DeviceTokenRequest(@NotNull EventType taskType,
                              @NotNull CoreContext coreContext,
                              String token) {
        // Responses are always parsed as a plain NUCommunicationResponse.
        super(taskType,
                coreContext,
                NUCommunicationResponse.class,
                token);
    }

    @Override
    public final Call createCall(Object serviceObject) {

        NUAIService service = (NUAIService) serviceObject;

        // REGISTER_DEVICE_TOKEN sends credentials, device id and token, while
        // UNREGISTER_DEVICE_TOKENS omits the token; any other task type throws
        // UnsupportedOperationException only when the call is created, not in the constructor.
        switch (this.taskType) {

            case REGISTER_DEVICE_TOKEN:
                return service.registerDeviceToken(
                        this.coreContext.credentials(),
                        this.coreContext.deviceId,
                        this.token);

            case UNREGISTER_DEVICE_TOKENS:
                return service.unsubscribeDeviceToken(
                        this.coreContext.credentials(),
                        this.coreContext.deviceId);

            default:
                throw new UnsupportedOperationException(String.format(
                        "Incorrect device token task type:%s", this.taskType));

        }


    }
}
