/*
 * Carries the sha key of an in-app message delivered by push. getType returns a fixed constant, so
 * the instance can be told apart from other NURemoteMessage kinds without checking its class.
 */
package com.jalrinia.android.tracker.firebase.configuration;

import com.google.gson.annotations.SerializedName;

/**
 * Parsed from the "_nu_ri" value, {"sha": "..."}: the key of an in-app message to fetch.
 */
public final class NUMobileInAppMsgRemoteMessage extends NURemoteMessage {

    @SerializedName("sha")
    private String shaKey;

    @Override
    public NURemoteMessageType getType() {
        return NURemoteMessageType.MOBILE_IN_APP_MSG;
    }

    public String getShaKey() {
        return shaKey;
    }

    @Override
    public String toString() {
        return "NUMobileInAppMsgRemoteMessage{sha='" + shaKey + "'}";
    }
}
