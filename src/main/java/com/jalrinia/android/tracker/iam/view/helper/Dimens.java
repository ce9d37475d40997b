/*
 * Converts sizes to pixels once and keeps them in static fields. The constructor turns fixed dp
 * values into pixels with the display density, and derives screen-relative limits from the
 * display's width and height. Every field stays 0 until a Dimens instance is created, so a layout
 * that reads them earlier gets zero sizes.
 */
package com.jalrinia.android.tracker.iam.view.helper;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Sizes, in pixels, shared by the in-app message layouts and image requests. Filled once from the
 * display when the display manager starts.
 */
public final class Dimens {

    public static int contentMargin;
    public static int headerMargin;
    public static int rightOffset;
    public static int textSpacing;
    public static int cornerRadius;

    public static int modalMargin;
    public static int modalWidth;
    public static int modalMaxHeight;
    public static int modalHeight;
    public static int modalPadding;
    public static int modalCoverOnlyPadding;
    public static int imageHeight;

    public static int fullHeight;
    public static int fullPadding;
    public static int fullPaddingWithText;

    public static int skinnyHeight;
    public static int skinnyHeightWithText;
    public static int skinnyPadding;
    public static int skinnyMaxHeight;

    public Dimens(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float density = metrics.density;

        contentMargin = px(16, density);
        headerMargin = px(8, density);
        rightOffset = px(8, density);
        textSpacing = px(8, density);
        cornerRadius = px(8, density);

        modalMargin = px(24, density);
        // The modal sits between a left margin of modalMargin and a right one of
        // modalMargin - rightOffset.
        modalWidth = metrics.widthPixels - 2 * modalMargin + rightOffset;
        // Screen fractions use integer division; on a 1920-pixel-tall screen, modalMaxHeight is
        // 1440, fullHeight 960 and skinnyMaxHeight 640.
        modalMaxHeight = metrics.heightPixels * 3 / 4;
        modalHeight = px(300, density);
        // The padding values reuse the margins above, so those margins must be assigned first.
        modalPadding = contentMargin;
        modalCoverOnlyPadding = 0;
        imageHeight = px(180, density);

        fullHeight = metrics.heightPixels / 2;
        fullPadding = 0;
        fullPaddingWithText = contentMargin;

        skinnyHeight = px(64, density);
        skinnyHeightWithText = px(96, density);
        skinnyPadding = headerMargin;
        skinnyMaxHeight = metrics.heightPixels / 3;
    }

    /**
     * Rounds rather than truncates; for example, 24 dp at density 1.33 gives 31.92, rounded to 32.
     */
    private static int px(int dp, float density) {
        return Math.round(dp * density);
    }
}
