package com.dordedex.axiom.galaxy.pro.widget.swipemenulistview;

import android.content.Context;

import com.dordedex.axiom.galaxy.pro.adapter.Device;
import com.dordedex.axiom.galaxy.pro.adapter.DeviceAdapter;

import java.util.List;

/**
 * The rows of a SwipeMenuListView of devices: icon and name, as DeviceAdapter draws them.
 */
public class SwipeMenuAdapter extends DeviceAdapter {

    public SwipeMenuAdapter(Context context, List<Device> devices) {
        // DeviceAdapter takes the list first and the context second.
        super(devices, context);
    }

    public Device getDevice(int position) {
        // Throws ClassCastException if getItem gives anything but a Device.
        return (Device) getItem(position);
    }
}
