/*
 * An advertisement with id, name, image, link URL and an end time; image and end time are the only
 * fields with setters, so callers can replace them after parsing.
 */
package com.bradetec.kingmo.bean;

public class AdCommon {

	private int id;
	private String name;
	private String image;
	private String url;
	private long endActiveTime;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getUrl() {
		return url;
	}

	public long getEndActiveTime() {
		return endActiveTime;
	}

	public void setEndActiveTime(long endActiveTime) {
		this.endActiveTime = endActiveTime;
	}
}
