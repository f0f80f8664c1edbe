/*
 * Connects a ConnectDeviceActivity to its layout. The constructor looks up six views by id, stores
 * them in the activity's fields, and sends clicks on both buttons to the activity's single
 * onClick; unbind reverses all of this. The one-argument constructor searches the window's decor
 * view, and the two-argument one searches any root it is given. unbind works only once, because it
 * clears the target first and a second call throws IllegalStateException.
 */
package com.dordedex.axiom.galaxy.pro.ui.activitys.machine;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dordedex.axiom.galaxy.pro.R;

public class ConnectDeviceActivity_ViewBinding implements Unbinder {
    private ConnectDeviceActivity target;

    /**
     * Kept apart from the activity's fields so that unbind can still detach the listeners after it
     * has nulled those fields.
     */
    private View btnCancelView;
    private View btnConfirmView;

    public ConnectDeviceActivity_ViewBinding(ConnectDeviceActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public ConnectDeviceActivity_ViewBinding(final ConnectDeviceActivity target, View source) {
        this.target = target;

        View view;
        target.tvConnectDeviceName = Utils.findRequiredViewAsType(source, R.id.tvConnectDeviceName, "field 'tvConnectDeviceName'", TextView.class);
        // The lookup fails with a message naming both the field and the onClick method, because
        // this one view serves both bindings.
        view = Utils.findRequiredView(source, R.id.btnCancel, "field 'btnCancel' and method 'onClick'");
        target.btnCancel = Utils.castView(view, R.id.btnCancel, "field 'btnCancel'", Button.class);
        this.btnCancelView = view;
        // The debouncing listener ignores a click that arrives while an earlier one is still being
        // handled. Both buttons call the same onClick, which tells them apart by the view's id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btnConfirm, "field 'btnConfirm' and method 'onClick'");
        target.btnConfirm = Utils.castView(view, R.id.btnConfirm, "field 'btnConfirm'", Button.class);
        this.btnConfirmView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'ivBack'", ImageView.class);
        target.rlConnectPrepare = Utils.findRequiredViewAsType(source, R.id.rlConnectPrepare, "field 'rlConnectPrepare'", RelativeLayout.class);
        target.ivAddOrDelete = Utils.findRequiredViewAsType(source, R.id.ivAddOrDelete, "field 'ivAddOrDelete'", ImageView.class);
    }

    @Override
    public void unbind() {
        ConnectDeviceActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing the target before anything else is what makes a repeated unbind call fail at
        // the null check above.
        this.target = null;

        target.tvConnectDeviceName = null;
        target.btnCancel = null;
        target.btnConfirm = null;
        target.ivBack = null;
        target.rlConnectPrepare = null;
        target.ivAddOrDelete = null;

        btnCancelView.setOnClickListener(null);
        btnCancelView = null;
        btnConfirmView.setOnClickListener(null);
        btnConfirmView = null;
    }
}
