/*
 * Hosts the machine screen by swapping child fragments into R.id.flContentParent: first the
 * saved-device list, then DreamFragment once a device whose name matches the idream5 filter is
 * connected. The list calls back through onMachineFragmentInteractionListener. A tap either opens
 * the Dream screen for the device already connected or starts a connection under a progress dialog
 * with a ten-second timeout. Connection events arrive as messages on myHandler, which initEvent
 * registers with BluetoothHelper and onResume registers again, so the dialog, alerts and
 * navigation all follow the shared BluetoothHelper.service state. Enable-Bluetooth and scan
 * results return through onActivityResult, which replays the action recorded in currentAction.
 */
package com.dordedex.axiom.galaxy.pro.ui.fragments.machine;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dordedex.axiom.galaxy.pro.R;
import com.dordedex.axiom.galaxy.pro.adapter.Device;
import com.dordedex.axiom.galaxy.pro.base.BaseAppFragment;
import com.dordedex.axiom.galaxy.pro.bluetooth.BluetoothHelper;
import com.dordedex.axiom.galaxy.pro.bluetooth.BluetoothState;
import com.dordedex.axiom.galaxy.pro.ui.activitys.MainActivity;
import com.dordedex.axiom.galaxy.pro.util.DeviceFilterUtil;
import com.dordedex.axiom.galaxy.pro.widget.ProgressDialog2;
import com.dordedex.axiom.galaxy.pro.widget.dialog.AlertDialogBuilder;
import com.dordedex.axiom.galaxy.pro.protocol.HexUtil;
import timber.log.Timber;

import java.lang.ref.WeakReference;

public class MachineContentFragment extends BaseAppFragment implements  DreamFragment.OnDreamFragmentInteractionListener , MachineFragment.onMachineFragmentInteractionListener {

    private static final String TAG = "MCFragment";

    /**
     * Weak reference to the child fragment on display, so this parent does not by itself keep a
     * replaced child alive; read when forwarding hidden changes and when deciding whether initView
     * must show the list.
     */
    private WeakReference<BaseAppFragment> currentFragmentReference;

    // 记录用户的操作
    private int currentAction = -1;
    /**
     * Device from the last item tap, kept so that tap can be replayed after the user enables
     * Bluetooth.
     */
    private Device currentDevice;
    private BluetoothAdapter mAdapter;
    /**
     * Device name followed directly by its 17-character address, the same key format the device
     * list saves; built on each item tap and compared with connectedDeviceName.
     */
    private String interactionInfo;

    private ProgressDialog2 progressDialog;

    /**
     * One handler carries the connection-timeout runnable, so a single
     * removeCallbacksAndMessages(null) in dismissPgDialog cancels any pending timeout.
     */
    private Handler progressHandler;


    /**
     * Receives service events: what 2 carries a connection state in arg1, while what 6 and what 1
     * carry written and read bytes in obj, which are only logged as hex.
     */
    private final MyHandler myHandler = new MyHandler((MainActivity) getBaseActivity()){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2: // connection state changed
                    switch (msg.arg1) {
                        case 30: // connected
                            // The name reported by the service is checked against the idream5
                            // filter; for a device that does not match, the dialog still closes
                            // but the list stays on screen.
                            String deviceInfo = BluetoothHelper.service.connectedDeviceName;
                            Timber.d("connected:" + deviceInfo);

                            // 移除progress dialog
                            dismissPgDialog();

                            // 连接上设备才能跳转到Dream界面
                            if (DeviceFilterUtil.matchesFilter(getActivity(), deviceInfo, R.array.idream5)) {
                                Timber.d("BluetoothTool.bluetoothService.connectedDeviceInfo.startsWith(\"iDream\")");
                                // Added to the back stack so that popping it returns to the device
                                // list; the listener is set on the returned instance so
                                // DreamFragment can call back here.
                                DreamFragment dreamFragment = (DreamFragment) goToFragment(
                                        DreamFragment.class, true);
                                dreamFragment.setmListener(MachineContentFragment.this);
                            }
                            break;
                        case 20: // connecting
                            Timber.d("connecting ...");

                            break;
                        case 10: // none
                            Timber.d("connection none !");
                            break;
                        case 40: // lost
                            Timber.d("connection lost !");

                            // The spinner is closed before the alert, so a lost connection never
                            // leaves both on screen.
                            dismissPgDialog();

                            showAlertLost(getString(R.string.alert_title_lost), getString(R.string.alert_msg_lost));
                            break;
                        case 50: // failed
                            Timber.d("connection failed !");

                            dismissPgDialog();

                            // interactionInfo ends with the 17-character device address
                            String deviceName = interactionInfo.substring(0, interactionInfo.length() - 17);
                            // Example: interactionInfo "LampAA:BB:CC:DD:EE:FF" is 21 characters,
                            // and dropping the last 17 leaves "Lamp", so the alert shows the name
                            // without the address.
                            showAlertView(getString(R.string.alert_title_lost), getString(R.string.alert_title_nofound) + deviceName);

                            break;
                        default:
                            break;
                    }
                    break;
                case 6: // written
                    byte[] buf = (byte[]) msg.obj;
                    Timber.d("write: " + HexUtil.bytesToHex(buf));
                    break;
                case 1: // read
                    byte[] reb = (byte[]) msg.obj;
                    Timber.d("read: " + HexUtil.bytesToHex(reb));
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * 关闭progress dialog
     */
    private void dismissPgDialog() {

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // Also drops the pending timeout, so a connection that succeeds or fails within ten
        // seconds is not later followed by a second not-found alert.
        if (progressHandler != null) {
            progressHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 提示连接丢失
     */
    private void showAlertLost(String title, String message){
        AlertDialogBuilder builder = new AlertDialogBuilder(getBaseActivity());
        // The dialog cannot be closed by touching outside it; its only button stops the Bluetooth
        // service and pops the top back-stack entry, leaving the Dream screen for the list.
        builder.create().setTitle(title).setMessage(message) .setCanceledOnTouchOutside(false).setNegativeButton(getString(R.string.btYes),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BluetoothHelper.service.stop();
                        getFragmentManager().popBackStack();
                    }
                }).show();

    }

    /**
     * 显示提示对话框
     */
    private void showAlertView(String title, String message) {

        AlertDialogBuilder builder = new AlertDialogBuilder(getBaseActivity());

        // Unlike showAlertLost, this button's listener takes no action.
        builder.create().setTitle(title).setMessage(message)   .setNegativeButton(getString(R.string.btYes),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();

    }

    /**
     * 连接设备时显示Dialog
     * @param device 需要连接的设备
     */
    private void showPgDialog(final Device device) {
        // Asks for Bluetooth with request code 11 first; if it is still off, the check below
        // fails, no connection starts, and onActivityResult replays the tap once the user agrees.
        BluetoothHelper.requestEnable(this, 11);
        if (mAdapter != null && BluetoothState.isBluetoothEnabled()) {
            if (progressHandler == null) {
                progressHandler = new Handler();
            }
            progressDialog = ProgressDialog2.create(getBaseActivity());
            progressDialog.setMessage(getString(R.string.wait));
            // After 10000 ms the spinner closes; if the service state is then anything but 30,
            // which the handler treats as connected, the attempt is stopped and a not-found alert
            // names the device, while a connected state is left alone.
            progressHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Timber.d("run  timeover 10000ms");
                    dismissPgDialog();

                    if (BluetoothHelper.service.getState() != 30) {
                        // 连接超时
                        BluetoothHelper.service.stop();
                        String alertView = getString(R.string.alert_title_nofound) + device.getName();
                        showAlertView(getString(R.string.alert_title_lost), alertView);
                    }
                    progressHandler.removeCallbacksAndMessages(null);
                }
            }, 10000);
            Timber.d("show progress dialog...");
            progressDialog.show();
            if (BluetoothHelper.service != null) {
                // The remote device is looked up by the address saved in the list, not by its
                // name.
                BluetoothDevice bluetoothDevice = mAdapter.getRemoteDevice(device.getAddress());
                BluetoothHelper.service.connect(bluetoothDevice, false, mAdapter);
            }
        }

    }

    public BaseAppFragment getCurrentFragmentReference() {
        // Null when no child was ever set or the referenced child has been collected.
        return currentFragmentReference != null ? currentFragmentReference.get() : null;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {
        //  蓝牙可用判断，以及适配器获取
        BluetoothHelper.isBluetoothAvailable(getBaseActivity());
        // Registers myHandler as the receiver of service events; a null service is only logged,
        // though later calls read BluetoothHelper.service directly.
        BluetoothHelper.getService(getBaseActivity().getApplicationContext(), myHandler);
        if (BluetoothHelper.service == null) {
            Timber.d("MCFragment->onCreate BluetoothTool.bluetoothDevice is null !");
        }

        mAdapter = BluetoothHelper.getBluetoothAdapter(getBaseActivity());

    }

    @Override
    public void initView() {

        // The list is installed only when no live child is recorded, so a child that is still
        // alive is not replaced.
        if (currentFragmentReference == null || currentFragmentReference.get() == null) {
            // Not added to the back stack, so the list is the bottom screen of this container and
            // Dream screens return to it.
            MachineFragment machineFragment = (MachineFragment) goToFragment(MachineFragment.class, false);
            machineFragment.setmListener(MachineContentFragment.this);
            machineFragment.setMachineContentFragment(MachineContentFragment.this);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_machine_content, container, false);
    }

    /**
     * 将隐藏状态传递给当前显示的fragment
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if ( currentFragmentReference != null && currentFragmentReference.get() != null) {
            // Forwarded because the child is held by this fragment, and only this fragment
            // receives the visibility change.
            currentFragmentReference.get().onHiddenChanged(hidden);
        }
    }

    /**
     * 点击设备列表中的item：已连接则进入Dream界面，否则连接该设备
     */
    @Override
    public String onMachineFragmentInteraction(Device currentDevice) {

        // Recorded so onActivityResult can repeat this tap if a Bluetooth enable request
        // interrupts it.
        currentAction = MachineFragment.MACHINE_FRAGMENT_ITEM_CLICK;
        this.currentDevice = currentDevice;
        interactionInfo = currentDevice.getName() + currentDevice.getAddress();
        // While connected, only a tap on the connected device itself whose key passes the idream5
        // filter opens the Dream screen, and a tap on any other device does nothing; while not
        // connected, a connection is started. The built key is returned either way.
        if (BluetoothHelper.service.getState() == 30 ) {

            if (interactionInfo.equals(BluetoothHelper.service.connectedDeviceName)) {
                    if (DeviceFilterUtil.matchesFilter(getActivity(), interactionInfo, R.array.idream5)) {
                        Timber.d("goToDreamFragment");
                        DreamFragment dreamFragment = (DreamFragment) goToFragment(DreamFragment.class, true);
                        dreamFragment.setmListener(MachineContentFragment.this);
                    }
            }

        } else {
            showPgDialog(currentDevice);
        }
        return interactionInfo;
    }

    /**
     * 点击滚动列表中的搜索按键
     */
    @Override
    public void onMachineFragmentInteraction() {
        currentAction = MachineFragment.MACHINE_FRAGMENT_SEARCH_BTN_CLICK;

        // The search runs only while nothing is connected; with Bluetooth off, an enable request
        // is made and the search is replayed from onActivityResult.
        if (BluetoothHelper.service.getState() != 30) {
            if (BluetoothState.isBluetoothEnabled()) {
                BluetoothHelper.searchBleDevice(this);
            } else {
                // Bluetooth is not enable :)
                Timber.v("");
                BluetoothHelper.requestEnable(this, 11);

            }
        }

    }

    @Override
    public void onDreamFragmentInteraction() {

    }

    /**
     * Handles the results of the Bluetooth enable request and of the device scan
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request 11 is the enable request; on RESULT_OK the recorded action is replayed and
            // then cleared so a later result does not repeat it, while a refusal leaves
            // currentAction as it was.
            case 11:
                // When the request to enable Bluetooth returns
                if (resultCode == Activity.RESULT_OK) {
                    // Bluetooth is now enabled
                    // Try searching again
                    switch (currentAction) {
                        case MachineFragment.MACHINE_FRAGMENT_ITEM_CLICK:
                            // This call sets currentAction to the item-click value again, which is
                            // why the reset below comes after the switch.
                            onMachineFragmentInteraction(currentDevice);
                            break;
                        case MachineFragment.MACHINE_FRAGMENT_SEARCH_BTN_CLICK:
                            BluetoothHelper.searchBleDevice(this);
                            break;
                        default:
                            break;
                    }
                    currentAction = -1;
                }
                break;
            case MachineFragment.REQUEST_SCAN_DEVICES:
                // Back from the device scan
                if (resultCode == Activity.RESULT_OK) {
                    // The KEY_DEVICE extra is read as an Integer; only the value 69 leads
                    // anywhere, and then only when the connected device's name passes the idream5
                    // filter.
                    int reqId = (Integer) data.getExtras().get("KEY_DEVICE");
                    String deviceInfo = BluetoothHelper.service.connectedDeviceName;
                    switch (reqId) {
                        case 69:
                            //  connected iDream5 device
                            if (DeviceFilterUtil.matchesFilter(getActivity(), deviceInfo, R.array.idream5)) {
                                Timber.d("goToDreamFragment()");
                                DreamFragment dreamFragment = (DreamFragment) goToFragment(DreamFragment.class, true);
                                dreamFragment.setmListener(MachineContentFragment.this);
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (BluetoothHelper.service != null) {
            // Sets myHandler on the service again on each resume, so events return to this
            // fragment even if the handler was replaced while it was paused.
            BluetoothHelper.service.setHandler(myHandler);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // 关闭蓝牙扫描过程
        if (mAdapter != null) {
            // Stops any discovery scan, since the scan is not needed while this screen is paused.
            mAdapter.cancelDiscovery();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both handlers are cleared after release, so no queued service message or timeout runs
        // against a destroyed fragment.
        BluetoothHelper.release();
        if (myHandler != null) {
            myHandler.removeCallbacksAndMessages(null);
        }
        if (progressHandler != null) {
            progressHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Sets the currently shown child fragment.
     *
     * @param baseAppFragment Fragment to be set as current.
     */
    public void setCurrentFragmentReference(BaseAppFragment baseAppFragment) {
        currentFragmentReference = new WeakReference<>(baseAppFragment);
    }


    public BaseAppFragment goToFragment(Class<? extends BaseAppFragment> baseFragmentClass, boolean addToBackStack) {
        // Replaces whatever fills R.id.flContentParent with a new instance of the class; callers
        // cast the result to the class they asked for.
        return (BaseAppFragment) replaceFragment(R.id.flContentParent, baseFragmentClass, addToBackStack);
    }


    /**
     * Handles the UI's messages.
     * <p/>
     * To avoid memory leaks, this handler keeps a WeakReference on the activity.
     */
    private static class MyHandler extends Handler {

        private final WeakReference<MainActivity> mActivity;

        /**
         * Constructs and sets the handler for retrieving the current activity.
         *
         * @param activity Activity to be set as current.
         */
        public MyHandler(MainActivity activity) {
            mActivity = new WeakReference<MainActivity>(activity);
        }

    }

}
