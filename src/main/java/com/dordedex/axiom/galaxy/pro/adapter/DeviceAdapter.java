/*
 * Supplies list rows for a list of Device objects. Each row is inflated from the list_device
 * layout, or reused when the list view hands one back, and is then filled with the device's icon
 * and name. The list is held by reference, so changes to it appear once the list view asks again.
 */
package com.dordedex.axiom.galaxy.pro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordedex.axiom.galaxy.pro.R;
import com.dordedex.axiom.galaxy.pro.util.ViewFinder;

import java.util.List;

public class DeviceAdapter extends BaseAdapter {

    private List<Device> devices;
    private Context context;

    public DeviceAdapter(List<Device> devices, Context context) {
        this.devices = devices;
        // Only the application context is stored, so the adapter keeps no reference to the calling
        // activity.
        this.context = context.getApplicationContext();
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int i) {
        return devices.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row ids come from each device's own id, not from its position.
        return devices.get(i).getId();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Device device = devices.get(i);

        if(view == null){
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.list_device,viewGroup,false);
        }

        ImageView icon = (ImageView) ViewFinder.find(view,R.id.imageDevice);
        TextView name  = (TextView) ViewFinder.find(view,R.id.tvDeviceName);

        icon.setImageResource(device.getIconResId());
        name.setText(device.getName());

        return view;
    }
}
