/*
 * Gives the floor picker its parking-floor list by passing the parking map type to
 * SelectFloorAllAdapter, which does all the list work.
 */
package com.bradetec.kingmo.map.adapter;

import android.app.Activity;

import com.bradetec.kingmo.map.helper.MapDataHelper;

/**
 * 选择楼层弹窗的列表：停车场楼层。行号即 MapDataHelper.getMapList(2) 中的位置
 */
public class SelectFloorParkingAdapter extends SelectFloorAllAdapter {

	public SelectFloorParkingAdapter(Activity context) {
		super(context, MapDataHelper.MAP_TYPE_PARKING);
	}
}
