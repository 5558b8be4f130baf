/*
 * Dish record whose two helpers pick the effective price and format it for display.
 */
package com.bradetec.kingmo.bean;

import java.text.DecimalFormat;

/**
 * 菜品。打折时按 discountPrice 计价，否则按 price 计价。
 */
public class DishInfo {

	private int id;
	private String name;
	private String icon;
	private String description;
	private String price;
	private String discountPrice;
	private boolean isDiscount;
	private Type type;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}

	public String getDescription() {
		return description;
	}

	public String getPrice() {
		return price;
	}

	public String getDiscountPrice() {
		return discountPrice;
	}

	public boolean isDiscount() {
		return isDiscount;
	}

	public Type getType() {
		return type;
	}

	public String getRealPrice() {
		// Falls back to price unless the dish is discounted and has a discount price; for example,
		// isDiscount true with discountPrice null yields price.
		if (isDiscount && discountPrice != null) {
			return discountPrice;
		}
		return price;
	}

	public String getRealPriceString() {
		String realPrice = getRealPrice();
		if (realPrice == null) {
			return "";
		}
		// The pattern 0.## drops trailing zeros and keeps at most two decimals, so "12.50" shows
		// "12.5" and "12.00" shows "12"; non-numeric text makes parseDouble throw.
		DecimalFormat fnum = new DecimalFormat("0.##");
		return fnum.format(Double.parseDouble(realPrice));
	}
}
