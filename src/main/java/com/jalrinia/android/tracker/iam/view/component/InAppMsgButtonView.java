/*
 * Button subclass for footer buttons; the one-argument constructor passes null attributes, so it
 * behaves like a plain Button created in code.
 */
package com.jalrinia.android.tracker.iam.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * One footer button of the message.
 */
public class InAppMsgButtonView extends Button {

    public InAppMsgButtonView(Context context) {
        this(context, null);
    }

    public InAppMsgButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
