/*
 * Wraps a list of ListItemFood items, held by reference and null until set.
 */
package com.bradetec.kingmo.bean;

import java.util.List;

public class FoodList {
	private List<ListItemFood> items;

	public List<ListItemFood> getItems() {
		return items;
	}

	public void setItems(List<ListItemFood> items) {
		this.items = items;
	}

}
