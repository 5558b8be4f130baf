/*
 * One cart line: its id, an adjustable count and the SKU it refers to.
 */
package com.bradetec.kingmo.bean;

public class EshopCartItemInfo {

	private int id;
	private int count;
	private EshopSKU sku;

	public int getId() {
		return id;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public EshopSKU getSku() {
		return sku;
	}
}
