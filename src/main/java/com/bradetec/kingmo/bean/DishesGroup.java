/*
 * Groups dishes under one type name so a menu can be split by category.
 */
package com.bradetec.kingmo.bean;

import java.util.List;

public class DishesGroup {

	private String typeName;
	private List<DishInfo> dishInfoList;

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public List<DishInfo> getDishInfoList() {
		return dishInfoList;
	}

	public void setDishInfoList(List<DishInfo> dishInfoList) {
		this.dishInfoList = dishInfoList;
	}
}
