/*
 * Serializable holder for one text section. The color stays a raw string, and any field, including
 * align, is null when never set.
 */
package com.jalrinia.android.tracker.iam.model;

import java.io.Serializable;

/**
 * A text section: its text, an optional color string and an optional alignment.
 */
public class InAppMsgText implements Serializable {

    private String text;
    private String textColor;
    private InAppMsgAlign align;

    public String getText() {
        return this.text;
    }

    public String getTextColor() {
        return this.textColor;
    }

    public InAppMsgAlign getAlign() {
        return this.align;
    }
}
