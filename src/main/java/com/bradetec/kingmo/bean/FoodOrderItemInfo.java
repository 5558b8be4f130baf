/*
 * Groups the dishes ordered from one booth under that booth's name. It is Serializable, so any
 * non-null FoodInfo elements must also be serializable for the object to serialize.
 */
package com.bradetec.kingmo.bean;

import java.io.Serializable;
import java.util.List;

public class FoodOrderItemInfo implements Serializable {

	/**餐厅名*/
	private String boothName;
	/**点餐项*/
	private List<FoodInfo> dishItems;

	public List<FoodInfo> getDishItems() {
		return dishItems;
	}

	public void setDishItems(List<FoodInfo> dishItems) {
		this.dishItems = dishItems;
	}

	public String getBoothName() {
		return boothName;
	}

	public void setBoothName(String boothName) {
		this.boothName = boothName;
	}

}
