/*
 * Tallies coupons for one member: a CouponType, a count, a willInvalidCount, and a selfType code
 * with its string form. Each field is independent, and nothing keeps selfType and selfTypeString
 * consistent or keeps willInvalidCount within count.
 */
package com.bradetec.kingmo.bean;

public class CouponCountType {
	private int memberId;
	/**
	 * couponType is null until set, while the int fields start at 0.
	 */
	private CouponType couponType;
	private int count;
	private int selfType;
	private String selfTypeString;
	private int willInvalidCount;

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

	public int getMemberId() {
		return memberId;
	}

	public void setMemberId(int memberId) {
		this.memberId = memberId;
	}

	public CouponType getCouponType() {
		return couponType;
	}

	public void setCouponType(CouponType couponType) {
		this.couponType = couponType;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getWillInvalidCount() {
		return willInvalidCount;
	}

	public void setWillInvalidCount(int willInvalidCount) {
		this.willInvalidCount = willInvalidCount;
	}
}
