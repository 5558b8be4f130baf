/*
 * Immutable filter option built from min, max and name; maxValue is stored but has no getter.
 */
package com.bradetec.kingmo.bean;

/**
 * 筛选条件：minValue 为提交给接口的值，name 为显示的文字
 */
public class FilterItemInfo {

	private String minValue;
	private String maxValue;
	private String name;

	public FilterItemInfo(String minValue, String maxValue, String name) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.name = name;
	}

	public String getMinValue() {
		return minValue;
	}

	public String getName() {
		return name;
	}
}
