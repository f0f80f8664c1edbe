/*
 * Compound toggle tab that inflates its own layout and keeps two independent states: open, shown
 * by a checked or unchecked radio icon, and selected, shown by the text color and the background
 * of the tab area. Both setters store the flag and then update the matching views at once. The
 * getters only return the stored flags and never read the views back.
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

public class HcView extends FrameLayout {

    private View contentView;

    /**
     * Starts true, but nothing draws the icon from it until setOpen is called, so the layout's own
     * icon shows at first.
     */
    private boolean open=true;
    private boolean selected=false;

    private ImageView radioButton;
    private RelativeLayout hotLayout;
    private TextView hotText;

    public HcView(Context context){
        this(context, null);
    }
    public HcView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public HcView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){
        //find view from resource layout file;
        contentView = LayoutInflater.from(context).inflate(R.layout.view_hotcompress, null);
        //加载元素 注意：在当前控件所在的父类指定LayoutParams
        addView(contentView);

        radioButton = (ImageView) contentView.findViewById(R.id.ivRadiobtn);
        hotText = (TextView) contentView.findViewById(R.id.tvHot);
        hotLayout = (RelativeLayout) contentView.findViewById(R.id.rlHot);
    }

    public boolean isOpen(){
        return open;
    }
    public boolean isSelected(){
        return selected;
    }
    public void setOpen(boolean open){
        this.open=open;
        if (this.open){
            radioButton.setImageResource(R.mipmap.tab_checked);
        }else {
            radioButton.setImageResource(R.mipmap.tab_uncheck);
        }
    }

    /**
     * Overrides View.setSelected without calling super, so only this flag, the text color and the
     * background change; getColor and getDrawable here are the Resources forms without a theme
     * argument.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
        if(selected==true){
            hotText.setTextColor(getResources().getColor(R.color.tab_color_select));

            hotLayout.setBackground(getResources().getDrawable(R.drawable.shape_btn));
        }else {
            hotText.setTextColor(getResources().getColor(R.color.tab_color));
            hotLayout.setBackground(getResources().getDrawable(R.drawable.shape_tab_unchecked));
        }
    }
}
