/*
 * Image that spins while checked: setChecked(true) swaps in the active image and starts the
 * clockwise animation, and setChecked(false) stops the animation and restores the idle image. The
 * constructor runs setChecked(false) after inflation, so a new view always starts idle with the
 * idle image in place.
 */
package com.dordedex.axiom.galaxy.pro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dordedex.axiom.galaxy.pro.R;

public class RotateView extends FrameLayout {

    private View contentView;
    private boolean checked;
    private ImageView rotateImage;

    public RotateView(Context context){
        this(context, null);
    }
    public RotateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public RotateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        checked = false;
        initView(context);
    }

    private void initView(Context context){
        //find view from resource layout file;
        contentView = LayoutInflater.from(context).inflate(R.layout.custom_rotate, null);
        //加载元素 注意：在当前控件所在的父类指定LayoutParams
        addView(contentView);

        rotateImage = (ImageView) contentView.findViewById(R.id.imgRotate);

        // Must come after rotateImage is found, since setChecked uses it directly.
        setChecked(false);
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Takes a boxed Boolean, so passing null throws NullPointerException on unboxing at the first
     * assignment. Each call with true reloads and restarts the animation.
     */
    public void setChecked(Boolean checked) {
        this.checked = checked;
        if(checked==true){
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.clockwise);
            rotateImage.setBackgroundResource(R.mipmap.dream_ic_right_rool1);
            rotateImage.startAnimation(animation);
        }else {
            rotateImage.clearAnimation();
            rotateImage.setBackgroundResource(R.mipmap.dream_ic_right_rool);
        }
    }

}
