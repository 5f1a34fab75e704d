/*
 * Builds the context menu of discovered Bluetooth devices from activity.bluetoothDevices,
 * rebuilding it each time the menu opens. The header shows title, or emptyTitle when no devices
 * were found.
 */
package com.velvirel.mobile;

import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;

final class DeviceListContextMenuListener implements View.OnCreateContextMenuListener {
	final BaseActivity activity;
	
	private final String title;
	private final String emptyTitle;
	
	DeviceListContextMenuListener(BaseActivity activity, String title, String emptyTitle){
		this.activity = activity;
		this.title = title;
		this.emptyTitle = emptyTitle;
	}
	
	@Override
	public final void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		menu.clear();
		menu.setHeaderTitle(title);
		if(activity.bluetoothDevices.size() == 0){
			menu.setHeaderTitle(emptyTitle);
		}
		else{
			for(int i = 0; i < activity.bluetoothDevices.size(); i++){
				// Each item id is the list index i, so a selected id maps back to
				// bluetoothDevices.get(id).
				menu.add(Menu.FIRST, i, Menu.NONE, activity.bluetoothDevices.get(i).getName() );
			}
		}
	}
}
