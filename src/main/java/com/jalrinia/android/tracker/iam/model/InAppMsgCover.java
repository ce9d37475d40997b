/*
 * Serializable holder for the cover image's address; url is null when never set.
 */
package com.jalrinia.android.tracker.iam.model;

import java.io.Serializable;

/**
 * The message image, downloaded from url.
 */
public class InAppMsgCover implements Serializable {

    private String url;

    public String getUrl() {
        return this.url;
    }
}
