/*
 * Dialog that shows the device name passed in the arguments, plus two buttons. The delete button
 * calls the disconnect listener, if one is set, and closes the dialog. The cancel button only
 * closes it.
 */
package com.dordedex.axiom.galaxy.pro.ui.fragments.other;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenlenix.base.BaseDialogFragment;
import com.dordedex.axiom.galaxy.pro.R;

/**
 * Asks whether to disconnect the device named by the "bleName.key" argument.
 */
public class DisconnectFragment extends BaseDialogFragment implements View.OnClickListener {

    private OnDisconnectListener onDisconnectListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_disconnect, container, false);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        ((TextView) rootView.findViewById(R.id.tvConnectDeviceName)).setText(getArguments().getString("bleName.key"));
    }

    @Override
    public void initEvent() {
        rootView.findViewById(R.id.btnDeleteDevice).setOnClickListener(this);
        rootView.findViewById(R.id.btnCancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every click dismisses the dialog, but only the delete button reaches the listener.
        if (v.getId() == R.id.btnDeleteDevice && onDisconnectListener != null) {
            onDisconnectListener.onDisconnect();
        }
        dismiss();
    }

    /**
     * False before the dialog has been created, and again once it has been dismissed.
     */
    public boolean isShowing() {
        return getDialog() != null && getDialog().isShowing();
    }

    public void setOnDisconnectListener(OnDisconnectListener onDisconnectListener) {
        this.onDisconnectListener = onDisconnectListener;
    }

    public interface OnDisconnectListener {
        void onDisconnect();
    }
}
