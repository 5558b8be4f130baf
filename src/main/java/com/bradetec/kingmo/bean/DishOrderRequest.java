/*
 * Request body for a dish order at one restaurant, carrying the dishes, a remark, expected arrival
 * and order times, the sponsoring member and a total price. Per its inline note, commitNow chooses
 * whether the reply holds the full order or only the unconfirmed part.
 */
package com.bradetec.kingmo.bean;

import java.util.List;

public class DishOrderRequest {

	private boolean commitNow; // 返回订单类型: true:返回完整订单数据， false: 返回部分未确认的数据
	/**
	 * This field is package-private rather than private, so classes in this package can touch the
	 * list directly without going through the accessors.
	 */
	List<DishesItem> dishesItems;
	private int restaurantId; // 餐厅 ID
	private String remark;
	/**
	 * Both times are longs with no unit given here, and the class does not check how
	 * expectedReachTime relates to orderTime.
	 */
	private long expectedReachTime; // 预计达到时间
	private long orderTime; // 预定时间
	private int sponsorMemberId; // 发起人 ID
	/**订单总金额*/
	private String totalPrice;

	/**
	 * Kept as a String, so nothing here parses, rounds or adds it up; callers must convert it
	 * themselves.
	 */
	public String getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}

	public int getSponsorMemberId() {
		return sponsorMemberId;
	}

	public void setSponsorMemberId(int sponsorMemberId) {
		this.sponsorMemberId = sponsorMemberId;
	}

	public long getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(long orderTime) {
		this.orderTime = orderTime;
	}

	public long getExpectedReachTime() {
		return expectedReachTime;
	}

	public void setExpectedReachTime(long expectedReachTime) {
		this.expectedReachTime = expectedReachTime;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getRestaurantId() {
		return restaurantId;
	}

	public void setRestaurantId(int restaurantId) {
		this.restaurantId = restaurantId;
	}

	public boolean isCommitNow() {
		return commitNow;
	}

	public void setCommitNow(boolean commitNow) {
		this.commitNow = commitNow;
	}

	public List<DishesItem> getDishesItems() {
		return dishesItems;
	}

	public void setDishesItems(List<DishesItem> dishesItems) {
		this.dishesItems = dishesItems;
	}

}
