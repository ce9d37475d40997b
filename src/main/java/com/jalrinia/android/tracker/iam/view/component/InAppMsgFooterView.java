/*
 * Fills a two-slot footer button bar from message button models. setButton picks one of two child
 * button views by its ButtonIndex, copies the button's text and optional text color, and recolors
 * the two gradient states inside the view's state-list background. It then attaches the click
 * callback and passes the view to ViewUtils.show. ButtonIndex holds the only slot numbers
 * setButton accepts, so callers fill slot FIRST and, if needed, SECOND.
 */
package com.jalrinia.android.tracker.iam.view.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.jalrinia.android.R;
import com.jalrinia.android.tracker.iam.model.InAppMsgButton;
import com.jalrinia.android.tracker.iam.view.helper.ViewUtils;
import com.jalrinia.android.util.StringUtil;

public class InAppMsgFooterView extends LinearLayout {

    public InAppMsgFooterView(Context context) {
        this(context, null);
    }

    public InAppMsgFooterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InAppMsgFooterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * A null button leaves the slot untouched, and any index other than FIRST or SECOND throws
     * UnsupportedOperationException; note the indexes are 1 and 2, not 0 and 1.
     */
    public final void setButton(int index, InAppMsgButton button, Runnable onClick) {
        if (button == null) {
            return;
        }
        InAppMsgButtonView buttonView;
        switch (index) {
            case ButtonIndex.FIRST:
                buttonView = (InAppMsgButtonView) findViewById(R.id.nextuser_iam_button_one);
                break;
            case ButtonIndex.SECOND:
                buttonView = (InAppMsgButtonView) findViewById(R.id.nextuser_iam_button_two);
                break;
            default:
                throw new UnsupportedOperationException("Iam buttons view contains just two buttons.");
        }
        buttonView.setText(button.getText());
        if (!StringUtil.isEmpty(button.getTextColor())) {
            buttonView.setTextColor(Color.parseColor(button.getTextColor()));
        }

        // The button background must be a StateListDrawable whose first child is a
        // GradientDrawable for the unselected state and whose second is one for the selected
        // state, or the casts below fail.
        StateListDrawable bg = (StateListDrawable) buttonView.getBackground();

        String selectedBg = button.getSelectedBGColor();
        int defaultSelectedColor = ContextCompat.getColor(getContext(), R.color.nextuser_button_iam_background);
        String unSelectedBg = button.getUnSelectedBgColor();
        int defaultUnselectedColor = ContextCompat.getColor(getContext(), R.color.nextuser_button_iam_background_unselected);

        Drawable[] children = ((DrawableContainer.DrawableContainerState) bg.getConstantState()).getChildren();
        GradientDrawable selectedState = (GradientDrawable) children[1];
        GradientDrawable unselectedState = (GradientDrawable) children[0];

        // An empty or null color string falls back to the resource default; for example a missing
        // selected color leaves the selected state at nextuser_button_iam_background.
        unselectedState.setColor(StringUtil.isEmpty(unSelectedBg) ?
                defaultUnselectedColor : ViewUtils.parseColor(unSelectedBg));
        selectedState.setColor(StringUtil.isEmpty(selectedBg) ?
                defaultSelectedColor : ViewUtils.parseColor(selectedBg));

        ViewUtils.setOnClick(buttonView, onClick);
        ViewUtils.show(buttonView, true);
    }

    public static final class ButtonIndex {
        public static final int FIRST = 1;
        public static final int SECOND = 2;
        /**
         * values() returns a clone so callers cannot alter this shared array.
         */
        private static final int[] VALUES = {FIRST, SECOND};

        public static int[] values() {
            return VALUES.clone();
        }
    }
}
