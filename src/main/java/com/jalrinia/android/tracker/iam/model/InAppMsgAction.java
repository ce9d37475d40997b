/*
 * Lists the actions a message click can trigger, each tied to its lowercase wire value.
 */
package com.jalrinia.android.tracker.iam.model;

import java.io.Serializable;

public enum InAppMsgAction implements Serializable {

    DISMISS("dismiss"),
    LANDING("landing"),
    URL("url"),
    DEEP_LINK("deep_link");

    private final String value;

    InAppMsgAction(String value) {
        this.value = value;
    }

    public final String getValue() {
        return this.value;
    }

    /**
     * Matches case-insensitively, so "URL" and "url" both give URL; null or an unknown value
     * throws IllegalArgumentException.
     */
    public static InAppMsgAction getEnum(String value) {
        if (value == null) {
            throw new IllegalArgumentException();
        }
        for (InAppMsgAction action : values()) {
            if (value.equalsIgnoreCase(action.getValue())) {
                return action;
            }
        }
        throw new IllegalArgumentException();
    }
}
