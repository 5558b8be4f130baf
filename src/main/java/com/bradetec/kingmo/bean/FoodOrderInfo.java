/*
 * Holds one food order's id, order number, order time as a long, a numeric status and its item
 * list. Only the status has a setter, so it is the one field that can change after the object is
 * filled.
 */
package com.bradetec.kingmo.bean;

import java.io.Serializable;
import java.util.List;

public class FoodOrderInfo implements Serializable {

	private int id;
	private String orderSn;
	private long orderTime;
	private int orderStatus;
	private List<FoodOrderItemInfo> orderDishes;

	public int getId() {
		return id;
	}

	public String getOrderSn() {
		return orderSn;
	}

	public long getOrderTime() {
		return orderTime;
	}

	public int getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(int orderStatus) {
		this.orderStatus = orderStatus;
	}

	public List<FoodOrderItemInfo> getOrderDishes() {
		return orderDishes;
	}
}
