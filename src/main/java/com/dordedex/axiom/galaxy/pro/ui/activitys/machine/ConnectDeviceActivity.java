/*
 * Confirms one device chosen on BleDeviceActivity, connects to it, and reports it back once it
 * answers. initData reads the name and address from the intent, and initEvent points the shared
 * BluetoothHelper.service at myHandler. The confirm button runs showPgDialog, which shows
 * progress, arms a 10 s watchdog and asks the service to connect. The service's state messages
 * drive myHandler: on state 30 it writes a fixed request frame and sets isShakingHand, and the
 * next read is checked on byte 2 and the device filter. An accepted reply is saved to preferences
 * and returned as RESULT_OK with KEY_DEVICE; a rejected one stops the service.
 */
package com.dordedex.axiom.galaxy.pro.ui.activitys.machine;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import timber.log.Timber;

import com.dordedex.axiom.galaxy.pro.R;
import com.dordedex.axiom.galaxy.pro.protocol.HexUtil;
import com.dordedex.axiom.galaxy.pro.base.BaseAppActivity;
import com.dordedex.axiom.galaxy.pro.bluetooth.BluetoothHelper;
import com.dordedex.axiom.galaxy.pro.bluetooth.BluetoothState;
import com.dordedex.axiom.galaxy.pro.util.DeviceFilterUtil;
import com.dordedex.axiom.galaxy.pro.widget.ProgressDialog2;
import com.dordedex.axiom.galaxy.pro.widget.dialog.AlertDialogBuilder;

import java.lang.ref.WeakReference;
import java.util.Set;

public class ConnectDeviceActivity extends BaseAppActivity {
    @BindView(R.id.ivBack)
    ImageView ivBack;
    @BindView(R.id.ivAddOrDelete)
    ImageView ivAddOrDelete;
    @BindView(R.id.tvConnectDeviceName)
    TextView tvConnectDeviceName;
    @BindView(R.id.btnConfirm)
    Button btnConfirm;
    @BindView(R.id.btnCancel)
    Button btnCancel;
    @BindView(R.id.rlConnectPrepare)
    RelativeLayout rlConnectPrepare;

    /**
     * Bundle keys under which BleDeviceActivity passes the picked device's name and address.
     */
    public static final String DEVICENAME = "name.key";
    public static final String DEVICEADDRESS = "address.key";
    private String name;
    private String macAddress;
    private BluetoothAdapter mBleAdapter;
    private ProgressDialog2 progressDialog;
    private Handler progressHandler;
    /**
     * Set when state 30 arrives and cleared after every read, so only the first read after that
     * state is checked as the reply.
     */
    private boolean isShakingHand = false;
    private String connectedDeviceInfo;
    private int dreamfragmenttype;

    @Override
    protected int contentView() {
        return R.layout.activity_connect_device;
    }

    @Override
    protected void initData() {
        // Without extras, name and macAddress stay null.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            name = bundle.getString(DEVICENAME);
            macAddress = bundle.getString(DEVICEADDRESS);
        }
    }

    @Override
    protected void initEvent() {
        mBleAdapter = BluetoothHelper.getBluetoothAdapter(this);
        // The handler is attached only if the service exists at this point; its state and read
        // messages then reach myHandler.
        if (BluetoothHelper.service != null) {
            BluetoothHelper.service.setHandler(myHandler);
        }
    }

    @Override
    protected void initView() {
        tvConnectDeviceName.setText(name);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismissing the dialog avoids a leaked window, and clearing both handlers stops the
        // watchdog and any message already queued from running against a destroyed activity.
        dismissPgDialog();

        if(myHandler != null){
            myHandler.removeCallbacksAndMessages(null);
        }

        if (progressHandler != null){
            progressHandler.removeCallbacksAndMessages(null);
        }
    }

    //弹出并展示dialog
    private void showPgDialog(){
        //连接蓝牙设备
        BluetoothHelper.requestEnable(this, 11);
        // Nothing below runs unless Bluetooth already reports enabled at this check, so a press
        // made while it is off only raises the enable request with code 11, which no method in
        // this class handles.
        if (mBleAdapter != null){
            if (BluetoothState.isBluetoothEnabled()){
                if(progressHandler == null){
                    progressHandler = new Handler();
                }

                if (progressDialog == null){
                    progressDialog = ProgressDialog2.create(this);
                }
                progressDialog.setMessage(getString(R.string.wait));

                // Watchdog: if the service is missing or not in state 30 after 10 s, the connection
                // is stopped and a not-found alert names the device.
                progressHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                       Timber.d("run  timeover "+10000+"ms");
                       dismissPgDialog();
                       // A missing service is read as 10, so it counts as not reaching 30 and
                       // leads to the same stop and alert; e.g. a state of 20 at 10 s gives the
                       // not-found alert with the device name appended.
                       int state = BluetoothHelper.service != null ? BluetoothHelper.service.getState() : 10;
                       if (state != 30){
                           if (BluetoothHelper.service != null) {
                               BluetoothHelper.service.stop();
                           }
                           showAlertView(getString(R.string.alert_title_lost),getString(R.string.alert_title_nofound)+name);
                       }
                       progressHandler.removeCallbacksAndMessages(null);
                    }
                },10000);

                Timber.d("show progress dialog...");
                progressDialog.show();

                // The watchdog is already armed, so a missing service ends in the not-found alert
                // after 10 s.
                if(BluetoothHelper.service != null){
                    //获取对应蓝牙地址程序对象
                    final BluetoothDevice device = mBleAdapter.getRemoteDevice(macAddress);

                    BluetoothHelper.service.connect(device,false,mBleAdapter);
                }
            }
        }


    }

    /**
     * Also cancels the watchdog, so every path that dismisses the dialog, including state 30,
     * stops the 10 s timeout.
     */
    private void dismissPgDialog(){
        if (progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }

        if (progressHandler != null){
            progressHandler.removeCallbacksAndMessages(null);
        }
    }


    @OnClick({R.id.btnConfirm,R.id.btnCancel})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnConfirm:
                showPgDialog();
                break;
            case R.id.btnCancel:
                finish();
                break;
            default:
                break;
        }
    }

    private void showAlertView(String title, String message){
        new AlertDialogBuilder(this)
                .create()
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(getString(R.string.btYes), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();
    }



    private static class MyHandler extends Handler {
        private final WeakReference<ConnectDeviceActivity> mActivity;

        public MyHandler(ConnectDeviceActivity activity) {
            mActivity = new WeakReference<ConnectDeviceActivity>(activity);

        }
    }

    /**
     * Created on the main thread together with the activity, so its messages run there and may
     * touch views; what 1 carries a read, 2 a state in arg1, and 6 a written frame, as the log
     * lines below show.
     */
    private final MyHandler myHandler = new MyHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    byte[] receData = (byte[]) msg.obj;
                    Timber.d("read: " + HexUtil.bytesToHex(receData));
                    // Reads that arrive outside the handshake are only logged.
                    if (!isShakingHand) {
                    } else {
                        Timber.d("isShakingHand...");
                        connectedDeviceInfo = BluetoothHelper.service.connectedDeviceName;
                        // The reply must hold at least three bytes, since index 2 is read; it is
                        // accepted only when that byte equals 0x45 and the connected device's name
                        // passes the filter.
                        if (receData[2] == 0x45 && DeviceFilterUtil.matchesFilter(ConnectDeviceActivity.this,connectedDeviceInfo,R.array.idream5)) {

                            // Preference failures are logged and ignored, so the result is still
                            // returned.
                            try {
                                Set<String> deviceSet = ConnectDeviceActivity.this.getBreoApplication().getPreferenceHelper().getStringSet("deviceSet.key");
                                deviceSet.add(BluetoothHelper.service.connectedDeviceName);
                                ConnectDeviceActivity.this.getBreoApplication().getPreferenceHelper().putStringSet("deviceSet.key",deviceSet);
                                ConnectDeviceActivity.this.getBreoApplication().getPreferenceHelper().put("deviceName.key",connectedDeviceInfo);
                            } catch (Exception e) {
                                Timber.d("MainActivity->mHandler " + e.toString());
                            }

                            Intent mIntent = new Intent();
                            Bundle bundle = new Bundle();
                            // The byte is widened to int, so KEY_DEVICE holds 0x45 (69) here.
                            bundle.putInt("KEY_DEVICE", receData[2]);
                            mIntent.putExtras(bundle);
                            ConnectDeviceActivity.this.setResult(Activity.RESULT_OK, mIntent);
                            ConnectDeviceActivity.this.finish();
                        } else {
                            // A rejected reply closes the progress dialog and the link but leaves
                            // this screen open for another try.
                            ConnectDeviceActivity.this.dismissPgDialog();
                            if (BluetoothHelper.service != null) {
                                BluetoothHelper.service.stop();
                            }
                        }
                    }
                    ConnectDeviceActivity.this.isShakingHand = false;
                    break;
                case 2:
                    switch (msg.arg1) {
                        case 10:
                            Timber.d("connection none !");
                            break;
                        case 20:
                            Timber.d("connecting ...");
                            break;
                        case 30:
                            // The flag is set before the write, so the next read that arrives is
                            // treated as the handshake answer; dismissing the dialog below also
                            // drops the watchdog, leaving the outcome to that read.
                            ConnectDeviceActivity.this.isShakingHand = true;
                            byte[] writeInfos = new byte[]{78, -1, -1, -1, -1, -1, 1, 8, 0, 0, 0, 0, 0, 0, 0, 0, -5, 78};
                            BluetoothHelper.service.write(writeInfos);
                            ConnectDeviceActivity.this.dismissPgDialog();

                            break;
                        // The alert's button stops the service; the progress dialog is already
                        // dismissed.
                        case 40:
                            Timber.d("connection lost !");
                            ConnectDeviceActivity.this.dismissPgDialog();
                            new AlertDialogBuilder(ConnectDeviceActivity.this)
                                    .create()
                                    .setTitle(ConnectDeviceActivity.this.getString(R.string.alert_title_lost))
                                    .setMessage(ConnectDeviceActivity.this.getString(R.string.alert_msg_lost))
                                    .setNegativeButton(ConnectDeviceActivity.this.getString(R.string.btYes),
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // 结束服务
                                                    BluetoothHelper.service.stop();
                                                }
                                            }).show();
                            break;
                        // A failed connect shows the same not-found alert as the watchdog.
                        case 50:
                            Timber.d("connection failed !");
                            ConnectDeviceActivity.this.dismissPgDialog();
                            showAlertView(getString(R.string.alert_title_lost),getString(R.string.alert_title_nofound)+name);
                            break;

                        default:
                            break;
                    }
                    break;

                case 6:
                    Timber.d("write: " + HexUtil.bytesToHex((byte[]) msg.obj));
                    break;
                default:
                    break;
            }


        }
    };
}
