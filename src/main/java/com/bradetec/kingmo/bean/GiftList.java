/*
 * Mutable holder for one gift a member holds: the Gift itself, the owner id, a start and an end
 * time held as long values, and a used flag. Each field is read and written through plain
 * accessors.
 */
package com.bradetec.kingmo.bean;

public class GiftList {
	private int id;
	private long endDate;
	private int memberId;
	private Gift gift;
	/**
	 * Defaults to false until setUsed(true) is called.
	 */
	private boolean used;
	private long startDate;
	/**
	 * Kept alongside selfTypeString, but the setters write each one separately, so nothing here
	 * keeps the number and its text in step.
	 */
	private int selfType;
	private String selfTypeString;

	public long getEndDate() {
		return endDate;
	}

	public void setEndDate(long endDate) {
		this.endDate = endDate;
	}

	public Gift getGift() {
		return gift;
	}

	public void setGift(Gift gift) {
		this.gift = gift;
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

	public long getStartDate() {
		return startDate;
	}

	public void setStartDate(long startDate) {
		this.startDate = startDate;
	}

	public boolean isUsed() {
		return used;
	}

	public void setUsed(boolean used) {
		this.used = used;
	}
}
