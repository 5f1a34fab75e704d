/*
 * Builds a context menu from activity.contextMenuData each time it opens, using an optional title
 * and an items array whose entries give the captions. Menu item ids are the array positions. An
 * item without a caption is shown as item followed by its index, for example item2.
 */
package com.velvirel.mobile;

import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;

final class JsonContextMenuListener implements View.OnCreateContextMenuListener {
	final BaseActivity activity;
	
	JsonContextMenuListener(BaseActivity activity){
		this.activity = activity;
	}
	
	@Override
	public final void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		menu.clear();
		String title = null;
		JSONArray items;
		JSONObject item;
		try {
			title = (activity.contextMenuData.has("title") ? activity.contextMenuData.getString("title") : null);
			menu.setHeaderTitle(title);
			items = activity.contextMenuData.getJSONArray("items");
			for(int i = 0; i < items.length(); i++){
				item = items.getJSONObject(i);
				String text = "item" + Integer.toString(i);
				if(item.has("caption")){
					text = item.getString("caption");
				}
				if(item.has("itemId")){
					AppUtils.parseItemId(item.getString("itemId"));
				}
				menu.add(Menu.NONE, i, Menu.NONE, text);			
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
