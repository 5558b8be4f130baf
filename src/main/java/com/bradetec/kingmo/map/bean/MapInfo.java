/*
 * Read-only holder of one floor's id, map file URL and version number.
 */
package com.bradetec.kingmo.map.bean;

/**
 * 服务器上一层地图文件的信息
 */
public class MapInfo {
	private int floorId;
	private String mapUrl;
	private int version;

	public int getFloorId() {
		return floorId;
	}

	public String getMapUrl() {
		return mapUrl;
	}

	public int getVersion() {
		return version;
	}
}
