/*
 * A goods record with an id, name, icon, description, price and discount price as strings, a
 * discount flag, a price description, a cared flag and its ShopInfo. Apart from the flag, every
 * field is read-only.
 */
package com.bradetec.kingmo.bean;

public class GoodsInfo {

	private int id;
	private String name;
	private String icon;
	private String description;
	private String price;
	private String discountPrice;
	private boolean isDiscount;
	private String priceDescription;
	private boolean isCared;
	private ShopInfo shop;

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

	public String getPriceDescription() {
		return priceDescription;
	}

	public boolean isCared() {
		return isCared;
	}

	/**
	 * Flips the local flag only; nothing here passes the change on to anything else.
	 */
	public void setIsCared(boolean isCared) {
		this.isCared = isCared;
	}

	public ShopInfo getShop() {
		return shop;
	}
}
