/*
 * A read-only view of a notification's display fields, filled by Gson from the JSON keys named on
 * each field. An absent key leaves its field null, and there are no setters.
 */
package com.jalrinia.android.tracker.firebase.configuration;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

/**
 * What a notification shows. A *_loc_key names a string resource of the app, formatted with the
 * matching *_loc_args, and then replaces the plain text.
 */
public final class AndroidNotification {

    @SerializedName("tag")
    private String tag;

    @SerializedName("title")
    private String title;

    @SerializedName("body")
    private String body;

    @SerializedName("title_loc_key")
    private String titleLocKey;

    /**
     * The arguments fill the placeholders of the title_loc_key resource in order, e.g. resource
     * text "Order %1$s" with args ["7"] gives Order 7.
     */
    @SerializedName("title_loc_args")
    private String[] titleLocArgs;

    @SerializedName("body_loc_key")
    private String bodyLocKey;

    @SerializedName("body_loc_args")
    private String[] bodyLocArgs;

    @SerializedName("icon")
    private String icon;

    @SerializedName("color")
    private String color;

    public String getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getTitleLocKey() {
        return titleLocKey;
    }

    public String[] getTitleLocArgs() {
        return titleLocArgs;
    }

    public String getBodyLocKey() {
        return bodyLocKey;
    }

    public String[] getBodyLocArgs() {
        return bodyLocArgs;
    }

    public String getIcon() {
        return icon;
    }

    public String getColor() {
        return color;
    }

    @Override
    public String toString() {
        // Arrays.toString prints the contents, e.g. [a, b], where concatenating the array itself
        // would print only its type and hash.
        return "AndroidNotification{" +
                "tag='" + tag + '\'' +
                ", title='" + title + '\'' +
                ", body='" + body + '\'' +
                ", titleLocKey='" + titleLocKey + '\'' +
                ", titleLocArgs=" + Arrays.toString(titleLocArgs) +
                ", bodyLocKey='" + bodyLocKey + '\'' +
                ", bodyLocArgs=" + Arrays.toString(bodyLocArgs) +
                ", icon='" + icon + '\'' +
                ", color='" + color + '\'' +
                '}';
    }
}
