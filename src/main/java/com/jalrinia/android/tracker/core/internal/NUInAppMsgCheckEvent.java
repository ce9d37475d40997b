/*
 * Gson writes events under its own name, the device cookie under device_cookie and wid as wid.
 * Only events can be read back, since the other two fields have setters but no getters.
 */
package com.jalrinia.android.tracker.core.internal;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Body of an in-app message check: the names of the tracked events, for this device and app.
 */
public final class NUInAppMsgCheckEvent {
    private List<String> events;
    @SerializedName("device_cookie")
    private String deviceCookie;
    private String wid;

    public List<String> getEvents() {
        return events;
    }

    public void setEvents(List<String> events) {
        this.events = events;
    }

    public void setDeviceCookie(String deviceCookie) {
        this.deviceCookie = deviceCookie;
    }

    public void setWid(String wid) {
        this.wid = wid;
    }
}
