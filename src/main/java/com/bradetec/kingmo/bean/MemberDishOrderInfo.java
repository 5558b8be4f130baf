/*
 * Dish order a member placed at a restaurant, with its price, times, a numeric status, order
 * number, remark and dish items. getStatusString and checkCanDelete both read the same 1 to 5
 * status codes.
 */
package com.bradetec.kingmo.bean;

import java.io.Serializable;
import java.util.List;

public class MemberDishOrderInfo implements Serializable {

	private int id;

	private String totalPrice;

	private int sponsorMemberId;

	private long orderTime;

	private long expectedReachTime;

	private int status;

	private Restaurant restaurant;

	private String orderSn;

	private String remark;

	private List<MemberDishesItem> dishesItems;
 
	/**
	 * Codes 3 (abandoned) and 5 (finished), as labelled in getStatusString. Codes 1, 2 and 4 have
	 * no constant.
	 */
	public final static int STATUS_DELETE = 3;
	public final static int STATUS_FINISH = 5;

	/**
	 * Maps 1 to draft, 2 to submitted, 3 to abandoned, 4 to expired because the diner did not
	 * arrive as planned, and 5 to finished. Any other value, such as 0, gets the draft label.
	 */
	public String getStatusString() {
		String ret;
		switch (status) {
		case 1:
			ret = "草稿状态";
			break;
		case 2:
			ret = "菜单已提交";
			break;
		case 3:
			ret = "菜单被放弃";
			break;
		case 4:
			ret = "未如期到达，菜单过期";
			break;
		case 5:
			ret = "菜单完成";
			break;
		default:
			ret = "草稿状态";
			break;
		}
		return ret;
	}

	// only draft and submitted orders can be deleted
	public boolean checkCanDelete() {
		// Any status below 3 passes, so 1 and 2 return true and 3 to 5 return false. An unset
		// status of 0 also returns true.
		return status < STATUS_DELETE;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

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

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Restaurant getRestaurant() {
		return restaurant;
	}

	public void setRestaurant(Restaurant restaurant) {
		this.restaurant = restaurant;
	}

	public String getOrderSn() {
		return orderSn;
	}

	public void setOrderSn(String orderSn) {
		this.orderSn = orderSn;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public List<MemberDishesItem> getDishesItems() {
		return dishesItems;
	}

	public void setDishesItems(List<MemberDishesItem> dishesItems) {
		this.dishesItems = dishesItems;
	}

}
