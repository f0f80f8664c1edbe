/*
 * TextView subclass with only the XML-inflation constructor; it adds no behaviour of its own.
 */
package com.dordedex.axiom.galaxy.pro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class ChangeColorIconTextView extends TextView {

    public ChangeColorIconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
