/*
 * Describes a coupon type by id, name, icon and an infoType string, plus a selfType code with its
 * text form selfTypeString. It is Serializable, so it can be passed whole where Java serialization
 * applies. Every field is a plain get/set pair without checks.
 */
package com.bradetec.kingmo.bean;

import java.io.Serializable;

public class CouponTypeInfo implements Serializable {

	private int id;
	private String name;
	private int selfType;
	private String selfTypeString;
	private String icon;
	private String infoType;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getSelfType() {
		return selfType;
	}

	public void setSelfType(int selfType) {
		this.selfType = selfType;
	}

	public String getSelfTypeString() {
		return selfTypeString;
	}

	public void setSelfTypeString(String selfTypeString) {
		this.selfTypeString = selfTypeString;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getInfoType() {
		return infoType;
	}

	public void setInfoType(String infoType) {
		this.infoType = infoType;
	}

}
