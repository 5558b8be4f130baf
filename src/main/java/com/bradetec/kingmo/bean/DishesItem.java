/*
 * Write-only order line naming a dish id, a count, price text and an edit flag string, with no
 * getters.
 */
package com.bradetec.kingmo.bean;

public class DishesItem {

	private int dishesId;
	private int count;
	private String price;
	private String editFlag;

	public void setDishesId(int dishesId) {
		this.dishesId = dishesId;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setEditFlag(String editFlag) {
		this.editFlag = editFlag;
	}
}
