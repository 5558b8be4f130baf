/*
 * A goods listing with an id, name, icon, a price and discount price as strings, a discount flag,
 * a price description and a flag saying whether to use that text, a count and the owning Shop.
 * Only the icon can be replaced after the object is filled, and every other field is read through
 * a getter.
 */
package com.bradetec.kingmo.bean;

import java.io.Serializable;

public class Goods implements Serializable {

	private int id;
	private String name;
	private String icon;
	private String price;
	private String discountPrice;
	private boolean isDiscount;
	private String priceDescription;
	private boolean usePriceDescriptionText;
	private int getNumber;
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

	public void setIcon(String icon) {
		this.icon = icon;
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

	public boolean isUsePriceDescriptionText() {
		return usePriceDescriptionText;
	}

	public int getGetNumber() {
		return getNumber;
	}

	public Shop getShop() {
		return shop;
	}
}
