/*
 * A coupon as read from the API, with its price, value and credit cost kept as text, usage
 * condition, validity window, how many have been taken, whether it must be paid for, its type and
 * its shop. Because it is Serializable, its Shop must also be Serializable for serialization to
 * succeed.
 */
package com.bradetec.kingmo.bean;

import java.io.Serializable;

public class CouponInfo implements Serializable {

	private int id;
	private String name;
	private String icon;
	private String price;
	private String value;
	private String useCredit;
	private String useCondition;
	private String description;
	private long startDate;
	private long endDate;
	private int getCount;
	private boolean needPay;
	private CouponType couponType;
	private Shop shop;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}

	public String getPrice() {
		return price;
	}

	public String getValue() {
		return value;
	}

	public String getUseCredit() {
		return useCredit;
	}

	public String getUseCondition() {
		return useCondition;
	}

	public String getDescription() {
		return description;
	}

	public long getStartDate() {
		return startDate;
	}

	public long getEndDate() {
		return endDate;
	}

	public int getGetCount() {
		return getCount;
	}

	public boolean isNeedPay() {
		return needPay;
	}

	public CouponType getCouponType() {
		return couponType;
	}

	public Shop getShop() {
		return shop;
	}
}
