/*
 * Receives the result of a location lookup; LocationHelper passes null when the lookup fails.
 */
package com.bradetec.kingmo.map.callback;

import com.bradetec.kingmo.map.bean.CoordinateBean;

public interface LocationCallback {
	void locationEnd(CoordinateBean bean);
}
