/*
 * Lists nearby Bluetooth LE devices whose names pass the R.array.idream5 filter, and hands the one
 * the user picks on to ConnectDeviceActivity. initEvent builds the list and its adapter, then
 * calls scanLeDevice. scanLeDevice checks that Bluetooth is on, that location permission is
 * granted and that the location service is on. Any check that fails raises a prompt and returns,
 * and the prompt's result callback either resumes the scan or shows the rescan view. A running
 * scan feeds leScanCallback, which adds devices to deviceList on the UI thread, and a handler task
 * stops the scan after DELAY_TIME. Three panels take turns on screen: the searching animation, the
 * found list with its refresh button, and the none-found view with its rescan button.
 */
package com.dordedex.axiom.galaxy.pro.ui.activitys.machine;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import timber.log.Timber;

import com.dordedex.axiom.galaxy.pro.R;
import com.dordedex.axiom.galaxy.pro.adapter.Device;
import com.dordedex.axiom.galaxy.pro.adapter.DeviceAdapter;
import com.dordedex.axiom.galaxy.pro.base.BaseAppActivity;
import com.dordedex.axiom.galaxy.pro.bluetooth.BluetoothHelper;
import com.dordedex.axiom.galaxy.pro.bluetooth.BluetoothState;
import com.dordedex.axiom.galaxy.pro.util.DeviceFilterUtil;
import com.dordedex.axiom.galaxy.pro.widget.dialog.AlertDialogBuilder;

import java.util.ArrayList;
import java.util.List;

public class BleDeviceActivity extends BaseAppActivity implements
        View.OnClickListener {
    private final String TAG = "BleDeiceActivity";
    /**
     * Request code for ConnectDeviceActivity; when it comes back with RESULT_OK, its intent is
     * passed straight up as this activity's result.
     */
    public static final int REQUEST_CODE_FIND_DEVICE = 104;
    /**
     * onActivityResult tells the Bluetooth-enable prompt of a rescan from that of a refresh by
     * these values, so they must stay distinct from 103, 104 and 1001.
     */
    private static final int REQUEST_CODE_RESCAN = 101; //超时-> 再次扫描
    private static final int REQUEST_CODE_REFRESH = 102;//刷新
    /**
     * Request code for the location-settings screen; under it, onActivityResult rechecks the
     * location service whatever result code comes back.
     */
    private static final int REQUEST_CODE_LOCATION_SETTINGS = 103;

    private ListView result_newDevices; // 广播所获蓝牙设备
    /**
     * The code keeps one of these visible at a time: scan while searching, line_refresh once any
     * device is kept, and result_none when a scan ends with nothing found or cannot start.
     */
    private RelativeLayout line_refresh, result_none, scan;
    private ImageView start_animation;
    private DeviceAdapter myDeviceAdapter;
    /**
     * Backs myDeviceAdapter; it is only changed on the UI thread and holds at most one entry per
     * address.
     */
    private List<Device> deviceList;

    private LinearLayout llLocalTitle;
    private Animation searchAnimation;

    private Button btRefresh, btRescan;

    private BluetoothAdapter mBleAdapter;
    private Handler progressHandler;
    /**
     * Scan length in milliseconds, after which the posted stop task ends the scan (10 s).
     */
    private final long DELAY_TIME = 10000;
    /**
     * Created on first use by scanLeDevice on the UI thread; it carries only the scan stop task,
     * so clearing all of its callbacks cancels just that task.
     */
    private Handler mBleHandler;
    private boolean mBleScanning = false;
    private boolean isFirstTime = true;
    @Override
    protected int contentView() {
        // Android accepts window features only before content is added, so this call must stay
        // ahead of any setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        return R.layout.activity_device;
    }

    @Override
    protected void initData() {

    }

    /**
     * onLeScan may be called off the main thread, so its work is posted through runOnUiThread,
     * where deviceList, the adapter and the views may be touched.
     */
    @SuppressLint("NewApi")
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi,
                             byte[] scanRecord) {
            Timber.i("gtt device:%s",device);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Timber.d("BleDeviceActivity mBleScanning :true");
                    String address = device.getAddress();
                    String name = device.getName();
                    // Devices that report no name are skipped, since the filter below works on the
                    // name.
                    if(TextUtils.isEmpty(name)){
                       Timber.d("BleDeviceActivity: name is null !");
                    }else{
                        // 已发现设备不重复添加
                        if (deviceUniqueIn(address, deviceList)) {
                            // Only names matching an entry of R.array.idream5 are kept; a new
                            // address that fails the filter is not added, so it is tested again
                            // each time it advertises.
                            if(DeviceFilterUtil.matchesFilter(BleDeviceActivity.this,name,R.array.idream5)){
                                Device newDevice = new Device(
                                        R.mipmap.idream5, name,
                                        address, R.mipmap.cut_link);
                                deviceList.add(newDevice);
                            }
                            // Once at least one device is kept, the list replaces the searching
                            // view, while the scan itself keeps running until the stop task fires;
                            // e.g. the first matching device makes the size 1, the adapter redraws
                            // and line_refresh becomes visible.
                            if (deviceList.size() >= 1) {
                                Timber.d("LeScanCallback-> 0:"
                                        + deviceList.get(0).getName());
                                myDeviceAdapter.notifyDataSetChanged();
                                Timber.d("devices: " + deviceList.size());
                                stopAnimation();
                                start_animation.clearAnimation();
                                scan.setVisibility(View.INVISIBLE);
                                result_none.setVisibility(View.INVISIBLE);
                                line_refresh.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            });
        }
    };

    @Override
    protected void initEvent() {
        // The adapter holds this same list object, so later add and clear calls need only
        // notifyDataSetChanged to show on screen.
        deviceList = new ArrayList<Device>();
        myDeviceAdapter = new DeviceAdapter(deviceList, BleDeviceActivity.this);
        result_newDevices.setAdapter(myDeviceAdapter);
        result_newDevices.setOnItemClickListener(mOnItemClickListener);
        searchAnimation = AnimationUtils.loadAnimation(BleDeviceActivity.this,
                R.anim.search);
        // Leaving without a pick reports RESULT_CANCELED to the caller; only a RESULT_OK coming
        // back from ConnectDeviceActivity replaces it.
        setResult(Activity.RESULT_CANCELED); // 设置Intent默认结果
        //获取蓝牙Adapter
        mBleAdapter = BluetoothHelper.getBluetoothAdapter(this);
        scanLeDevice();
        startAnimation();
    }

    /**
     * Starts a scan only after three gates pass, in this order: Bluetooth on, both location
     * permissions on 5.0 and later, and the location service on 6.0 and later. Each failed gate
     * raises its prompt and returns without scanning. The prompt's callback then calls back into
     * this method, or into rescanClick for the Bluetooth prompt.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void scanLeDevice() {
        //蓝牙是否已开启
        if (BluetoothState.isBluetoothEnabled()) {
            //5.0以上需要动态申请定位权限
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                // Both coarse and fine location must be granted; if either is missing, both are
                // requested and the scan waits for onRequestPermissionsResult.
                if(ContextCompat.checkSelfPermission(BleDeviceActivity.this,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                        !=PackageManager.PERMISSION_GRANTED||ContextCompat
                        .checkSelfPermission(BleDeviceActivity.this,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                        !=PackageManager.PERMISSION_GRANTED){
                    //定位申请许可
                    ActivityCompat.requestPermissions(BleDeviceActivity.this,
                            new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                                    Manifest.permission.ACCESS_FINE_LOCATION},
                            COARSE_LOCATION_REQUEST_CODE);
                    return;
                }
            }
            //6.0以上检测位置服务是否打开权限
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                // Cancel shows the rescan view; the positive button opens the settings screen, and
                // onActivityResult picks up under REQUEST_CODE_LOCATION_SETTINGS.
                if(!BluetoothHelper.isLocationEnabled(this)){
                    new AlertDialogBuilder(this)
                            .create()
                            .setMessage(getString(R.string.ble_need_location))
                            .setNegativeButton(getString(R.string.cancel),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            showRescan();
                                        }
                                    })
                            .setPositiveButton(getString(R.string.go_open),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            //打开位置服务设置界面
                                            BluetoothHelper.openLocationSettings(BleDeviceActivity.this,REQUEST_CODE_LOCATION_SETTINGS);
                                        }
                                    })
                            .show();
                    return;
                }
            }
            if(mBleHandler == null){
                mBleHandler = new Handler();
            }

            // An earlier scan's stop task is dropped, so a scan started within 10 s of another
            // gets its own full 10 s.
            mBleHandler.removeCallbacksAndMessages(null);
            // The stop task ends the scan and the animation, and shows the none-found view only
            // when nothing was kept; if devices were found, the list view stays as the callback
            // left it.
            mBleHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mBleScanning = false;
                    mBleAdapter.stopLeScan(leScanCallback);
                    Timber.d("BleDeviceActivity mBleScanning: false");
                    stopAnimation();
                    start_animation.clearAnimation();
                    scan.setVisibility(View.INVISIBLE);
                    if (deviceList.size() == 0) {
                        Timber.d("none !");
                        line_refresh.setVisibility(View.INVISIBLE);
                        result_none.setVisibility(View.VISIBLE);
                    }
                    mBleHandler.removeCallbacksAndMessages(null);
                }
            },DELAY_TIME
            );

            mBleScanning = true;
            //开始扫描
            mBleAdapter.startLeScan(leScanCallback);
        } else{
            // The result arrives in onActivityResult under REQUEST_CODE_RESCAN, which clears the
            // list and scans again.
            BluetoothHelper.requestEnable(this, REQUEST_CODE_RESCAN);
        }


    }

    /**
     * Request code for the location permission prompt, distinct from the activity request codes
     * above.
     */
    private static final int COARSE_LOCATION_REQUEST_CODE = 1001;
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // locationGranted is true only when every returned entry is coarse or fine location and
        // granted; the first other entry sets it false and ends the loop. For example, coarse
        // granted then fine denied gives true then false, so the rescan view is shown. An empty
        // result, as Android gives for an interrupted request, also leaves it false.
        boolean locationGranted = false;
        for (int i=0;i<permissions.length;i++){
            String permission = permissions[i];
            if(permission.equals( Manifest.permission.ACCESS_COARSE_LOCATION)
                    && grantResults[i]==PackageManager.PERMISSION_GRANTED){
                locationGranted = true;
            }
            else if(permission.equals( Manifest.permission.ACCESS_FINE_LOCATION)
                    && grantResults[i]==PackageManager.PERMISSION_GRANTED){
                locationGranted = true;
            }
            else{
                locationGranted = false;
                break;
            }
        }

        if(locationGranted){
            scanLeDevice();
        }
        else{
            Toast.makeText(BleDeviceActivity.this, R.string.ble_need_location, Toast.LENGTH_LONG).show();
            showRescan();
        }
    }

    /**
     * Ends the scan animation and offers a rescan, for a scan that a refused prompt kept from
     * starting.
     */
    private void showRescan() {
        stopAnimation();
        start_animation.clearAnimation();
        scan.setVisibility(View.INVISIBLE);
        result_none.setVisibility(View.VISIBLE);
    }

    /**
     * Returns true when no entry has this address, which includes an empty list; addresses are
     * compared with equals, so case matters.
     */
    private boolean deviceUniqueIn(String address, List<Device> list) {
        boolean unique = true;
        for (Device dv : list) {
            if (dv.getAddress().equals(address)) {
                unique = false;
                break;
            }

        }
        return unique;
    }

    /**
     * Stops the scan first so the list stops growing while the connect screen is open, then passes
     * the chosen name and address under ConnectDeviceActivity's DEVICENAME and DEVICEADDRESS keys.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // 选择的蓝牙
            stopScan();
            Device dv = deviceList.get(position);
            String name  = deviceList.get(position).getName();
            // A name that fails the filter gets an alert instead of the connect screen.
            if(DeviceFilterUtil.matchesFilter(BleDeviceActivity.this,name,R.array.idream5)){
                Bundle bundle = new Bundle();
                bundle.putString(ConnectDeviceActivity.DEVICENAME,
                        deviceList.get(position).getName()); // 蓝牙名
                bundle.putString(ConnectDeviceActivity.DEVICEADDRESS,
                        deviceList.get(position).getAddress()); // 蓝牙地址

                callMeForBack(ConnectDeviceActivity.class,bundle, REQUEST_CODE_FIND_DEVICE);
            }else{
                    showAlertView(getString(R.string.alert_title_not));
            }

        }
    };

    /**
     * Shows message with a single button whose listener does nothing of its own.
     */
    private void showAlertView(String message){
        new AlertDialogBuilder(this)
                .create()
                .setMessage(message)
                .setNegativeButton(getString(R.string.btYes), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();
    }

    @Override
    protected void initView() {
        llLocalTitle = (LinearLayout) findViewById(R.id.llLocalTitle);
        result_newDevices = (ListView) findViewById(R.id.result_newDevices);
        line_refresh = (RelativeLayout) findViewById(R.id.line_refresh);
        btRefresh = (Button) findViewById(R.id.btRefresh);

        scan = (RelativeLayout) findViewById(R.id.scan);
        start_animation = (ImageView) findViewById(R.id.start_animation);

        result_none = (RelativeLayout) findViewById(R.id.result_none);
        btRescan = (Button) findViewById(R.id.btRescan);
        btRescan.setOnClickListener(this);

        btRefresh.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btRefresh:
                refreshClick();
                break;
            case R.id.btRescan:
                rescanClick();
                break;
            default:
                break;
        }
    }


    /**
     * Clears the found devices, shows the searching view and scans again; it is also reached after
     * the user turns Bluetooth on from the rescan prompt.
     */
    public void rescanClick() {
        if(deviceList != null){
            deviceList.clear();
        }
        line_refresh.setVisibility(View.INVISIBLE);
        result_none.setVisibility(View.INVISIBLE);
        scan.setVisibility(View.VISIBLE);
        isFirstTime = true;
        scanLeDevice();
        startAnimation();
    }

    /**
     * setAnimation attaches searchAnimation without starting it, so start is called afterwards;
     * stopAnimation and clearAnimation undo the two steps.
     */
    public void startAnimation() {
        start_animation.setAnimation(searchAnimation);
        searchAnimation.start();
    }

    /**
     * Like rescanClick, but it checks Bluetooth first and notifies the adapter so the list empties
     * on screen; with Bluetooth off it asks to enable it, and onActivityResult calls this method
     * again under REQUEST_CODE_REFRESH.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void refreshClick() {
        if (BluetoothState.isBluetoothEnabled()) {
            deviceList.clear();
            line_refresh.setVisibility(View.INVISIBLE);
            result_none.setVisibility(View.INVISIBLE);
            scan.setVisibility(View.VISIBLE);
            Timber.d("after clear deviceList:"+deviceList.toString());
            myDeviceAdapter.notifyDataSetChanged();
            isFirstTime = true;
            // Through scanLeDevice, so that this scan also gets its 10 s stop task.
            scanLeDevice();
            startAnimation();
        } else{
            BluetoothHelper.requestEnable(this, REQUEST_CODE_REFRESH);
        }
    }

    /**
     * Stops the scan without touching the views or the pending stop task; used when a device is
     * picked and on pause.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void stopScan() {
        mBleScanning = false;
        mBleAdapter.stopLeScan(leScanCallback);
    }

    /**
     * Sorted by result code first, then by request code. An accepted Bluetooth prompt restarts the
     * matching scan path, and a device returned from ConnectDeviceActivity finishes this screen
     * with that intent. A refused Bluetooth prompt ends the scan state and shows the none-found
     * view when the list is empty.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //监听弹出框点击
        switch (resultCode){
            case Activity.RESULT_OK:
                Timber.i("onActivityResult: "+"用户选择开启 Bluetooth，Bluetooth 会被开启");
                switch (requestCode) {
                    case REQUEST_CODE_RESCAN:
                        startAnimation();
                        rescanClick();
                        break;
                    case REQUEST_CODE_REFRESH:
                        startAnimation();
                        refreshClick();
                        break;
                    // Both result codes lead to the same recheck of the location service, so the
                    // outcome depends only on whether the service is now on.
                    case REQUEST_CODE_LOCATION_SETTINGS:
                        startAnimation();
                        if(BluetoothHelper.isLocationEnabled(this)){
                            scanLeDevice();
                        }else{
                            Toast.makeText(this,R.string.ble_need_location,Toast.LENGTH_LONG).show();
                            showRescan();
                        }
                        break;
                    case REQUEST_CODE_FIND_DEVICE:
                        // 返回Intent
                        setResult(Activity.RESULT_OK, data);
                        finish();
                        break;
                }
                break;
            case Activity.RESULT_CANCELED:
                if((requestCode == REQUEST_CODE_RESCAN)||(requestCode == REQUEST_CODE_REFRESH)){
                    Timber.i("onActivityResult: "+"用户拒绝打开 Bluetooth, Bluetooth 不会被开启");
                    mBleScanning = false;
                    mBleAdapter.stopLeScan(leScanCallback);
                    Timber.d("BleDeviceActivity mBleScanning: false");
                    stopAnimation();
                    start_animation.clearAnimation();
                    scan.setVisibility(View.INVISIBLE);
                    if (deviceList.size() == 0) {
                        Timber.d("none !");
                        line_refresh.setVisibility(View.INVISIBLE);
                        result_none.setVisibility(View.VISIBLE);
                    }
                }else if(requestCode==REQUEST_CODE_LOCATION_SETTINGS){
                    if(BluetoothHelper.isLocationEnabled(this)){
                        scanLeDevice();
                    }else{
                        Toast.makeText(this,R.string.ble_need_location,Toast.LENGTH_LONG).show();
                        showRescan();
                    }
                }
                break;
        }
    }
    /**
     * cancel ends searchAnimation; callers also call clearAnimation on the view to detach it.
     */
    private void stopAnimation(){
        searchAnimation.cancel();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopAnimation();
        stopScan();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBleHandler != null){
            mBleHandler.removeCallbacksAndMessages(null);
        }

        if (progressHandler != null){
            progressHandler.removeCallbacksAndMessages(null);
        }
        if (mBleAdapter != null) {
            mBleAdapter.cancelDiscovery();
        }
        if (deviceList != null) {
            deviceList.clear();
            deviceList = null;
        }
    }
}
