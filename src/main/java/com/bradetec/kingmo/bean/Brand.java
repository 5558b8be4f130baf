/*
 * A brand identified by id with a display name.
 */
package com.bradetec.kingmo.bean;

public class Brand {

	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
