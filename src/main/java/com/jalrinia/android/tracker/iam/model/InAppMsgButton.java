/*
 * Read-only, serializable holder for one footer button's text and colors. The colors stay raw
 * strings for the view code to parse, and any field is null when never set.
 */
package com.jalrinia.android.tracker.iam.model;

import java.io.Serializable;

/**
 * A footer button: its text and optional color strings for the text and both background states.
 */
public class InAppMsgButton implements Serializable {

    private String text;
    private String textColor;
    private String selectedBGColor;
    private String unSelectedBgColor;

    public String getText() {
        return this.text;
    }

    public String getTextColor() {
        return this.textColor;
    }

    public String getSelectedBGColor() {
        return this.selectedBGColor;
    }

    public String getUnSelectedBgColor() {
        return this.unSelectedBgColor;
    }
}
