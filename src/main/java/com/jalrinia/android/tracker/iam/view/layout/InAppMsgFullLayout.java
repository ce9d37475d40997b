/*
 * Full-screen variant of InAppMsgFooterLayout, filled in through its overridden hooks, each of
 * which only rewrites layout params on RelativeLayout children. BELOW and ABOVE rules chain the
 * header, image container, scroll view and footer. The text therefore stretches between the image
 * (or the header, when there is no cover) and the footer pinned to the bottom.
 */
package com.jalrinia.android.tracker.iam.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalrinia.android.R;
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
 * Whole-screen message: optional header, the image across the top, the text below it, and the
 * button bar at the bottom of the screen.
 */
public class InAppMsgFullLayout extends InAppMsgFooterLayout {
    public InAppMsgFullLayout(Context context, AttributeSet attrs) {
        // Passes a default style attribute of 0, so no theme style is applied beyond the given
        // attributes.
        super(context, attrs, 0);
    }

    public InAppMsgFullLayout(Context context) {
        super(context);
    }

    @Override
    protected void setupParentMaxHeight(InAppMsgMaxHeightView parent) {
        // Fills the screen, so there is no height cap.
        parent.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void setupBaseLayout(RelativeLayout base, InAppMsgData iamData) {
        //no-op: the layout file already makes the base layout fill the screen.
    }

    @Override
    protected void setupHeader(
            LinearLayout header,
            InAppMsgTextView headerText,
            ImageButton headerClose,
            InAppMsgData iamData) {
        // The cast requires the header to sit in a RelativeLayout parent. The margins leave a
        // wider gap on the left (contentMargin) than on the other sides (headerMargin).
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) header.getLayoutParams();
        params.setMargins(Dimens.contentMargin, Dimens.headerMargin, Dimens.headerMargin, Dimens.headerMargin);
        header.setLayoutParams(params);

        // Null when the inflated header has no close button, in which case no dismiss click is
        // wired here.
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
        // Width fills the screen while height is fixed at half the screen height; for example, 960
        // pixels on a 1920-pixel-tall screen.
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.height = Dimens.fullHeight;
        // Anchored to getHeaderContainerId, which must name a view in the inflated header for the
        // rule to take effect.
        params.addRule(RelativeLayout.BELOW, getHeaderContainerId());
        imageContainer.setLayoutParams(params);
    }

    @Override
    protected void setupScrollView(
            InAppMsgScrollView textContainer,
            InAppMsgTextView header,
            InAppMsgTextView message, InAppMsgData iamData) {
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) textContainer.getLayoutParams();
        // Without a cover, the text follows the header directly instead of the image container.
        params.addRule(RelativeLayout.BELOW,
                iamData.hasCover ? R.id.nextuser_iam_image_container : getHeaderContainerId());
        // The text takes the room between the image and the button bar, and scrolls in it.
        params.addRule(RelativeLayout.ABOVE, R.id.nextuser_iam_buttons_bar);
        params.setMargins(Dimens.contentMargin, Dimens.contentMargin, Dimens.contentMargin, Dimens.contentMargin);
        textContainer.setupBetweenPadding(Dimens.textSpacing);
        textContainer.setLayoutParams(params);
    }

    @Override
    protected void setupFooter(InAppMsgFooterView footerView, InAppMsgData iamData) {
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) footerView.getLayoutParams();
        // Pinning the bar to the bottom gives the scroll view's ABOVE rule its lower edge; the
        // zero top margin leaves the spacing to the text's bottom margin.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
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
        // Selects the regular header with its close button. This id is also the anchor for the
        // BELOW rules above, so it must match a view inside the layout from getHeaderLayoutId.
        return R.id.nextuser_iam_header_regular_holder;
    }

    @Override
    protected int getMainLayoutBackground() {
        return R.drawable.nextuser_iam_frame_background;
    }
}
