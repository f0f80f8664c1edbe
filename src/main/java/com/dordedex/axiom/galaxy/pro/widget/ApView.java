/*
 * Tab view that inflates the air-pressure layout into itself. It holds four plain ints that only
 * their setters change: the mode and three levels. Nothing in this class draws or checks those
 * values, so a page reads them back when it returns. setSelected only swaps the label colour and
 * the background between the selected and unselected styles.
 */
package com.dordedex.axiom.galaxy.pro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordedex.axiom.galaxy.pro.R;

/**
 * Air-pressure tab in HcView's pattern. It keeps the page's mode (0 loop, 1 strong, 2 middle,
 * 3 weak, 4 custom) and the three levels, so the page shows them again when it comes back.
 */
public class ApView extends FrameLayout {

    private View contentView;

    private int mode=0;
    private int earEye=0;
    private int fengchi=0;
    private int temple=0;

    private RelativeLayout airLayout;
    private TextView airText;

    public ApView(Context context){
        this(context, null);
    }
    public ApView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public ApView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){
        // Inflated with a null root, so any layout params on the layout's root are dropped.
        // addView then gives the content FrameLayout's default params, which fill the parent.
        contentView = LayoutInflater.from(context).inflate(R.layout.view_air_pressure, null);
        addView(contentView);

        airText = (TextView) contentView.findViewById(R.id.tvAir);
        airLayout = (RelativeLayout) contentView.findViewById(R.id.rlAir);
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getEarEye() {
        return earEye;
    }

    public void setEarEye(int earEye) {
        this.earEye = earEye;
    }

    public int getFengchi() {
        return fengchi;
    }

    public void setFengchi(int fengchi) {
        this.fengchi = fengchi;
    }

    public int getTemple() {
        return temple;
    }

    public void setTemple(int temple) {
        this.temple = temple;
    }

    /**
     * Overrides View.setSelected without calling super, so the view's own selected state is left
     * as it was; only the text colour and background change.
     */
    public void setSelected(boolean selected) {
        if(selected==true){
            airText.setTextColor(getResources().getColor(R.color.tab_color_select));
            airLayout.setBackground(getResources().getDrawable(R.drawable.shape_btn));
        }else {
            airText.setTextColor(getResources().getColor(R.color.tab_color));
            airLayout.setBackground(getResources().getDrawable(R.drawable.shape_tab_unchecked));
        }
    }
}
