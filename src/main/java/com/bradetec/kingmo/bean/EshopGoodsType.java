/*
 * A goods category with id, name and icon path.
 */
package com.bradetec.kingmo.bean;

public class EshopGoodsType {

	private int id;
	private String name;
	private String icon;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}
}
