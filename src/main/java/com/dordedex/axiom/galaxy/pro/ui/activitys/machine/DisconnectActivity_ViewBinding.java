/*
 * Connects a DisconnectActivity to its layout. It looks up the device-name text and two buttons,
 * stores them in the activity's fields, and sends clicks on both buttons to the activity's
 * onClick, which picks the action by view id. The one-argument constructor searches the window's
 * decor view, and the other searches a given root. unbind clears the fields, detaches both
 * listeners and drops the target, so it can run only once; a second call throws
 * IllegalStateException.
 */
package com.dordedex.axiom.galaxy.pro.ui.activitys.machine;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dordedex.axiom.galaxy.pro.R;

public class DisconnectActivity_ViewBinding implements Unbinder {
    private DisconnectActivity target;

    /**
     * The bound button views, kept so that unbind can remove their click listeners once the
     * activity's fields are null.
     */
    private View btnDeleteDeviceView;
    private View btnCancelView;

    public DisconnectActivity_ViewBinding(DisconnectActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public DisconnectActivity_ViewBinding(final DisconnectActivity target, View source) {
        this.target = target;

        View view;
        target.tvConnectDeviceName = Utils.findRequiredViewAsType(source, R.id.tvConnectDeviceName, "field 'tvConnectDeviceName'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btnDeleteDevice, "field 'btnDeleteDevice' and method 'onClick'");
        target.btnDeleteDevice = Utils.castView(view, R.id.btnDeleteDevice, "field 'btnDeleteDevice'", Button.class);
        this.btnDeleteDeviceView = view;
        // A debouncing listener, so a quick second tap does not call onClick again before the
        // first tap is handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btnCancel, "field 'btnCancel' and method 'onClick'");
        target.btnCancel = Utils.castView(view, R.id.btnCancel, "field 'btnCancel'", Button.class);
        this.btnCancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        DisconnectActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing the target first makes any repeated unbind call fail at the null check.
        this.target = null;

        target.tvConnectDeviceName = null;
        target.btnDeleteDevice = null;
        target.btnCancel = null;

        btnDeleteDeviceView.setOnClickListener(null);
        btnDeleteDeviceView = null;
        btnCancelView.setOnClickListener(null);
        btnCancelView = null;
    }
}
