/*
 * Names the placements of an in-app message and maps each to an Android Gravity constant.
 */
package com.jalrinia.android.tracker.iam.model;

import android.view.Gravity;

public enum InAppMsgAlign {

    left, right, center, top, bottom;

    public static int toGravity(InAppMsgAlign align) {
        switch (align) {
            case left:
                return Gravity.LEFT;
            case right:
                return Gravity.RIGHT;
            case top:
                return Gravity.TOP;
            case bottom:
                return Gravity.BOTTOM;
            case center:
                return Gravity.CENTER;
        }
        // Never reached for the five constants; a null align throws NullPointerException at the
        // switch instead.
        return Gravity.TOP;
    }
}
