/*
 * Write-only pair of a string id and a name.
 */
package com.bradetec.kingmo.bean;

public class CardItemInfo {

	private String id;
	private String name;

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}
}
