/*
 * Holds the title and content text sections of a message body inside a scrolling container.
 * populateSection fills one section from strings, alignment and a size resource, and
 * getSectionView maps each Section to its child view by id. setupBetweenPadding adds a gap above
 * the content only when both sections are visible, so it belongs after both sections are
 * populated.
 */
package com.jalrinia.android.tracker.iam.view.component;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.jalrinia.android.R;
import com.jalrinia.android.tracker.iam.model.InAppMsgAlign;
import com.jalrinia.android.tracker.iam.view.helper.ViewUtils;
import com.jalrinia.android.util.StringUtil;

public class InAppMsgScrollView extends ScrollView {
    public InAppMsgScrollView(Context context) {
        this(context, null);
    }

    public InAppMsgScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InAppMsgScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Empty or null text returns before any change, leaving the section as the layout defined it;
     * a null align keeps the existing gravity, and a size resource of 0 keeps the current text
     * size.
     */
    public final void populateSection(Section section, String text, String textColor, InAppMsgAlign align, int defaultSizeRes, Runnable onClick) {
        if (StringUtil.isEmpty(text)) {
            return;
        }
        InAppMsgTextView sectionView = getSectionView(section);
        sectionView.setText(text);
        ViewUtils.show(sectionView, true);
        ViewUtils.setOnClick(sectionView, onClick);
        if (!StringUtil.isEmpty(textColor)) {
            sectionView.setTextColor(Color.parseColor(textColor));
        }
        if (align != null) {
            // The same gravity goes to the LinearLayout params, which place the view in its
            // parent, and to the view itself, which places text within it; the cast requires the
            // section's parent to be a LinearLayout.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) sectionView.getLayoutParams();
            int gravity = InAppMsgAlign.toGravity(align);
            layoutParams.gravity = gravity;
            sectionView.setLayoutParams(layoutParams);
            sectionView.setGravity(gravity);
        }
        if (defaultSizeRes != 0) {
            ViewUtils.setTextSize(getContext(), sectionView, defaultSizeRes);
        }
    }

    public void setupBetweenPadding(int padding) {
        if (getSectionView(Section.TITLE).getVisibility() == View.VISIBLE
                && getSectionView(Section.CONTENT).getVisibility() == View.VISIBLE) {
            // Only top padding is set, so any left, right or bottom padding from the layout is
            // replaced by 0.
            getSectionView(Section.CONTENT).setPadding(0, padding, 0, 0);
        }
    }

    public final InAppMsgTextView getSectionView(Section section) {
        switch (section) {
            case TITLE:
                return (InAppMsgTextView) findViewById(R.id.nextuser_iam_secondary_header);
            case CONTENT:
                return (InAppMsgTextView) findViewById(R.id.nextuser_iam_text);

            default:
                throw new UnsupportedOperationException("Not implemented view"
                        + section.name() + "inside content container...");
        }
    }

    public enum Section {
        TITLE,
        CONTENT
    }
}
