/*
 * Opens the in-app map for a restaurant when a view is clicked. It uses the object id and floor id
 * of the restaurant's first shop location, or null for both when it has no locations. Any
 * exception is printed and swallowed, so a failed click does nothing visible.
 */
package com.bradetec.kingmo.adapter.shanghu;

import android.content.Context;
import android.view.View;

import com.bradetec.kingmo.bean.CanTingInfo;
import com.bradetec.kingmo.bean.ShopMapLocationInfo;
import com.bradetec.kingmo.javascript.BrowserJSInterface;

import java.util.List;

public class CantingGoOnClickListener  implements View.OnClickListener{
	CanTingInfo canTingInfo;
	Context context;
	public CantingGoOnClickListener(Context context, CanTingInfo canTingInfo) {
		super();
		this.canTingInfo=canTingInfo;
		this.context=context;
	}

	@Override
	public void onClick(View v) {
		try {
			
			List<ShopMapLocationInfo> locationInfos = canTingInfo.getShopNumbers();
			// Only the first location is used. A null or empty list still opens the map, with a
			// null map id and a null floor id.
			if(locationInfos!=null&&locationInfos.size()>0){
				ShopMapLocationInfo shopMapLocationInfo=locationInfos.get(0);
				String floorId=shopMapLocationInfo.getFloorId();
				String mapSid=shopMapLocationInfo.getObjectId();
				new BrowserJSInterface(context).gotoBradetecMap(mapSid, floorId, false);
			}else{
				new BrowserJSInterface(context).gotoBradetecMap(null, null, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
