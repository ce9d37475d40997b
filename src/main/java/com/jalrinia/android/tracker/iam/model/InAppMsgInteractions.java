/*
 * Serializable holder that groups every click target of a message with the tracking parameters its
 * events share. Each target is an InAppMsgClickConfiguration read as stored, with no defaults
 * filled in.
 */
package com.jalrinia.android.tracker.iam.model;

import java.io.Serializable;

/**
 * What the message does on a click: the default click, the close button, and each footer button
 * (click0 for the first, click1 for the second). Any of them may be null.
 */
public class InAppMsgInteractions implements Serializable {

    /**
     * Null when no parameters were given; the string is kept unsplit.
     */
    private String nuTrackingParams;
    private InAppMsgClickConfiguration click;
    private InAppMsgClickConfiguration dismiss;
    private InAppMsgClickConfiguration click0;
    private InAppMsgClickConfiguration click1;

    /**
     * Comma-separated parameters sent with the message's own events.
     */
    public String getNuTrackingParams() {
        return this.nuTrackingParams;
    }

    public InAppMsgClickConfiguration getClick() {
        return this.click;
    }

    public InAppMsgClickConfiguration getDismiss() {
        return this.dismiss;
    }

    public InAppMsgClickConfiguration getClick0() {
        return this.click0;
    }

    public InAppMsgClickConfiguration getClick1() {
        return this.click1;
    }
}
