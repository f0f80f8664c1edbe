/*
 * Static helpers for the steps around connecting: one shared BluetoothService, checks for
 * Bluetooth hardware, requests to switch Bluetooth on, the device scan screen and the location
 * settings screen. getBluetoothAdapter first calls isBluetoothAvailable, whose bleSupported flag
 * decides where the adapter comes from. FrameSender writes through the shared service field, so
 * after release its writes are skipped until getService runs again.
 */
package com.dordedex.axiom.galaxy.pro.bluetooth;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;

import timber.log.Timber;

import com.dordedex.axiom.galaxy.pro.ui.activitys.machine.BleDeviceActivity;
import com.dordedex.axiom.galaxy.pro.ui.fragments.machine.MachineFragment;

import java.util.List;

/**
 * 蓝牙使用帮助类
 */
public class BluetoothHelper {

    /**
     * Shared by every caller; null until getService is called, and null again after release.
     */
    public static BluetoothService service;
    /**
     * Set to true by isBluetoothAvailable when the LE feature is present; nothing here sets it
     * back to false.
     */
    public static boolean bleSupported=false;


    public static BluetoothService getService(Context context, Handler h) {
        // Only the first call creates the service, so a later call's handler is ignored. The
        // application context keeps the service from holding on to an activity.
        if (service == null) {
            service = new BluetoothService(context.getApplicationContext(), h);
        }
        return service;
    }


    /**
     * 关闭蓝牙Service
     */
    public static void release() {
        // The service's connect and connected threads are cancelled before the field is cleared.
        if (service!=null){
            service.stop();
            service=null;
        }
    }


    /**
     * 请求打开蓝牙
     *
     * @param context
     */
    public static void requestEnable(Activity context, int requestCode) {
        BluetoothAdapter adapter = getBluetoothAdapter(context);
        if (adapter != null) {
            // The request goes out only when Bluetooth is off and some activity can handle the
            // enable intent, which avoids ActivityNotFoundException; the answer comes back with
            // requestCode.
            if (!adapter.isEnabled()) {
                PackageManager pm = context.getPackageManager();
                List<ResolveInfo> activities = pm.queryIntentActivities(
                        new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE),
                        PackageManager.MATCH_ALL);
                if (activities != null && activities.size() > 0) {
                    Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    context.startActivityForResult(intent, requestCode);
                }
            }
        }
    }

    /**
     * 搜索设备界面.
     */
    public static void searchBleDevice(Fragment fragment) {
            Timber.d("searchDevice: Ble");
            Intent intent=new Intent(fragment.getActivity(), BleDeviceActivity.class);
            // The request code comes back in the fragment's onActivityResult.
            fragment.startActivityForResult(intent, MachineFragment.REQUEST_SCAN_DEVICES);
    }

    /**
     * Same steps as the Activity version, but the result goes to the fragment's onActivityResult.
     */
    public static void requestEnable(Fragment context, int requestCode) {
        BluetoothAdapter adapter = getBluetoothAdapter(context.getActivity());
        if (adapter != null) {
            if (!adapter.isEnabled()) {
                PackageManager pm = context.getActivity().getPackageManager();
                List<ResolveInfo> activities = pm.queryIntentActivities(
                        new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE),
                        PackageManager.MATCH_ALL);
                if (activities != null && activities.size() > 0) {
                    Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    context.startActivityForResult(intent, requestCode);
                }
            }
        }
    }

    /**
     * 判斷是不是有藍牙設備
     * @param applicationContext
     * @return
     */
    public static boolean isBluetoothAvailable(Context applicationContext) {
        // A device with the LE feature counts as available without any adapter check. Otherwise it
        // needs a default adapter and an activity for the enable request.
        if (applicationContext.getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            BluetoothHelper.bleSupported = true;
        } else {
            if (BluetoothAdapter.getDefaultAdapter() == null) {
                return false;
            }else {
                PackageManager pm = applicationContext.getPackageManager();
                List<ResolveInfo> activities = pm.queryIntentActivities(
                        new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE),
                        PackageManager.MATCH_ALL);
                if (activities == null || activities.size() <= 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 获取本地蓝牙适配器.
     *
     * @param applicationContext Context we pass.
     * @return BluetoothAdapter.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static BluetoothAdapter getBluetoothAdapter(Context applicationContext) {
        // Called for its effect on bleSupported, which chooses between BluetoothManager (API 18
        // and up, hence the TargetApi) and the default adapter.
        isBluetoothAvailable(applicationContext);
        if (bleSupported) {
            BluetoothManager manager = (BluetoothManager) applicationContext.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
            return manager.getAdapter();
        } else {
            return BluetoothAdapter.getDefaultAdapter();
        }
    }

    /**
     * 打开系统位置设置界面.
     *
     * @param activity Current context we pass.
     * @param requestCode Request code will be received by requester's {@code onActivityResult} method.
     */
    public static void openLocationSettings(final Activity activity, int requestCode) {
        // The settings screen returns to onActivityResult with requestCode, but that does not
        // report whether location was switched on.
        final Intent onGps = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        activity.startActivityForResult(onGps, requestCode);
    }

    /**
     * 判斷GPS状态.
     *
     * @param context Current context.
     *
     * @return 開啟狀態 true, else false
     */
    public static final boolean isLocationEnabled(final Context context) {
        // Location counts as enabled when either the network or the GPS provider is on.
        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        final boolean network_provider_enabled = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        final boolean gps_provider_enabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        return network_provider_enabled || gps_provider_enabled;
    }
}
