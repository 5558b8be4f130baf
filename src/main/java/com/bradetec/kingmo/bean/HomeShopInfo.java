/*
 * Groups one ShopType with a list of OrderShopBean entries, both set and read through plain
 * accessors with no checks.
 */
package com.bradetec.kingmo.bean;

import java.util.List;

public class HomeShopInfo {
	private List<OrderShopBean> shopList;
	private ShopType shopType;

	public List<OrderShopBean> getShopList() {
		return shopList;
	}

	public void setShopList(List<OrderShopBean> shopList) {
		this.shopList = shopList;
	}

	public ShopType getShopType() {
		return shopType;
	}

	public void setShopType(ShopType shopType) {
		this.shopType = shopType;
	}

}
