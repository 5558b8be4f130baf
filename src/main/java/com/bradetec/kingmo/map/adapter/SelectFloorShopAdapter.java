/*
 * Gives the floor picker its shop-floor list by passing the shop map type to
 * SelectFloorAllAdapter, which does all the list work.
 */
package com.bradetec.kingmo.map.adapter;

import android.app.Activity;

import com.bradetec.kingmo.map.helper.MapDataHelper;

/**
 * 选择楼层弹窗的列表：商场楼层。行号即 MapDataHelper.getMapList(1) 中的位置
 */
public class SelectFloorShopAdapter extends SelectFloorAllAdapter {

	public SelectFloorShopAdapter(Activity context) {
		super(context, MapDataHelper.MAP_TYPE_SHOP);
	}
}
