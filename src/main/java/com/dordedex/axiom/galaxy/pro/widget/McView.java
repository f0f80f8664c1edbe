/*
 * Compound toggle tab that inflates its own layout and holds two flags: open, drawn as a checked
 * or unchecked radio icon, and selected, drawn as the text color plus the tab background. Each
 * setter writes its flag first and then redraws only the views tied to that flag, so the two
 * states stay independent of each other.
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

public class McView extends FrameLayout {

    private View contentView;

    /**
     * Starts false, but nothing draws the icon from it until setOpen is called, so the layout's
     * own image is shown at first.
     */
    private boolean open=false;
    private boolean selected=false;
    private int mode=0;

    private ImageView radioButton;
    private RelativeLayout musicLayout;
    private TextView musicText;

    public McView(Context context){
        this(context, null);
    }
    public McView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public McView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){
        //find view from resource layout file;
        contentView = LayoutInflater.from(context).inflate(R.layout.view_music, null);
        //加载元素 注意：在当前控件所在的父类指定LayoutParams
        addView(contentView);

        radioButton = (ImageView) contentView.findViewById(R.id.ivRadiobtn);
        musicText = (TextView) contentView.findViewById(R.id.tvMusic);
        musicLayout = (RelativeLayout) contentView.findViewById(R.id.rlMusic);
    }

    public boolean isOpen(){
        return open;
    }
    public boolean isSelected(){
        return selected;
    }
    public void setOpen(boolean open){
        this.open=open;
        // Reads the field just written, so after any setOpen call the icon matches what isOpen
        // returns.
        if (this.open){
            radioButton.setImageResource(R.mipmap.tab_checked);
        }else {
            radioButton.setImageResource(R.mipmap.tab_uncheck);
        }
    }

    /**
     * Overrides View.setSelected without calling super; getColor and getDrawable here are the
     * Resources forms without a theme argument.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
        if(selected==true){
            musicText.setTextColor(getResources().getColor(R.color.tab_color_select));

            musicLayout.setBackground(getResources().getDrawable(R.drawable.shape_btn));
        }else {
            musicText.setTextColor(getResources().getColor(R.color.tab_color));
            musicLayout.setBackground(getResources().getDrawable(R.drawable.shape_tab_unchecked));
        }
    }

}
