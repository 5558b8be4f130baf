/*
 * One home-screen icon: an image string plus a URL type and a parameter string, read only through
 * getters.
 */
package com.bradetec.kingmo.bean;

public class HomeIconObject {

	private String icon;
	private String urlType;
	private String urlParam;

	public String getIcon() {
		return icon;
	}

	public String getUrlType() {
		return urlType;
	}

	public String getUrlParam() {
		return urlParam;
	}
}
