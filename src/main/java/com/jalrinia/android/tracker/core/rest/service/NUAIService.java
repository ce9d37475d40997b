/*
 * A Retrofit interface in which every call takes the Authorization value that
 * CoreContext.credentials() builds and the device id as a path segment. Token and check bodies are
 * passed as ready-made strings. Each path begins with a slash, so Retrofit resolves it from the
 * base URL's host and drops any path the base URL has.
 */
package com.jalrinia.android.tracker.core.rest.service;

import com.jalrinia.android.tracker.core.rest.model.NUCommunicationResponse;
import com.jalrinia.android.tracker.core.rest.model.NUInAppMessageResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * The AI service: push tokens per device, and in-app messages (checks after tracked events, and a
 * message fetched by its sha key).
 */
public interface NUAIService {

    /**
     * Registering and deleting share one path and are told apart only by POST and DELETE.
     */
    @POST("/devices/{deviceId}/token")
    Call<NUCommunicationResponse> registerDeviceToken(@Header("Authorization") String credentials,
                                                      @Path("deviceId") String deviceId, @Body String tokenJson);

    @DELETE("/devices/{deviceId}/token")
    Call<NUCommunicationResponse> unsubscribeDeviceToken(@Header("Authorization") String credentials,
                                                         @Path("deviceId") String deviceId);

    /**
     * Returns the generic response type, while requestInAppMsg returns NUInAppMessageResponse with
     * the message's key and text.
     */
    @POST("/devices/{deviceId}/iam/check")
    Call<NUCommunicationResponse> checkInAppMsgEvent(@Header("Authorization") String credentials,
                                                     @Path("deviceId") String deviceId, @Body String checkJson);

    /**
     * sha becomes a path segment, e.g. device d1 and sha ab12 request /devices/d1/iam/ab12.
     */
    @GET("/devices/{deviceId}/iam/{sha}")
    Call<NUInAppMessageResponse> requestInAppMsg(@Header("Authorization") String credentials,
                                                 @Path("deviceId") String deviceId, @Path("sha") String sha);
}
