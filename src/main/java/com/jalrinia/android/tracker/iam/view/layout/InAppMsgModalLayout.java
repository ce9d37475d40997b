/*
 * Places a centered modal message: a fixed-width rounded card that stacks header, cover image,
 * text body and footer buttons downward with relative rules and Dimens margins. isFloatingLayout
 * selects a second arrangement in which the image fills the card and the header is offset with
 * padding. In that arrangement the card resizes itself to the image once laid out. setupHeader and
 * setupImage each recompute that choice from the same data, so they agree.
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
import com.jalrinia.android.tracker.iam.view.InAppMsgData;
import com.jalrinia.android.tracker.iam.view.component.InAppMsgFooterView;
import com.jalrinia.android.tracker.iam.view.component.InAppMsgImageView;
import com.jalrinia.android.tracker.iam.view.component.InAppMsgMaxHeightView;
import com.jalrinia.android.tracker.iam.view.component.InAppMsgScrollView;
import com.jalrinia.android.tracker.iam.view.component.InAppMsgTextView;
import com.jalrinia.android.tracker.iam.view.helper.ClickRunnables;
import com.jalrinia.android.tracker.iam.view.helper.Dimens;
import com.jalrinia.android.tracker.iam.view.helper.LayoutListener;
import com.jalrinia.android.tracker.iam.view.helper.ViewUtils;

public class InAppMsgModalLayout extends InAppMsgFooterLayout {
    public InAppMsgModalLayout(Context context, AttributeSet attrs) {
        super(context, attrs, R.style.nextuser_iam_CenteredLayout);
    }

    public InAppMsgModalLayout(Context context) {
        super(context);
    }

    //---------------------------------------------------------------------------------------------
    //---------------------------------------- PROTECTED ------------------------------------------
    //---------------------------------------------------------------------------------------------

    @Override
    protected void setupParentMaxHeight(InAppMsgMaxHeightView parent) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // The right margin is reduced by rightOffset, so with, say, modalMargin 24 and rightOffset
        // 4 the card gets 24 on the left and 20 on the right; FrameLayout params assume the parent
        // sits in a FrameLayout.
        params.setMargins(Dimens.modalMargin, 0, Dimens.modalMargin - Dimens.rightOffset, 0);
        params.width = Dimens.modalWidth;
        params.gravity = Gravity.CENTER;
        parent.setLayoutParams(params);
        // Caps the card's height at modalMaxHeight, while modalWidth fixes its width.
        parent.setMaxHeight(Dimens.modalMaxHeight);
    }

    @Override
    protected void setupBaseLayout(RelativeLayout base, InAppMsgData iamData) {
        //no-op
    }

    /**
     * Floating layout applies when the message data asks for it, or when there is an image with
     * floating buttons and neither body text nor header text.
     *
     * @param iamView
     * @return true in case we will apply floating layout mode
     */
    protected static boolean isFloatingLayout(InAppMsgData iamView) {
        // A true isCoverOnly result picks floating mode on its own; otherwise all five conditions
        // must hold.
        return iamView.isCoverOnly() ||
                (iamView.hasCover
                        && !iamView.hasText()
                        && !iamView.hasHeader
                        && iamView.hasFooter
                        && iamView.message.isFloatingButtons());
    }

    @Override
    protected void setupHeader(
            LinearLayout header,
            InAppMsgTextView headerText,
            ImageButton headerClose,
            InAppMsgData iamView) {

        // In the stacked arrangement the header is offset with margins; in floating mode padding
        // is used instead, with no left or bottom padding.
        if (!isFloatingLayout(iamView)) {
            RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams) header.getLayoutParams();
            // The right margin adds rightOffset to headerMargin, so with headerMargin 8 and
            // rightOffset 4 the right margin is 12, while the left uses contentMargin.
            params.setMargins(Dimens.contentMargin, Dimens.headerMargin, Dimens.headerMargin+Dimens.rightOffset, Dimens.headerMargin);
            header.setLayoutParams(params);
        } else {
            header.setPadding(0,  Dimens.headerMargin , Dimens.headerMargin+Dimens.rightOffset, 0);
        }

        if(headerClose != null) {
            // Only a shown close button is wired; it forwards the dismiss configuration, or null
            // when the message has no interactions.
            ViewUtils.setOnClick(headerClose, ClickRunnables.createDismissRunnable(iamView));
        }
    }

    @Override
    protected void setupImage(
            final RoundedCornersLayout imageContainer,
            InAppMsgImageView image, InAppMsgData iamView) {

        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) imageContainer.getLayoutParams();
        params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        // Both sizes were set to MATCH_PARENT above; floating mode keeps them so the image fills
        // the card, while stacked mode overrides the height with imageHeight.
        if (isFloatingLayout(iamView)) {
            // Size this layout to match the image container once it is laid out
            imageContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                    new LayoutListener(
                            new Runnable() {
                                @Override
                                public void run() {
                                    // The cast requires this layout's params to be FrameLayout
                                    // params; the container's current width and height become this
                                    // layout's size.
                                    FrameLayout.LayoutParams params =
                                            (FrameLayout.LayoutParams) getLayoutParams();
                                    params.width = imageContainer.getWidth();
                                    params.height = imageContainer.getHeight();
                                    setLayoutParams(params);
                                }
                            }
                    )
            );
        } else {
            if (headerLayout != null) {
                // Without a header the image gets no BELOW rule and so starts at the top of the
                // base layout.
                params.addRule(RelativeLayout.BELOW, getHeaderContainerId());
            }
            params.height = Dimens.imageHeight;
            params.setMargins(Dimens.contentMargin, 0, Dimens.contentMargin+Dimens.rightOffset, Dimens.contentMargin);
        }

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
        if (iamData.hasCover) {
            params.addRule(RelativeLayout.BELOW, R.id.nextuser_iam_image_container);
        } else {
            params.addRule(RelativeLayout.BELOW, getHeaderContainerId());
        }
        params.setMargins(Dimens.contentMargin, 0, Dimens.contentMargin, Dimens.contentMargin);
        // Called here because both sections were already populated in bind, so their visibility is
        // settled.
        textContainer.setupBetweenPadding(Dimens.textSpacing);
        textContainer.setLayoutParams(params);
    }

    @Override
    protected void setupFooter(InAppMsgFooterView footerView, InAppMsgData iamView) {
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) footerView.getLayoutParams();
        // Three cases: with text, the buttons sit below the scroll view; with floating buttons and
        // no text, they align to the bottom of the image and overlap it; otherwise they go below
        // the image. layoutData holds the same data, stored by bind.
        if (iamView.hasText()) {
            params.addRule(RelativeLayout.BELOW, R.id.nextuser_iam_scroll_view);
        } else if (layoutData.message.isFloatingButtons()) {
            params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.nextuser_iam_image_container);
        } else {
            params.addRule(RelativeLayout.BELOW, R.id.nextuser_iam_image_container);
        }
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.setMargins(Dimens.contentMargin, 0, Dimens.contentMargin, Dimens.contentMargin);
        footerView.setLayoutParams(params);
    }

    @Override
    protected int getCloseButtonIdentifier() {
        // The header layout from getHeaderLayoutId must contain both this close button id and the
        // container id from getHeaderContainerId, since bind looks both up after inflating it.
        return R.id.nextuser_iam_regular_close_button;
    }

    @Override
    protected int getHeaderLayoutId() {
        return R.layout.nextuser_iam_header_close_regular;
    }

    @Override
    protected int getHeaderContainerId() {
        return R.id.nextuser_iam_header_regular_holder;
    }

    @Override
    protected int getMainLayoutBackground() {
        return R.drawable.nextuser_iam_rounded_corners_frame_background;
    }
}
