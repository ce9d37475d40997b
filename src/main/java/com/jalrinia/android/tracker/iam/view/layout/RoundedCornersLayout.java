/*
 * Clips everything the children draw to a rounded rectangle that covers the view's full bounds.
 * The clip path is rebuilt whenever the size or the radius changes. dispatchDraw applies the clip
 * only around the children's drawing, so the layout's own background, drawn by View.draw before
 * dispatchDraw, is not rounded by it.
 */
package com.jalrinia.android.tracker.iam.view.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Clips its children to a rectangle with rounded corners.
 */
public class RoundedCornersLayout extends FrameLayout {

    private final Path clipPath = new Path();
    /**
     * Used as both the x and y radius of every corner, in pixels; the default 0 gives square
     * corners.
     */
    private int cornerRadius;

    public RoundedCornersLayout(Context context) {
        this(context, null);
    }

    public RoundedCornersLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
        // Before the first layout the size is 0 by 0; onSizeChanged rebuilds the path again once
        // real bounds are known.
        updateClipPath(getWidth(), getHeight());
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateClipPath(w, h);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Saving first and restoring to that count keeps the clip from affecting whatever the
        // parent draws after this view.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(save);
    }

    private void updateClipPath(int width, int height) {
        clipPath.reset();
        clipPath.addRoundRect(new RectF(0, 0, width, height), cornerRadius, cornerRadius, Path.Direction.CW);
    }
}
