/*
 * Ties one coupon definition to a user's own copy of it: its id, serial, validity dates, expired
 * and used flags, a refund record id and a status code. It is Serializable, so the nested coupon
 * must be serializable too when an instance is serialized.
 */
package com.bradetec.kingmo.bean;

import java.io.Serializable;

public class UserCoupon implements Serializable {
	/**
	 * Status codes run from -1 to 3 for the status field. status defaults to 0, which equals
	 * COUPON_STATUS_NORMAL, and nothing here rejects values outside these constants.
	 */
	public static final int COUPON_STATUS_INVALID = -1;
	public static final int COUPON_STATUS_NORMAL = 0;
	public static final int COUPON_STATUS_REFUND_APPLYING = 1;
	public static final int COUPON_STATUS_REFUND_SUCCESS = 2;
	public static final int COUPON_STATUS_REFUND_FAILED = 3;

	private ListItemCoupon coupon;
	private int id;
	private boolean isExpired;
	private boolean isUsed;
	private int refundRecordId;
	private String couponSn;
	private int status;

	public long getStartDate() {
		return startDate;
	}

	public void setStartDate(long startDate) {
		this.startDate = startDate;
	}

	public long getEndDate() {
		return endDate;
	}

	public void setEndDate(long endDate) {
		this.endDate = endDate;
	}

	/**
	 * startDate and endDate are longs with no unit or order enforced, so an end before the start
	 * is accepted. isExpired is stored separately and is not computed from endDate.
	 */
	private long startDate;
	private long endDate;

	public String getCouponSn() {
		return couponSn;
	}

	public void setCouponSn(String couponSn) {
		this.couponSn = couponSn;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * setExpired and setIsExpired both write isExpired, and setUsed and setIsUsed both write
	 * isUsed, so either name sets the same field.
	 */
	public void setExpired(boolean isExpired) {
		this.isExpired = isExpired;
	}

	public void setUsed(boolean isUsed) {
		this.isUsed = isUsed;
	}

	public ListItemCoupon getCoupon() {
		return coupon;
	}

	public void setCoupon(ListItemCoupon coupon) {
		this.coupon = coupon;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public boolean getIsExpired() {
		return isExpired;
	}

	public void setIsExpired(boolean isExpired) {
		this.isExpired = isExpired;
	}

	public boolean getIsUsed() {
		return isUsed;
	}

	public void setIsUsed(boolean isUsed) {
		this.isUsed = isUsed;
	}

	public int getRefundRecordId() {
		return refundRecordId;
	}

	public void setRefundRecordId(int refundRecordId) {
		this.refundRecordId = refundRecordId;
	}

}
