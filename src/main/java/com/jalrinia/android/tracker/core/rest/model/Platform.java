/*
 * Carries the session fields returned by the session request on top of the shared response status,
 * mapped by Gson from the snake_case JSON keys named in the annotations.
 */
package com.jalrinia.android.tracker.core.rest.model;

import com.google.gson.annotations.SerializedName;

public class Platform extends NUCommunicationResponse {
    public boolean started;

    @SerializedName("device_cookie")
    public String deviceCookie;

    @SerializedName("session_cookie")
    public String sessionCookie;

    @SerializedName("user_id")
    public String userId;

    @SerializedName("session_data")
    public String sessionData;

    @Override
    public String toString() {
        // Prints only the two cookies; started, userId and sessionData are left out.
        return "StartSessionJSONResponse{" +
                "device_cookie='" + deviceCookie + '\'' +
                ", session_cookie='" + sessionCookie + '\'' +
                '}';
    }
}
