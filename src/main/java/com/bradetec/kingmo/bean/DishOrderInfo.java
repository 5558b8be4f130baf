/*
 * Mutable cart line holding dish id, name, count, line total and unit price, all set by callers.
 */
package com.bradetec.kingmo.bean;

import java.text.DecimalFormat;

/**
 * 点餐车里的一行：price 为该行总价，singlePrice 为单价
 */
public class DishOrderInfo {

	private int dishId;
	private String dishName;
	private int count;
	private String price;
	private String singlePrice;

	public int getDishId() {
		return dishId;
	}

	public void setDishId(int dishId) {
		this.dishId = dishId;
	}

	public String getDishName() {
		return dishName;
	}

	public void setDishName(String dishName) {
		this.dishName = dishName;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getSinglePrice() {
		return singlePrice;
	}

	public void setSinglePrice(String singlePrice) {
		this.singlePrice = singlePrice;
	}

	public String getPriceString() {
		// Formats the line total with 0.##, so "25.00" shows "25" and "7.50" shows "7.5"; price
		// must already hold a numeric string, or parseDouble throws.
		DecimalFormat fnum = new DecimalFormat("0.##");
		return fnum.format(Double.parseDouble(price));
	}
}
