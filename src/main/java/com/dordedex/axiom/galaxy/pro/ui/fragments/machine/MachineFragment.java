/*
 * Shows the devices saved in preferences under "deviceSet.key" as a swipeable list and reports
 * user actions to its listener. Each saved key is a device name followed by a 17-character
 * address, split back into a Device whose icon is chosen by the idream5 filter. Tapping a row
 * hands its Device to the listener, and the scan button calls the listener's no-argument method.
 * Swiping left reveals a delete item that removes the key from preferences and the row from the
 * list, and it stops the connection when that device is connected. initEvent uses the views found
 * in initView, and the listener must be set before any click.
 */
package com.dordedex.axiom.galaxy.pro.ui.fragments.machine;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import com.dordedex.axiom.galaxy.pro.R;
import com.dordedex.axiom.galaxy.pro.adapter.Device;
import com.dordedex.axiom.galaxy.pro.base.BaseAppFragment;
import com.dordedex.axiom.galaxy.pro.bluetooth.BluetoothHelper;
import com.dordedex.axiom.galaxy.pro.util.DeviceFilterUtil;
import com.dordedex.axiom.galaxy.pro.util.ViewFinder;
import com.dordedex.axiom.galaxy.pro.widget.swipemenulistview.SwipeMenu;
import com.dordedex.axiom.galaxy.pro.widget.swipemenulistview.SwipeMenuAdapter;
import com.dordedex.axiom.galaxy.pro.widget.swipemenulistview.SwipeMenuCreator;
import com.dordedex.axiom.galaxy.pro.widget.swipemenulistview.SwipeMenuItem;
import com.dordedex.axiom.galaxy.pro.widget.swipemenulistview.SwipeMenuListView;
import timber.log.Timber;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class MachineFragment extends BaseAppFragment {

    private static final String TAG = "MachineFragment";
    //  事件id：点击列表中的item
    public static final int MACHINE_FRAGMENT_ITEM_CLICK = 0;
    //  事件id：寻找蓝牙
    public static final int MACHINE_FRAGMENT_SEARCH_BTN_CLICK = 1;

    /**
     * Request code under which the host's onActivityResult handles the result of a device scan.
     */
    public static final int REQUEST_SCAN_DEVICES = 12;

    /**
     * Click handlers call this listener without a null check, so setmListener must be called
     * before the user can click.
     */
    private onMachineFragmentInteractionListener mListener;
    private MachineContentFragment machineContentFragment;

    private SwipeMenuListView listMachine;
    /**
     * Rebuilt from preferences in initEvent; its indexes match list positions, which the delete
     * handler relies on.
     */
    private List<Device> deviceList = new ArrayList<>();
    private SwipeMenuAdapter swipeAdapter;
    private Button btScanDevice;

    public void setMachineContentFragment(MachineContentFragment machineContentFragment) {
        this.machineContentFragment = machineContentFragment;
    }

    public void setmListener(onMachineFragmentInteractionListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public void initData() {
    }

    @Override
    public void initEvent() {
        Set<String> deviceKeys = getBaseActivity().getBreoApplication().getPreferenceHelper().getStringSet("deviceSet.key");
        // A missing or empty saved set only hides the list; no adapter is created then.
        if (deviceKeys == null || deviceKeys.size() <= 0) { //  本地设备列表无设备
            listMachine.setVisibility(View.INVISIBLE);
        } else {
            // 重新生成设备列表，每个保存的设备对应一个item
            deviceList.clear();
            for (String deviceKey : deviceKeys) {
                Timber.d("" + deviceKey);
                // 保存的key由设备名和17位的设备地址组成
                String deviceAddress = deviceKey.substring(deviceKey.length() - 17);
                // Example: key "LampAA:BB:CC:DD:EE:FF" has length 21, so the address starts at
                // index 4 and the name is "Lamp"; a key shorter than 17 characters makes substring
                // throw.
                String deviceName = deviceKey.substring(0, deviceKey.length() - 17);
                int deviceImage = R.mipmap.unknown;
                // Only the name is checked against the filter here, whereas the host checks the
                // combined name-and-address key.
                if (DeviceFilterUtil.matchesFilter(getActivity(), deviceName, R.array.idream5)) {
                    // iDream5设备使用对应的图标
                    deviceImage = R.mipmap.idream5;
                }

                Device device = new Device(deviceImage, deviceName, deviceAddress, R.mipmap.cut_link);
                deviceList.add(device);
                Timber.d("取出来的蓝牙名:" + deviceName);
            }
            swipeAdapter = new SwipeMenuAdapter(getContext(), deviceList);
            listMachine.setVisibility(View.VISIBLE);
            listMachine.setAdapter(swipeAdapter);
        }

        listMachine.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's Device comes from the adapter by position and goes to the host, which
                // decides whether to connect or open the Dream screen.
                Device device = swipeAdapter.getDevice(position);
                // 通过回调通知监听者
                mListener.onMachineFragmentInteraction(device);
            }
        });

        // Gives each row one menu item, 70 dp wide with a delete icon, so index 0 in the click
        // handler below is always delete.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item

                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getBaseActivity().getApplicationContext());
                // set item width
                deleteItem.setWidth(dp2px(70));
                // set a icon
                deleteItem.setIcon(R.mipmap.ic_delete);
                // add to menu
                menu.addMenuItem(deleteItem);
            }

        };
        // set creator
        listMachine.setMenuCreator(creator);


        // set SwipeListener
        listMachine.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {
                // swipe start
            }

            @Override
            public void onSwipeEnd(int position) {
                // swipe end
            }
        });

        // set MenuStateChangeListener
        listMachine.setOnMenuStateChangeListener(new SwipeMenuListView.OnMenuStateChangeListener() {
            @Override
            public void onMenuOpen(int position) {
            }

            @Override
            public void onMenuClose(int position) {
            }
        });

        //  滑动菜单中的item被点击时
        listMachine.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {

                switch (index) {
                    case 0:
                        // delete
                        Device device = deviceList.get(position);//  当前点击的item对应的Device
                        // Rebuilds the same name-plus-address key that was saved, so the matching
                        // entry can be removed from the set.
                        String deviceKey = device.getName() + device.getAddress();
                        Set<String> savedKeys = getBaseActivity().getBreoApplication().getPreferenceHelper().getStringSet("deviceSet.key");
                        //  从本地配置中删除设备key
                        savedKeys.remove(deviceKey);
                        // The reduced set is written back under the same key, so the deleted
                        // device does not reappear the next time the list is built.
                        getBaseActivity().getBreoApplication().getPreferenceHelper().putStringSet("deviceSet.key", savedKeys);
                        //  从列表中删除当前点击的item
                        deviceList.remove(position);
                        // The row goes from deviceList first and the adapter is told afterwards,
                        // so positions stay in step.
                        swipeAdapter.notifyDataSetChanged();//  设置列表数据更新
                        //  如果删除的设备正处于“连接状态”则断掉
                        if (BluetoothHelper.service.getState() == 30 && deviceKey.equals(BluetoothHelper.service.connectedDeviceName)){
                            BluetoothHelper.service.stop();//  删除设备列表中的选中项后断开连接
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        // Rows open their menu only on a leftward swipe.
        listMachine.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);

        btScanDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onMachineFragmentInteraction();
            }
        });

    }

    @Override
    public void initView() {
        listMachine = ViewFinder.findView(rootView, R.id.listMachine);
        btScanDevice = ViewFinder.findView(rootView, R.id.btScanDevice);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_machine, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Listener for the MachineFragment's user interaction.
     */
    public interface onMachineFragmentInteractionListener {
        /**
         * Called with the tapped row's Device; the host returns the name-plus-address key it
         * built.
         */
        String onMachineFragmentInteraction(Device device);
        void onMachineFragmentInteraction();
    }

    private int dp2px(int dp) {
        // Converts dp to pixels for the current screen density; for example, 70 dp at density 2.0
        // gives 140, and the cast drops any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
