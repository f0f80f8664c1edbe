/*
 * Base activity that sets up the shared title bar. It creates the system bar tint manager and
 * makes the status bar translucent on KitKat and newer. It also wires an optional back button to
 * the normal back action and shows the activity title in an optional title view.
 */
package com.dordedex.axiom.galaxy.pro.base;

import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlenix.base.BaseActivity;
import com.dordedex.axiom.galaxy.pro.BreoApplication;
import com.dordedex.axiom.galaxy.pro.R;
import com.dordedex.axiom.galaxy.pro.util.SystemBarTintManager;

public abstract class BaseAppActivity extends BaseActivity {

    protected SystemBarTintManager systemBarTintManager;
    private RelativeLayout rlTitleBarParent;
    private View ivBack;
    private TextView tvTitle;

    public BreoApplication getBreoApplication(){
        return (BreoApplication)getApplication();
    }

    @Override
    protected void initBaseView() {
        systemBarTintManager=new SystemBarTintManager(this);
        // Below KitKat the translucent flag is not set and rlTitleBarParent stays null.
        if(android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            rlTitleBarParent=(RelativeLayout)this.findViewById(R.id.rlTitleBarParent);
        }
        ivBack = this.findViewById(R.id.iv_back);
        // findViewById returns null when the layout has no such id, so layouts without a back
        // button or title view still work.
        if (ivBack != null) {
            ivBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        tvTitle=(TextView)this.findViewById(R.id.tv_title);
        if (tvTitle!=null){
            tvTitle.setText(getTitle());
        }
    }
}
