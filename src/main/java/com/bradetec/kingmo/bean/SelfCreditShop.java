/*
 * Describes one shop with its id, name, icon and an integer wealth value. It is Serializable, so
 * instances can be passed as serialized objects.
 */
package com.bradetec.kingmo.bean;

import java.io.Serializable;

public class SelfCreditShop implements Serializable {

	private int mshopId;
	private String mshopName;
	private int wealth;
	private String shopIcon;

	public int getMshopId() {
		return mshopId;
	}

	public void setMshopId(int mshopId) {
		this.mshopId = mshopId;
	}

	public String getMshopName() {
		return mshopName;
	}

	public void setMshopName(String mshopName) {
		this.mshopName = mshopName;
	}

	public int getWealth() {
		return wealth;
	}

	public void setWealth(int wealth) {
		this.wealth = wealth;
	}

	/**
	 * Returns the shop name, so any list or picker that calls toString shows it. A null name
	 * becomes an empty string rather than the text "null".
	 */
	@Override
	public String toString() {
		return mshopName != null ? mshopName : "";
	}

	public String getShopIcon() {
		return shopIcon;
	}

	public void setShopIcon(String shopIcon) {
		this.shopIcon = shopIcon;
	}

}
