/*
 * Empty FrameLayout subclass; its init hook has no body and is called only from the three-argument
 * constructor.
 */
package com.dordedex.axiom.galaxy.pro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ItemView extends FrameLayout {

    public ItemView(Context context,AttributeSet attrs){
        super(context,attrs,0);
    }

    public ItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context){

    }
}
