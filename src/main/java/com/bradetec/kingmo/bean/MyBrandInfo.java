/*
 * Collected brand entry for a member: the Brand, when it was collected, the owner id, and a self
 * type given both as a number and as text.
 */
package com.bradetec.kingmo.bean;

public class MyBrandInfo {
	private int id;
	/**
	 * Written separately from selfTypeString, so nothing here keeps the number and its text in
	 * step.
	 */
	private int selfType;
	private String selfTypeString;
	private long collectTime;
	private Brand brand;
	private int memberId;

	public Brand getBrand() {
		return brand;
	}

	public void setBrand(Brand brand) {
		this.brand = brand;
	}

	public long getCollectTime() {
		return collectTime;
	}

	public void setCollectTime(long collectTime) {
		this.collectTime = collectTime;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getMemberId() {
		return memberId;
	}

	public void setMemberId(int memberId) {
		this.memberId = memberId;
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
}
