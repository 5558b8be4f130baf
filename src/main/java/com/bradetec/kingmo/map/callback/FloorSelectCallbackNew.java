/*
 * Floor-selection callback that passes the chosen floor together with its matching floor data
 * object.
 */
package com.bradetec.kingmo.map.callback;

import com.bradetec.kingmo.map.bean.MapDataInfo;
import com.bradetec.kingmo.map.bean.MapFloor;

public interface FloorSelectCallbackNew {

	/**
	 * 选中楼层
	 * @param currentDataInfo 当前楼层对应的楼层对象
	 */
	void select(MapFloor floor, MapDataInfo currentDataInfo);
}
