/*
 * Wraps a list of CouponParkingInfo items. The list is kept by reference and is null until
 * setItems is called.
 */
package com.bradetec.kingmo.bean;

import java.util.List;

public class CouponParking {

	private List<CouponParkingInfo> items;

	public List<CouponParkingInfo> getItems() {
		return items;
	}

	public void setItems(List<CouponParkingInfo> items) {
		this.items = items;
	}

}
