/*
 * A resource URL paired with the time it was last updated.
 */
package com.bradetec.kingmo.bean;

public class ArcatchResource {

	private String resourceUrl;
	private long updateTime;

	public String getResourceUrl() {
		return resourceUrl;
	}

	public long getUpdateTime() {
		return updateTime;
	}
}
