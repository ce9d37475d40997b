/*
 * Binds message data into a layout assembled in stages, leaving placement to subclasses through
 * abstract hooks. bind validates the data and applies the background and parent height. It then
 * inflates the header into the base layout when a header or dismiss button is needed, and fills
 * the cover image and the scrolling text body, calling the matching setup hook after each part
 * exists. The protected fields keep the views found during bind so subclass hooks and later
 * subclass steps can reach them; an absent part is stored as null. The view must already sit
 * inside an InAppMsgMaxHeightView when bind runs.
 */
package com.jalrinia.android.tracker.iam.view.layout;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalrinia.android.R;
import com.jalrinia.android.tracker.iam.exception.InAppException;
import com.jalrinia.android.tracker.iam.model.InAppMessage;
import com.jalrinia.android.tracker.iam.model.InAppMsgAlign;
import com.jalrinia.android.tracker.iam.model.InAppMsgText;
import com.jalrinia.android.tracker.iam.view.InAppMsgData;
import com.jalrinia.android.tracker.iam.view.component.InAppMsgImageView;
import com.jalrinia.android.tracker.iam.view.component.InAppMsgMaxHeightView;
import com.jalrinia.android.tracker.iam.view.component.InAppMsgScrollView;
import com.jalrinia.android.tracker.iam.view.component.InAppMsgTextView;
import com.jalrinia.android.tracker.iam.view.helper.ClickRunnables;
import com.jalrinia.android.tracker.iam.view.helper.ViewUtils;
import com.jalrinia.android.util.StringUtil;

public abstract class InAppMsgContentLayout extends RelativeLayout implements InAppMsgLayout {
    /**
     * Set to the data passed to the latest bind that passed validation; stays null until then.
     */
    protected InAppMsgData layoutData;
    protected LayoutInflater inflater;
    protected RelativeLayout baseLayout;
    protected LinearLayout headerLayout;
    protected RoundedCornersLayout imageContainer;
    protected InAppMsgScrollView scrollView;

    public InAppMsgContentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Used by bind to inflate the header layout into baseLayout.
        this.inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public InAppMsgContentLayout(Context context) {
        super(context);
    }

    @Override
    public void bind(InAppMsgData iamData) throws InAppException {
        // Preconditions: data, message and listener are all required, and hasCover requires a
        // bitmap.
        if (iamData == null || iamData.message == null || iamData.listener == null) {
            throw new InAppException("Incorrect iam view data");
        }
        if (iamData.hasCover && iamData.bitmap == null) {
            throw new InAppException("Missing image bitmap");
        }
        // Stored only after validation passes, so a rejected bind leaves the previous data in
        // place.
        layoutData = iamData;
        InAppMessage iamMessage = iamData.message;
        Integer backgroundDrawable = getMainLayoutBackground();
        String backgroundColor = iamMessage.getBackgroundColor();
        if (backgroundDrawable != null) {
            setBackgroundResource(backgroundDrawable);
        }
        // The color is applied to whatever background is current, which is the subclass drawable
        // when getMainLayoutBackground gave one; the light background color is passed as the
        // fallback.
        ViewUtils.setBackgroundColor(getBackground(), backgroundColor, ContextCompat.getColor(getContext(), R.color.nextuser_iam_background_light));
        // The cast requires the parent to be an InAppMsgMaxHeightView, and its size is set before
        // any child part is placed.
        setupParentMaxHeight((InAppMsgMaxHeightView) getParent());
        baseLayout = (RelativeLayout) findViewById(R.id.nextuser_iam_base_layout);
        setupBaseLayout(baseLayout, iamData);
        // A dismiss button alone still needs the header layout, since the close button lives in
        // it; for example hasHeader false with showDismiss true inflates the header and passes
        // null header text to setupHeader.
        if (iamData.hasHeader || iamData.showDismiss) {
            // Inflating adds the header views as children of baseLayout, so the container can then
            // be found by id from this layout.
            inflater.inflate(getHeaderLayoutId(), baseLayout);
            headerLayout = (LinearLayout) findViewById(getHeaderContainerId());
        } else {
            headerLayout = null;
        }
        if (headerLayout != null) {
            InAppMsgTextView headerText;
            if (!iamData.hasHeader) {
                headerText = null;
            } else {
                headerText = (InAppMsgTextView) headerLayout.findViewById(R.id.nextuser_iam_main_header_text);
                ViewUtils.show(headerText, true);
                // Header text, cover image, title and content each get their own Runnable, all
                // forwarding the same general click configuration.
                ViewUtils.setOnClick(headerText, ClickRunnables.createClickRunnable(iamData));
                headerText.setText(iamData.getHeader().getText());
                if (!StringUtil.isEmpty(iamData.getHeader().getTextColor())) {
                    headerText.setTextColor(Color.parseColor(iamData.getHeader().getTextColor()));
                }
                if (iamData.getHeader().getAlign() != null) {
                    headerText.setGravity(InAppMsgAlign.toGravity(iamData.getHeader().getAlign()));
                }
                ViewUtils.setTextSize(getContext(), headerText, R.dimen.nextuser_iam_main_header_text_size);
            }
            ImageButton closeButton;
            if (!iamData.showDismiss) {
                closeButton = null;
            } else {
                closeButton = (ImageButton) headerLayout.findViewById(getCloseButtonIdentifier());
                ViewUtils.show(closeButton, true);
                // The dismiss color from the message tints the close button background, with the
                // dark background color as fallback.
                ViewUtils.setBackgroundColor(closeButton.getBackground(), iamData.message.getDismissColor(),
                        ContextCompat.getColor(getContext(), R.color.nextuser_iam_background_dark));
            }
            // setupHeader receives null for whichever of header text and close button is not
            // shown.
            setupHeader(headerLayout, headerText, closeButton, iamData);
        }
        if (iamData.hasCover) {
            // The image container is looked up by a fixed id rather than through a subclass hook,
            // so every subclass layout must contain it.
            imageContainer = (RoundedCornersLayout) findViewById(R.id.nextuser_iam_image_container);
            ViewUtils.show(imageContainer, true);
            ViewUtils.setOnClick(imageContainer, ClickRunnables.createClickRunnable(iamData));
        } else {
            imageContainer = null;
        }
        // The bitmap is non-null here because bind rejects hasCover without a bitmap.
        if (imageContainer != null) {
            InAppMsgImageView imageView = (InAppMsgImageView) imageContainer.findViewById(R.id.nextuser_iam_image);
            imageView.setImageBitmap(iamData.bitmap);
            setupImage(imageContainer, imageView, iamData);
        }
        // hasText decides whether the scroll view is used at all; each section is then filled only
        // if its own text is non-empty, so one of the two may stay unpopulated.
        if (!iamData.hasText()) {
            scrollView = null;
        } else {
            InAppMsgScrollView bodyView = (InAppMsgScrollView) findViewById(R.id.nextuser_iam_scroll_view);
            InAppMsgText title = iamData.message.getBody().getTitle();
            Runnable titleClick = ClickRunnables.createClickRunnable(iamData);
            if (title != null && !StringUtil.isEmpty(title.getText())) {
                bodyView.populateSection(InAppMsgScrollView.Section.TITLE, title.getText(), title.getTextColor(),
                        title.getAlign(), R.dimen.nextuser_iam_secondary_header_text_size, titleClick);
            }
            InAppMsgText content = iamData.message.getBody().getContent();
            Runnable contentClick = ClickRunnables.createClickRunnable(iamData);
            if (content != null && !StringUtil.isEmpty(content.getText())) {
                bodyView.populateSection(InAppMsgScrollView.Section.CONTENT, content.getText(), content.getTextColor(),
                        content.getAlign(), R.dimen.nextuser_iam_text_size, contentClick);
            }
            ViewUtils.show(bodyView, false);
            scrollView = bodyView;
        }
        if (scrollView != null) {
            InAppMsgTextView title = scrollView.getSectionView(InAppMsgScrollView.Section.TITLE);
            InAppMsgTextView content = scrollView.getSectionView(InAppMsgScrollView.Section.CONTENT);
            // Both section views are passed even when one was not populated, so the hook receives
            // them whether or not populateSection filled them.
            setupScrollView(scrollView, title, content, iamData);
        }
    }

    /**
     * Sets layout params and max height of the parent view.
     **/
    protected abstract void setupParentMaxHeight(InAppMsgMaxHeightView parent);

    /**
     * Setup iam base layout.
     **/
    protected abstract void setupBaseLayout(RelativeLayout baseWrapper,
                                            InAppMsgData iamData);

    /**
     * Setup header container position and paddings.
     */
    protected abstract void setupHeader(LinearLayout headerContainer,
                                        InAppMsgTextView headerText,
                                        ImageButton headerClose,
                                        InAppMsgData iamData);

    /**
     * Setup image container, with margins, alignment and size.
     **/
    protected abstract void setupImage(RoundedCornersLayout imageContainer,
                                       InAppMsgImageView imageView,
                                       InAppMsgData iamData);

    /**
     * Setup scroll view position, based on the presence of image.
     **/
    protected abstract void setupScrollView(InAppMsgScrollView scrollView,
                                            InAppMsgTextView headerView, InAppMsgTextView messageView, InAppMsgData iamData);

    /**
     * Identifier of the close button inside the header layout.
     */
    protected abstract int getCloseButtonIdentifier();

    /**
     * Header layout identifier.
     **/
    protected abstract int getHeaderLayoutId();

    /**
     * Identifier of the header container view.
     **/
    protected abstract int getHeaderContainerId();

    /**
     * Layout background drawable.
     **/
    protected abstract int getMainLayoutBackground();
}
