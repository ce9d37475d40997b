/*
 * FrameLayout that clamps its measured height. setMaxHeight stores the cap and requests a new
 * layout, and onMeasure rewrites the height spec before the normal frame measuring runs.
 */
package com.jalrinia.android.tracker.iam.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Holds the message layout and caps its height. A max height of 0 leaves it uncapped.
 */
public class InAppMsgMaxHeightView extends FrameLayout {

    private int maxHeight;

    public InAppMsgMaxHeightView(Context context) {
        this(context, null);
    }

    public InAppMsgMaxHeightView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxHeight > 0) {
            int mode = MeasureSpec.getMode(heightMeasureSpec);
            int size = MeasureSpec.getSize(heightMeasureSpec);
            // An unspecified height, or one above the cap, becomes AT_MOST the cap. For example,
            // with a cap of 600, EXACTLY 900 becomes AT_MOST 600, while EXACTLY 400 is kept as
            // given.
            if (mode == MeasureSpec.UNSPECIFIED || size > maxHeight) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
