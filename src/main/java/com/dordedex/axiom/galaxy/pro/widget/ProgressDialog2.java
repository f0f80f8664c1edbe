/*
 * Loading dialog that the back key cannot close, built only through create(), which applies the
 * MyPgDialog style and the custom layout before returning it. setMessage fills the text view in
 * that layout, and show() starts a rotation animation on the image once the dialog is on screen.
 */
package com.dordedex.axiom.galaxy.pro.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordedex.axiom.galaxy.pro.R;

/**
 * <p>类描述：自定义的带旋转的进度框</p>
 */
public class ProgressDialog2 extends Dialog {
    private Display display;
    private Context context = null;

    private ProgressDialog2(Context context, int theme) {
        super(context, theme);
        this.context = context;

        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();
    }

    public static ProgressDialog2 create(Context context) {
        ProgressDialog2 instance = new ProgressDialog2(context, R.style.MyPgDialog);
        instance.setContentView(R.layout.custom_progress_dialog);
        instance.setCanceledOnTouchOutside(false); // 触屏周边是否取消对话框

        instance.setCancelable(false); // 返回键不能关闭
        return instance;
    }

    public ProgressDialog2 setMessage(String strMessage) {
        TextView tvMsg = (TextView) findViewById(R.id.text_progress);

        // findViewById returns null if the layout lacks this text view; in that case the message
        // is dropped, but chaining still works.
        if (tvMsg != null) {
            tvMsg.setText(strMessage);
        }

        return this;
    }

    @Override
    public void show() {
        super.show();
        ImageView imgLink = (ImageView) findViewById(R.id.img_link);
        // Loaded fresh on each show, so every display restarts the spin from its beginning.
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.progress_link);
        imgLink.setAnimation(animation);
        animation.start();
    }

}
