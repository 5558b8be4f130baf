/*
 * Opens the map for a restaurant when a row's go-to-shop area is clicked. It passes the floor and
 * object ids of the restaurant's first map location, or nulls when it has none; any exception is
 * caught and printed.
 */
package com.bradetec.kingmo.adapter.canting;

import android.content.Context;
import android.view.View;

import com.bradetec.kingmo.bean.Restaurant;
import com.bradetec.kingmo.bean.ShopMapLocationInfo;
import com.bradetec.kingmo.javascript.BrowserJSInterface;

import java.util.List;

public class CantingGoOnclickListener implements View.OnClickListener {

	Context context;
	Restaurant shop;
	
	public CantingGoOnclickListener(Context context, Restaurant shop) {
		this.shop = shop;
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		try {
			List<ShopMapLocationInfo> locationInfos = shop.getRestaurantNumbers();
			// Only the first entry is used; later entries are ignored.
			if (locationInfos != null && locationInfos.size() > 0) {
				ShopMapLocationInfo shopMapLocationInfo = locationInfos.get(0);
				String floorId = shopMapLocationInfo.getFloorId();
				String mapSid = shopMapLocationInfo.getObjectId();
				new BrowserJSInterface(context).gotoBradetecMap(floorId, mapSid, false);
			} else{
				new BrowserJSInterface(context).gotoBradetecMap(null, null,false);				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
