/*
 * Click listener that opens the map for one shop, aimed at the floor and map object of the shop's
 * first location entry, or with no target when the shop has no location entries. Any exception,
 * such as one from a null shop, is printed and swallowed, so the click then has no further effect.
 */
package com.bradetec.kingmo.adapter.shanghu;

import android.content.Context;
import android.view.View;

import com.bradetec.kingmo.bean.Shop;
import com.bradetec.kingmo.bean.ShopMapLocationInfo;
import com.bradetec.kingmo.javascript.BrowserJSInterface;

import java.util.List;

/**
 * 点击去图商户点击时
 * 
 * **/
public class ShopGoOnclickListener implements View.OnClickListener {

	Shop shop;
	Context context;
	public ShopGoOnclickListener(Context context,Shop shop) {
		this.shop = shop;
		this.context = context;
	}
	@Override
	public void onClick(View v) {
		try {
			List<ShopMapLocationInfo> locationInfos = shop.getShopNumbers();
			if (locationInfos != null && locationInfos.size() > 0 ) {
				//取第一个店铺编号的位置
				ShopMapLocationInfo shopMapLocationInfo = locationInfos.get(0);
				String floorId = shopMapLocationInfo.getFloorId();
				String mapSid = shopMapLocationInfo.getObjectId();
				
				new BrowserJSInterface(this.context).gotoBradetecMap(floorId, mapSid,false);
			} else {
				new BrowserJSInterface(this.context).gotoBradetecMap(null, null,false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

}
