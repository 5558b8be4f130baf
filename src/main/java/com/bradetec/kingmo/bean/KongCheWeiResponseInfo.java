/*
 * Wraps a list of KongCheWeiInfo under areas; the list stays null if it is never filled.
 */
package com.bradetec.kingmo.bean;

import java.util.List;

public class KongCheWeiResponseInfo {

	private List<KongCheWeiInfo> areas;

	public List<KongCheWeiInfo> getAreas() {
		return areas;
	}
}
