/*
 * A shop subject with id, name, icon and a separate head image path.
 */
package com.bradetec.kingmo.bean;

public class EshopSubject {

	private int id;
	private String name;
	private String icon;
	private String headImage;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}

	public String getHeadImage() {
		return headImage;
	}
}
