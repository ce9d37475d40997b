/*
 * Turns an InAppMessage into display data and, when it has a cover, loads the cover bitmap sized
 * for the message's layout type. The bitmap is set on the returned data, so the layout can bind it
 * directly. A message without a body gives null.
 */
package com.jalrinia.android.tracker.iam.view;

import com.jalrinia.android.tracker.core.ImageLoader;
import com.jalrinia.android.tracker.core.TrackerCore;
import com.jalrinia.android.tracker.core.internal.ImageRequest;
import com.jalrinia.android.tracker.iam.exception.InAppException;
import com.jalrinia.android.tracker.iam.model.InAppMessage;
import com.jalrinia.android.tracker.iam.view.helper.Dimens;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InAppViewFactory {

    private static Logger logger = LoggerFactory.getLogger(InAppViewFactory.class);

    public static InAppMsgData create(InAppMessage inAppMessage) {
        try {
            InAppMsgData vm = new InAppMsgData(inAppMessage);

            ImageRequest request = null;
            if (vm.hasCover) {
                request = new ImageRequest();
                request.url = vm.message.getBody().getCover().getUrl();
                // Insets are any title, content or header drawn beside the cover.
                boolean hasInsets = vm.hasText() || vm.hasHeader;
                switch (vm.message.getType()) {
                    case FULL:
                        request.height = Dimens.fullHeight;
                        // Full layout: fixed height, with padding that depends on whether title or
                        // content is present.
                        request.padding = vm.hasText() ? Dimens.fullPaddingWithText : Dimens.fullPadding;
                        request.roundCorners = false;
                        break;
                    case MODAL:
                        request.height = Dimens.modalHeight;
                        // Modal layout: a cover-only message gets its own padding, and corners are
                        // rounded only when no text or header surrounds the image.
                        request.padding = vm.isCoverOnly() ? Dimens.modalCoverOnlyPadding : Dimens.modalPadding;
                        request.roundCorners = !hasInsets;
                        break;
                    case SKINNY:
                        // Skinny layout: the height depends on whether title or content is
                        // present, and the padding is fixed.
                        request.height = vm.hasText() ? Dimens.skinnyHeightWithText : Dimens.skinnyHeight;
                        request.padding = Dimens.skinnyPadding;
                        request.roundCorners = false;
                        break;
                }
            }
            if (request != null) {
                ImageLoader imageLoader = TrackerCore.getInstance().getTracker(ImageLoader.class);
                vm.bitmap = imageLoader.loadBitmap(request);
            }
            return vm;
        } catch (InAppException e) {
            logger.error(e.getMessage(), e);
            return null;
        }
    }
}
