/*
 * Callback through which a listener is handed the floor data object that was chosen.
 */
package com.bradetec.kingmo.map.callback;

import com.bradetec.kingmo.map.bean.MapDataInfo;

public interface FloorSelectCallback {
	void select(MapDataInfo floor);
}
