/*
 * Holds one map coordinate as strings; SVGCoverHandler parses x and y as floats and compares z as
 * text with the current floor id.
 */
package com.bradetec.kingmo.map.bean;

import java.io.Serializable;

/**
 * 地图坐标：x、y 为地图上的位置，z 为楼层id
 */
public class CoordinateBean implements Serializable {
	private String x;
	private String y;
	private String z;

	public CoordinateBean(String x, String y, String z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public String getX() {
		return x;
	}

	public String getY() {
		return y;
	}

	public String getZ() {
		return z;
	}
}
