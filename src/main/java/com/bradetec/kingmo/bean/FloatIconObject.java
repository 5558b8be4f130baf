/*
 * Read-only description of a floating icon: image path, width and height, and a URL type and param
 * pair.
 */
package com.bradetec.kingmo.bean;

public class FloatIconObject {

	private String icon;
	private int iconWidth;
	private int iconHeight;
	private String urlType;
	private String urlParam;

	public String getIcon() {
		return icon;
	}

	public int getIconWidth() {
		return iconWidth;
	}

	public int getIconHeight() {
		return iconHeight;
	}

	public String getUrlType() {
		return urlType;
	}

	public String getUrlParam() {
		return urlParam;
	}
}
