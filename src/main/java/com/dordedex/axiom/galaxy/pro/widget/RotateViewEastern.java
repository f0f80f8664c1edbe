/*
 * Spinning image that uses the custom_rotate_eastern layout, the eastern animation and the
 * dream_ic_left_rool images. Checked means the active image plus a running animation; unchecked
 * means no animation and the idle image. Construction ends with setChecked(false), so the view
 * begins idle.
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

public class RotateViewEastern extends FrameLayout {

    private View contentView;
    private boolean checked;
    private ImageView rotateImage;

    public RotateViewEastern(Context context){
        this(context, null);
    }
    public RotateViewEastern(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public RotateViewEastern(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Set before inflation so the field holds a value even before initView's own
        // setChecked(false) call.
        checked = false;
        initView(context);
    }

    private void initView(Context context){
        //find view from resource layout file;
        contentView = LayoutInflater.from(context).inflate(R.layout.custom_rotate_eastern, null);
        //加载元素 注意：在当前控件所在的父类指定LayoutParams
        addView(contentView);

        rotateImage = (ImageView) contentView.findViewById(R.id.imgRotate);

        setChecked(false);
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * A null Boolean throws NullPointerException when unboxed. Calling with true while the image
     * is already spinning loads and starts a new animation, which restarts the turn.
     */
    public void setChecked(Boolean checked) {
        this.checked = checked;
        if(checked==true){
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.eastern);
            rotateImage.setBackgroundResource(R.mipmap.dream_ic_left_rool1);
            rotateImage.startAnimation(animation);
        }else {
            rotateImage.clearAnimation();
            rotateImage.setBackgroundResource(R.mipmap.dream_ic_left_rool);
        }
    }

}
