/*
 * Declares the Retrofit endpoints of the tracking backend: posting event batches, fetching in-app
 * messages and requesting a session. Each method returns an unexecuted Call that the caller must
 * execute or enqueue.
 */
package com.jalrinia.android.tracker.core.rest.service;

import com.jalrinia.android.tracker.core.rest.model.NUCommunicationResponse;
import com.jalrinia.android.tracker.core.rest.model.NUInAppMessageResponse;
import com.jalrinia.android.tracker.core.rest.model.Platform;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface NUTrackerService {

    /**
     * The device cookie goes in the tid query parameter, and the events travel as a JSON string
     * that is already serialized.
     */
    @POST("/collect")
    Call<NUCommunicationResponse> collect(@Query("tid") String deviceCookie, @Body String eventsJson);

    @GET("/m_wf.js")
    Call<NUInAppMessageResponse> requestInAppMessages(@QueryMap Map<String, String> configuration);

    @GET("/sdk.js")
    Call<Platform> requestSession(@QueryMap Map<String, String> params);
}
