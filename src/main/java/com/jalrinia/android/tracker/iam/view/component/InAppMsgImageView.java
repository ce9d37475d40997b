/*
 * ImageView subclass for the cover; the context-only constructor passes null attributes, matching
 * an ImageView built in code.
 */
package com.jalrinia.android.tracker.iam.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows the message cover bitmap.
 */
public class InAppMsgImageView extends ImageView {

    public InAppMsgImageView(Context context) {
        this(context, null);
    }

    public InAppMsgImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
