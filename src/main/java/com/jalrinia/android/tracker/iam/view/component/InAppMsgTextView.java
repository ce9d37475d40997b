/*
 * TextView subclass for message texts; the context-only constructor passes null attributes, so it
 * acts like a TextView created in code.
 */
package com.jalrinia.android.tracker.iam.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows a header, title or content text of the message.
 */
public class InAppMsgTextView extends TextView {

    public InAppMsgTextView(Context context) {
        this(context, null);
    }

    public InAppMsgTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
