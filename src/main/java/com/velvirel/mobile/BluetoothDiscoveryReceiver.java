/*
 * Collects devices found during Bluetooth discovery into activity.bluetoothDevices as name and
 * address pairs, skipping devices that are already bonded. DeviceListContextMenuListener turns
 * that list into menu items whose ids are list positions. The discovery-finished broadcast is
 * received but changes nothing.
 */
package com.velvirel.mobile;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velvirel.exts.StringPair;

final class BluetoothDiscoveryReceiver extends BroadcastReceiver {
	final BaseActivity activity;
	
	BluetoothDiscoveryReceiver(BaseActivity activity){
		this.activity = activity;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            // Get the BluetoothDevice object from the Intent
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                // Entries are appended without a duplicate check, so a device reported twice is
                // listed twice.
                activity.bluetoothDevices.add(new StringPair(device.getName(), device.getAddress()));
            }
        }
		else if(BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)){
		}
	}
}
