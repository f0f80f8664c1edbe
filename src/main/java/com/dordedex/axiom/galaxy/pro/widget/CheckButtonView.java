/*
 * One selectable tab. The constructor inflates the icon-over-text layout, binds its two views and
 * fills them from the XML src and text attributes. Any selection, by tap or by code, goes through
 * setSelected, which tells a parent CheckButtonGroup so the group can unselect the other tabs and
 * report this one.
 */
package com.dordedex.axiom.galaxy.pro.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dordedex.axiom.galaxy.pro.R;

/**
 * One tab of a CheckButtonGroup: an icon over a name, taken from android:src and android:text.
 * Selecting it, by a tap or in code, selects it in its group.
 */
public class CheckButtonView extends LinearLayout {

    ImageView ivIcon;
    TextView tvName;

    public CheckButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_check_button, this);
        // Must run after the inflate, so ivIcon and tvName exist before they are filled below.
        ButterKnife.bind(this);
        // Indices follow this array: 0 is the src drawable and 1 is the text. The TypedArray is
        // recycled once both are read.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.src, android.R.attr.text});
        ivIcon.setImageDrawable(a.getDrawable(0));
        tvName.setText(a.getText(1));
        a.recycle();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelected(true);
            }
        });
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Only a selection notifies the group. The group's setSelected(false) calls on the other
        // tabs therefore do not call back into it.
        if (selected && getParent() instanceof CheckButtonGroup) {
            ((CheckButtonGroup) getParent()).onButtonSelected(this);
        }
    }
}
