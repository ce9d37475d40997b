/*
 * Serializable holder for one click's settings. The raw action string becomes an InAppMsgAction
 * only when getAction is called, so a bad value fails when it is read, not when it is loaded.
 */
package com.jalrinia.android.tracker.iam.model;

import com.jalrinia.android.tracker.model.NUEvent;

import java.io.Serializable;
import java.util.List;

/**
 * One click: the action to run, its value (a url or deep link) and the events tracked first.
 */
public class InAppMsgClickConfiguration implements Serializable {

    /**
     * Wire value of the action, such as "url" or "deep_link".
     */
    private String action;
    private String value;
    /**
     * Null when never set, like value above.
     */
    private List<NUEvent> trackEvents;

    /**
     * Null when no action is given; an unknown value throws IllegalArgumentException.
     */
    public InAppMsgAction getAction() {
        return action == null ? null : InAppMsgAction.getEnum(action);
    }

    public String getValue() {
        return this.value;
    }

    public List<NUEvent> getTrackEvents() {
        return this.trackEvents;
    }
}
