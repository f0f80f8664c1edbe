package com.dordedex.axiom.galaxy.pro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A row of CheckButtonViews of which one is selected; the selected one's id is reported.
 */
public class CheckButtonGroup extends LinearLayout {

    private OnCheckedChangeListener onCheckedChangeListener;

    public CheckButtonGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.onCheckedChangeListener = listener;
    }

    /**
     * Unselects every other button and reports the selected one.
     */
    void onButtonSelected(CheckButtonView selected) {
        for (int i = 0; i < getChildCount(); i++) {
            // Setting false on the others does not call back here, since a button reports only on
            // true. Children that are not CheckButtonViews are left alone.
            if (getChildAt(i) != selected && getChildAt(i) instanceof CheckButtonView) {
                getChildAt(i).setSelected(false);
            }
        }
        // Reported again when an already selected button is selected once more.
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onSelectedChanged(this, selected.getId());
        }
    }

    public interface OnCheckedChangeListener {
        void onSelectedChanged(CheckButtonGroup checkedBtn, int id);
    }
}
