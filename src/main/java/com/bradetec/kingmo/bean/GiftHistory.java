/*
 * Read-only record of one gift entry for a member: the Gift, a name, a self type, wealth used, an
 * exchange mode and a time value.
 */
package com.bradetec.kingmo.bean;

public class GiftHistory {
	/**
	 * Starts as "" and selfType as 0, and no method here assigns any field.
	 */
	private String name = "";
	private int selfType = 0;
	private String selfTypeString;
	private int useWealth;
	private String exchageMode;
	private long getTime;
	private int memberId;
	private Gift gift;

	public String getName() {
		return name;
	}

	public int getSelfType() {
		return selfType;
	}

	public String getSelfTypeString() {
		return selfTypeString;
	}

	public int getUseWealth() {
		return useWealth;
	}

	public String getExchageMode() {
		return exchageMode;
	}

	public long getGetTime() {
		return getTime;
	}

	public int getMemberId() {
		return memberId;
	}

	public Gift getGift() {
		return gift;
	}

}
