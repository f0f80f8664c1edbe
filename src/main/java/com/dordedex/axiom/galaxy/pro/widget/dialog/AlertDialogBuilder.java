/*
 * Builds a simple alert dialog from an inflated layout, with an optional title, an optional
 * message and up to two buttons. Calls must follow the order constructor, create(), any setters,
 * then show(): the setters and setCanceledOnTouchOutside write into the views and the dialog that
 * create() builds, and show() runs applyState to decide which parts become visible before the
 * dialog appears. Each has* flag records whether its setter ran, so visibility depends on which
 * setters were called, not on the text passed.
 */
package com.dordedex.axiom.galaxy.pro.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordedex.axiom.galaxy.pro.R;

public class AlertDialogBuilder {

    private Context context;
    private Dialog dialog;
    /**
     * Used only in create(), to size the dialog to the screen width.
     */
    private Display display;

    private LinearLayout rootLayout;
    private TextView titleText;
    private TextView messageText;
    private Button negativeButton, positiveButton;

    /**
     * Set by the matching setters and read only by applyState; nothing resets them, so they last
     * for the builder's whole life.
     */
    private boolean hasTitle = false;
    private boolean hasMessage = false;
    private boolean hasPositive = false;
    private boolean hasNegative = false;

    public AlertDialogBuilder(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    //设置默认状态
    private void applyState() {
        // With neither title nor message, a default title is shown so the dialog is never blank; a
        // message alone leaves the title hidden.
        if (!hasTitle && !hasMessage) {
            titleText.setText("提示");
            titleText.setVisibility(View.VISIBLE);
        }
        if (hasTitle) {
            titleText.setVisibility(View.VISIBLE);
        }
        if (hasMessage) {
            messageText.setVisibility(View.VISIBLE);
        }
        // No button was configured, so the positive button gets default text and a listener that
        // only dismisses, which gives the user a way to close the dialog.
        if (!hasPositive && !hasNegative) {
            positiveButton.setText("确定");
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        }
        if (hasPositive && hasNegative) {
            positiveButton.setVisibility(View.VISIBLE);
            negativeButton.setVisibility(View.VISIBLE);
        }

        //只存在一个按钮
        if (hasPositive && !hasNegative) {
            positiveButton.setVisibility(View.VISIBLE);
        }
        if (!hasPositive && hasNegative) {
            negativeButton.setVisibility(View.VISIBLE);
        }
    }


    public AlertDialogBuilder create() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_alertdialog, null);
        //  初始化
        rootLayout = (LinearLayout) view.findViewById(R.id.lLayout_bg);

        titleText = (TextView) view.findViewById(R.id.txt_title);
        // Every part starts GONE; applyState later reveals only the parts that were configured.
        titleText.setVisibility(View.GONE);

        messageText = (TextView) view.findViewById(R.id.txt_msg);
        messageText.setVisibility(View.GONE);

        negativeButton = (Button) view.findViewById(R.id.btn_neg);
        negativeButton.setVisibility(View.GONE);
        negativeButton.setAllCaps(false);

        positiveButton = (Button) view.findViewById(R.id.btn_pos);
        positiveButton.setVisibility(View.GONE);
        positiveButton.setAllCaps(false);

        dialog = new Dialog(context, R.style.AlertDialogStyle);
        // The root layout is then given 85% of the display width, with its height wrapping the
        // content; for example, a display 1080 px wide gives (int)(1080 * 0.85) = 918 px.
        dialog.setContentView(view);

        //定义对话框宽高
        rootLayout.setLayoutParams(new FrameLayout.LayoutParams(
                (int) (display.getWidth() * 0.85), FrameLayout.LayoutParams.WRAP_CONTENT));

        return this;
    }

    //设置标题
    public AlertDialogBuilder setTitle(String title) {
        hasTitle = true;
        // An empty title is replaced by placeholder text rather than shown blank; the flag is set
        // in either case.
        if ("".equals(title)) {
            titleText.setText("标题");
        } else {
            titleText.setText(title);
        }
        return this;
    }

    public AlertDialogBuilder setPositiveButton(String text, final View.OnClickListener listener) {
        hasPositive = true;
        if ("".equals(text)) {
            positiveButton.setText("确定");
        } else {
            positiveButton.setText(text);
        }
        // The wrapper runs the caller's listener first and then dismisses, so the listener runs
        // while the dialog is still showing.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(view);
                dialog.dismiss();
            }
        });
        return this;
    }

    /**
     * Acts on the dialog made by create(), so it must follow that call.
     */
    public AlertDialogBuilder setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    //设置显示内容
    public AlertDialogBuilder setMessage(String msg) {
        hasMessage = true;
        if ("".equals(msg)) {
            messageText.setText("内容");
        } else {
            messageText.setText(msg);
        }
        return this;
    }

    public AlertDialogBuilder setNegativeButton(String text, final View.OnClickListener listener) {
        hasNegative = true;
        if ("".equals(text)) {
            negativeButton.setText("取消");
        } else {
            negativeButton.setText(text);
        }
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(view);
                dialog.dismiss();
            }
        });
        return this;
    }


    public void show() {
        applyState();
        dialog.show();
    }

}
