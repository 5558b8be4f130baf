/*
 * A gift entry with an id, name, icon, description, credit cost and pick-up method as text, a
 * minimum exchange count, and a numeric status with its display text. Only the icon can be
 * replaced after the object is filled.
 */
package com.bradetec.kingmo.bean;

import java.io.Serializable;

public class Gift implements Serializable {

	private int id;
	private String name;
	private String icon;
	private String description;
	private String useCredit;
	private String pickMethod;
	private int minExchangeNum;
	private int status;
	private String statusText;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}

	/**
	 * The only mutator. It replaces the icon string in place, and every later getIcon call on this
	 * instance returns the new value.
	 */
	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getDescription() {
		return description;
	}

	public String getUseCredit() {
		return useCredit;
	}

	public String getPickMethod() {
		return pickMethod;
	}

	public int getMinExchangeNum() {
		return minExchangeNum;
	}

	public int getStatus() {
		return status;
	}

	public String getStatusText() {
		return statusText;
	}
}
