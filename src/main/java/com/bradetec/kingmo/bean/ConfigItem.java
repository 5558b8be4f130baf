/*
 * A configuration option with a string id and a display name.
 */
package com.bradetec.kingmo.bean;

public class ConfigItem {

	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
