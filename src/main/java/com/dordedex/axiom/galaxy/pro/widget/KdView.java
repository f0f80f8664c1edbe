/*
 * Compound toggle tab that inflates its own layout and tracks three values: open, shown by the
 * radio icon; selected, shown by the text color and tab background; and an integer mode that has
 * no visual effect here. Turning the tab off through setOpen also resets mode to 0, so a caller
 * that needs the mode should read getMode after its last setOpen call.
 */
package com.dordedex.axiom.galaxy.pro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordedex.axiom.galaxy.pro.R;

public class KdView extends FrameLayout {

    private View contentView;

    private boolean open=true;
    private boolean selected=false;
    /**
     * Has no range check; any int is kept until setMode or setOpen(false) changes it.
     */
    private int mode=0;

    private ImageView radioButton;
    private RelativeLayout kneadLayout;
    private TextView kneadText;

    public KdView(Context context){
        this(context, null);
    }
    public KdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public KdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){
        //find view from resource layout file;
        contentView = LayoutInflater.from(context).inflate(R.layout.view_knead, null);
        //加载元素 注意：在当前控件所在的父类指定LayoutParams
        addView(contentView);

        radioButton = (ImageView) contentView.findViewById(R.id.ivRadiobtn);
        kneadText = (TextView) contentView.findViewById(R.id.tvKnead);
        kneadLayout = (RelativeLayout) contentView.findViewById(R.id.rlKnead);
    }

    public boolean isOpen(){
        return open;
    }
    public int getMode(){
        return mode;
    }
    public boolean isSelected(){
        return selected;
    }
    public void setMode(int mode){
        this.mode=mode;
    }
    /**
     * Opening leaves mode as it was, while closing forces it back to 0. For example, mode 2
     * followed by setOpen(false) gives getMode() == 0, and a later setOpen(true) still reads 0.
     */
    public void setOpen(boolean open){
        this.open=open;
        if (this.open){
            radioButton.setImageResource(R.mipmap.tab_checked);
        }else {
            radioButton.setImageResource(R.mipmap.tab_uncheck);
            setMode(0);
        }
    }

    /**
     * Overrides View.setSelected without calling super, so only the flag and the two visuals
     * change.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
        if(selected==true){
            kneadText.setTextColor(getResources().getColor(R.color.tab_color_select));

            kneadLayout.setBackground(getResources().getDrawable(R.drawable.shape_btn));
        }else {
            kneadText.setTextColor(getResources().getColor(R.color.tab_color));
            kneadLayout.setBackground(getResources().getDrawable(R.drawable.shape_tab_unchecked));
        }
    }
}
