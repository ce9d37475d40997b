/*
 * Strip variant of InAppMsgFooterLayout, filled in through its overridden hooks. The image
 * container and scroll view sit side by side under the header, and the footer goes under whichever
 * of them is present. The strip is capped at a third of the screen height through
 * InAppMsgMaxHeightView, and the image is a square sized by whether text exists.
 * setupParentMaxHeight reads layoutData.message, so that must be set before the hook runs.
 */
package com.jalrinia.android.tracker.iam.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalrinia.android.R;
import com.jalrinia.android.tracker.iam.model.InAppMsgAlign;
import com.jalrinia.android.tracker.iam.view.InAppMsgData;
import com.jalrinia.android.tracker.iam.view.component.InAppMsgFooterView;
import com.jalrinia.android.tracker.iam.view.component.InAppMsgImageView;
import com.jalrinia.android.tracker.iam.view.component.InAppMsgMaxHeightView;
import com.jalrinia.android.tracker.iam.view.component.InAppMsgScrollView;
import com.jalrinia.android.tracker.iam.view.component.InAppMsgTextView;
import com.jalrinia.android.tracker.iam.view.helper.ClickRunnables;
import com.jalrinia.android.tracker.iam.view.helper.Dimens;
import com.jalrinia.android.tracker.iam.view.helper.ViewUtils;

/**
 * Strip across the top of the screen (or the bottom, when the message position says so) with an
 * optional header, a square image beside the text, and the button bar below.
 */
public class InAppMsgSkinnyLayout extends InAppMsgFooterLayout {
    public InAppMsgSkinnyLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public InAppMsgSkinnyLayout(Context context) {
        super(context);
    }

    @Override
    protected void setupParentMaxHeight(InAppMsgMaxHeightView parent) {
        // Width fills the parent and height wraps the content, so the strip is only as tall as its
        // content, up to the cap set below.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Only a bottom position moves the strip down; any other value, including null, keeps it
        // at the top.
        params.gravity = layoutData.message.getPosition() == InAppMsgAlign.bottom ? Gravity.BOTTOM : Gravity.TOP;
        parent.setLayoutParams(params);
        // On a 1920-pixel-tall screen, skinnyMaxHeight is 640, so the strip is measured at most
        // 640 pixels high.
        parent.setMaxHeight(Dimens.skinnyMaxHeight);
    }

    @Override
    protected void setupBaseLayout(RelativeLayout base, InAppMsgData iamData) {
        //no-op
    }

    @Override
    protected void setupHeader(
            LinearLayout header,
            InAppMsgTextView headerText,
            ImageButton headerClose,
            InAppMsgData iamData) {
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) header.getLayoutParams();
        // The bottom margin is 0 because the image and text below add their own headerMargin top
        // margins.
        params.setMargins(Dimens.contentMargin, Dimens.headerMargin, Dimens.headerMargin, 0);
        header.setLayoutParams(params);

        if (headerClose != null) {
            ViewUtils.setOnClick(headerClose, ClickRunnables.createDismissRunnable(iamData));
        }
    }

    @Override
    protected void setupImage(
            RoundedCornersLayout imageContainer,
            InAppMsgImageView image, InAppMsgData iamData) {
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) imageContainer.getLayoutParams();
        // A square as tall as the image was decoded.
        int size = iamData.hasText() ? Dimens.skinnyHeightWithText : Dimens.skinnyHeight;
        // At density 2, 96 dp gives a 192x192 box with text, and 64 dp gives 128x128 without it.
        params.width = size;
        params.height = size;
        params.addRule(RelativeLayout.BELOW, getHeaderContainerId());
        params.setMargins(Dimens.contentMargin, Dimens.headerMargin, 0, Dimens.contentMargin);
        imageContainer.setLayoutParams(params);
        imageContainer.setCornerRadius(Dimens.cornerRadius);
    }

    @Override
    protected void setupScrollView(
            InAppMsgScrollView textContainer,
            InAppMsgTextView header,
            InAppMsgTextView message, InAppMsgData iamData) {
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) textContainer.getLayoutParams();
        // Always under the header; with a cover it also moves right of the image, and without one
        // it starts at the left margin.
        params.addRule(RelativeLayout.BELOW, getHeaderContainerId());
        if (iamData.hasCover) {
            // Beside the image, and at least as tall, so the footer below the text clears it.
            params.addRule(RelativeLayout.RIGHT_OF, R.id.nextuser_iam_image_container);
            textContainer.setMinimumHeight(Dimens.skinnyHeightWithText);
        }
        // The top margin matches the image's headerMargin, so the text and the image start level.
        params.setMargins(Dimens.contentMargin, Dimens.headerMargin, Dimens.contentMargin, Dimens.contentMargin);
        textContainer.setupBetweenPadding(Dimens.textSpacing);
        textContainer.setLayoutParams(params);
    }

    @Override
    protected void setupFooter(InAppMsgFooterView footerView, InAppMsgData iamData) {
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) footerView.getLayoutParams();
        // Without text there is a cover, so the footer goes under the image.
        params.addRule(RelativeLayout.BELOW,
                iamData.hasText() ? R.id.nextuser_iam_scroll_view : R.id.nextuser_iam_image_container);
        // The footer spans the full width even when the text sits beside the image, so the buttons
        // run under both columns.
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.setMargins(Dimens.contentMargin, 0, Dimens.contentMargin, Dimens.contentMargin);
        footerView.setLayoutParams(params);
    }

    @Override
    protected int getCloseButtonIdentifier() {
        return R.id.nextuser_iam_regular_close_button;
    }

    @Override
    protected int getHeaderLayoutId() {
        return R.layout.nextuser_iam_header_close_regular;
    }

    @Override
    protected int getHeaderContainerId() {
        // Uses the same regular header, close button and frame background as the full layout, so
        // both share one header resource and one BELOW anchor id.
        return R.id.nextuser_iam_header_regular_holder;
    }

    @Override
    protected int getMainLayoutBackground() {
        return R.drawable.nextuser_iam_frame_background;
    }
}
