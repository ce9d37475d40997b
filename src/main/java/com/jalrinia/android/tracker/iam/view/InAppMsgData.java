/*
 * Wraps an InAppMessage for display, working out once which body parts are present and rejecting
 * messages that cannot be drawn. The layout reads these flags, the cover bitmap that
 * InAppViewFactory loads and the listener that InAppMessageFragment sets.
 */
package com.jalrinia.android.tracker.iam.view;

import android.graphics.Bitmap;

import com.jalrinia.android.tracker.iam.exception.InAppException;
import com.jalrinia.android.tracker.iam.model.InAppMessage;
import com.jalrinia.android.tracker.iam.model.InAppMsgBody;
import com.jalrinia.android.tracker.iam.model.InAppMsgClickConfiguration;
import com.jalrinia.android.tracker.iam.model.InAppMsgInteractions;
import com.jalrinia.android.tracker.iam.model.InAppMsgText;
import com.jalrinia.android.tracker.iam.view.layout.InAppMsgLayout;
import com.jalrinia.android.util.StringUtil;

public final class InAppMsgData {

    /**
     * Set by InAppMessageFragment before bind, so clicks reach the fragment.
     */
    public InAppMsgLayout.InteractionListener listener;
	private boolean hasTitle;
	private boolean hasContent;
    public boolean hasHeader;
    public boolean showDismiss;
    public boolean hasFooter;
    public boolean hasInteractions;
    public boolean hasCover;
    public InAppMessage message;
    public Bitmap bitmap;

    public InAppMsgData(final InAppMessage message) throws InAppException {
        this.message = message;

        InAppMsgBody body = message.getBody();

        // A missing body raises the checked InAppException, which InAppViewFactory turns into a
        // null result.
        if (body == null) { throw new InAppException("Invalid In app message - no body detected..."); }

        // A part counts only with non-empty text or URL, so a title whose text is "" is treated as
        // absent.
        this.hasCover = body.getCover() != null && !StringUtil.isEmpty(body.getCover().getUrl());
        this.hasContent = body.getContent() != null && !StringUtil.isEmpty(body.getContent().getText());
        this.hasTitle = body.getTitle() != null && !StringUtil.isEmpty(body.getTitle().getText());
        this.hasHeader = body.getHeader() != null && !StringUtil.isEmpty(body.getHeader().getText());
        this.showDismiss = message.isShowDismiss();
        this.hasFooter = body.getFooter() != null && !body.getFooter().isEmpty();
        this.hasInteractions = message.getInteractions() != null;

        // A message needs a cover, or else both title and content; a title with no cover and no
        // content fails here with an unchecked exception that InAppViewFactory does not catch.
        if (!hasCover && (!hasContent || !hasTitle)) { throw new UnsupportedOperationException("Invalid in app message configuration: " + message.toString()); }
    }

    public boolean isCoverOnly() {
        // True for a bare image: cover set and header, title, content and footer all absent.
        return hasCover && !hasHeader && !hasContent && !hasTitle && !hasFooter;
    }

    public boolean hasText() {
        return hasContent || hasTitle;
    }

    public InAppMsgText getHeader() {
        return message.getBody().getHeader();
    }

    public InAppMsgInteractions getInteractions() {
        // Null when there are no interactions; InAppMessageFragment relies on this to build its
        // tracker without params.
        return !hasInteractions ? null : message.getInteractions();
    }

    public InAppMsgClickConfiguration getClickConfiguration() {
        // Null when there are no interactions; otherwise whatever getClick returns, which may also
        // be null.
        return !hasInteractions ? null : this.getInteractions().getClick();
    }
}
