/*
 * Reports whether the default Bluetooth adapter exists and is switched on; with no adapter the
 * answer is false.
 */
package com.dordedex.axiom.galaxy.pro.bluetooth;

import android.bluetooth.BluetoothAdapter;

public class BluetoothState {
	
	public static boolean isBluetoothEnabled(){
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if(adapter!=null){
			return adapter.isEnabled();
		}else{
			return false;
		}
	}
}
