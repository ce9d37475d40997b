/*
 * Extends the staged binding with a footer button bar. bind is final: it runs the whole content
 * bind first, so baseLayout and the other parts exist. It then inflates the buttons bar into
 * baseLayout when the data has a footer and fills up to two buttons. Finally it hands the bar to
 * the subclass setupFooter hook, which positions it against the text and image already placed.
 */
package com.jalrinia.android.tracker.iam.view.layout;

import android.content.Context;
import android.util.AttributeSet;

import com.jalrinia.android.R;
import com.jalrinia.android.tracker.iam.exception.InAppException;
import com.jalrinia.android.tracker.iam.model.InAppMsgButton;
import com.jalrinia.android.tracker.iam.view.InAppMsgData;
import com.jalrinia.android.tracker.iam.view.component.InAppMsgFooterView;
import com.jalrinia.android.tracker.iam.view.helper.ClickRunnables;
import com.jalrinia.android.tracker.iam.view.helper.ViewUtils;

import java.util.List;

public abstract class InAppMsgFooterLayout extends InAppMsgContentLayout {

    /**
     * Null when the latest bind had no footer.
     */
    protected InAppMsgFooterView footerView;

    public InAppMsgFooterLayout(Context context, AttributeSet attrs,
                                int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public InAppMsgFooterLayout(Context context) {
        super(context);
    }

    //---------------------------------------------------------------------------------------------
    //---------------------------------------- PUBLIC ---------------------------------------------
    //---------------------------------------------------------------------------------------------

    @Override
    public final void bind(InAppMsgData iamData) throws InAppException {
        super.bind(iamData);

        if (!iamData.hasFooter) {
            footerView = null;
        } else {
            inflater.inflate(R.layout.nextuser_iam_buttons_bar, baseLayout);
            InAppMsgFooterView buttonsBar = (InAppMsgFooterView) findViewById(R.id.nextuser_iam_buttons_bar);
            // hasFooter means a non-empty list, so get(0) is safe. Only
            // the first two entries are used.
            List<InAppMsgButton> footer = iamData.message.getBody().getFooter();
            InAppMsgButton firstButton = footer.get(0);
            // The click configuration is chosen in three steps: no interactions gives null;
            // otherwise click0 if set; otherwise the message's general click configuration. For
            // example, interactions present with click0 null make the first button send the same
            // configuration as a header or image click.
            Runnable firstClick = ClickRunnables.createRunnable(!iamData.hasInteractions ? null
                    : iamData.getInteractions().getClick0() != null ? iamData.getInteractions().getClick0()
                    : iamData.getClickConfiguration(), iamData.listener);
            buttonsBar.setButton(InAppMsgFooterView.ButtonIndex.FIRST, firstButton, firstClick);
            // With a single button the second slot is left as inflated.
            if (footer.size() > 1) {
                InAppMsgButton secondButton = footer.get(1);
                // Same three-step choice as the first button, using click1.
                Runnable secondClick = ClickRunnables.createRunnable(!iamData.hasInteractions ? null
                        : iamData.getInteractions().getClick1() != null ? iamData.getInteractions().getClick1()
                        : iamData.getClickConfiguration(), iamData.listener);
                buttonsBar.setButton(InAppMsgFooterView.ButtonIndex.SECOND, secondButton, secondClick);
            }
            ViewUtils.show(buttonsBar, false);
            footerView = buttonsBar;
        }

        // setupFooter runs after every other hook, so it can place the footer relative to the
        // scroll view or image container.
        if (footerView != null) {
            setupFooter(footerView, iamData);
        }
    }

    //---------------------------------------------------------------------------------------------
    //---------------------------------------- PROTECTED ------------------------------------------
    //---------------------------------------------------------------------------------------------

    /**
     * Setup footer position and margins.
     */
    protected abstract void setupFooter(
            InAppMsgFooterView footerView,
            InAppMsgData iamData);
}
