/*
 * Callback through which a listener is handed the map building that was picked.
 */
package com.bradetec.kingmo.map.callback;

import com.bradetec.kingmo.map.bean.MapBuilding;

public interface BuildingSelectCallback {
	void select(MapBuilding building);
}
