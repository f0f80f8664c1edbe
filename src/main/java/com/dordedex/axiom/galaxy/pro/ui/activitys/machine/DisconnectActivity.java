/*
 * Shows the name of the connected device and lets the user delete the device or back out. The
 * caller learns the choice from the activity result: RESULT_OK after a delete, and no result set
 * after a cancel.
 */
package com.dordedex.axiom.galaxy.pro.ui.activitys.machine;

import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dordedex.axiom.galaxy.pro.R;
import com.dordedex.axiom.galaxy.pro.base.BaseAppActivity;

public class DisconnectActivity extends BaseAppActivity {
    @BindView(R.id.tvConnectDeviceName)
    TextView tvConnectDeviceName;
    @BindView(R.id.btnDeleteDevice)
    Button btnDeleteDevice;
    @BindView(R.id.btnCancel)
    Button btnCancel;
    private String deviceName;

    @Override
    protected void initEvent() {

    }

    @Override
    protected void initData() {
        deviceName = getBreoApplication().getPreferenceHelper().get("deviceName.key",String.class);
        // Drops the last 17 characters of the stored name before showing it, so a 20-character
        // name shows its first 3 characters. The stored name must be at least 17 characters long,
        // or substring throws.
        tvConnectDeviceName.setText(deviceName.substring(0,deviceName.length()-17));
        Log.e("已经连上的蓝牙名字: ", deviceName.substring(0,deviceName.length()-17));
    }

    @Override
    protected int contentView() {
        return R.layout.fragment_disconnect;
    }

    @Override
    protected void initView() {

    }

    @OnClick({R.id.btnDeleteDevice, R.id.btnCancel})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnDeleteDevice:
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.btnCancel:
                finish();
                break;
            default:
                break;
        }
    }
}
