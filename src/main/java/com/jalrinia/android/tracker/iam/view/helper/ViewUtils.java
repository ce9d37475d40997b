/*
 * Static helpers used while binding message views: showing with an optional fade, wiring clicks
 * from a Runnable, tolerant color parsing, background tinting and text sizing from resources.
 * setBackgroundColor goes through parseColor, so a bad color string tints transparent instead of
 * throwing.
 */
package com.jalrinia.android.tracker.iam.view.helper;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.jalrinia.android.util.StringUtil;

/**
 * Small view helpers shared by the in-app message layouts.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * Makes the view visible; with fadeIn it appears gradually instead of at once.
     */
    public static void show(View view, boolean fadeIn) {
        view.setVisibility(View.VISIBLE);
        if (fadeIn) {
            // Alpha is reset to 0 first so the 200 ms fade always starts from invisible, even if
            // the view was already partly shown.
            view.setAlpha(0f);
            view.animate().alpha(1f).setDuration(200L);
        }
    }

    public static void setOnClick(View view, final Runnable onClick) {
        // The view holds this listener and the listener holds onClick, so the runnable lives as
        // long as the view keeps the listener.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClick.run();
            }
        });
    }

    /**
     * Unlike Color.parseColor, an unrecognised color string gives transparent instead of
     * throwing.
     */
    public static int parseColor(String color) {
        try {
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return Color.TRANSPARENT;
        }
    }

    /**
     * Colors the drawable with the given color string, or with defaultColor when it is empty. The
     * drawable is mutated first so other views using the same resource keep their color.
     */
    public static void setBackgroundColor(Drawable background, String color, int defaultColor) {
        int value = StringUtil.isEmpty(color) ? defaultColor : parseColor(color);
        Drawable drawable = background.mutate();
        // A GradientDrawable takes the color as its fill and keeps its shape and stroke. Any other
        // drawable gets an SRC_IN filter, which paints the color over its opaque pixels only.
        if (drawable instanceof GradientDrawable) {
            ((GradientDrawable) drawable).setColor(value);
        } else {
            drawable.setColorFilter(value, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Sets the text size from a dimension resource.
     */
    public static void setTextSize(Context context, TextView textView, int dimenRes) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(dimenRes));
    }
}
