/*
 * A parking coupon with an integer value, a validity window, the time it was used, flags for used
 * and expired, and its shop.
 */
package com.bradetec.kingmo.bean;

public class CouponParkingInfo {

	private int id;
	private String name;
	private int value;
	private long startDate;
	private long endDate;
	private long usedDate;
	private boolean used;
	private boolean expired;
	private Shop shop;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getValue() {
		return value;
	}

	public long getStartDate() {
		return startDate;
	}

	public long getEndDate() {
		return endDate;
	}

	public long getUsedDate() {
		return usedDate;
	}

	public boolean isUsed() {
		return used;
	}

	public boolean isExpired() {
		return expired;
	}

	public Shop getShop() {
		return shop;
	}
}
