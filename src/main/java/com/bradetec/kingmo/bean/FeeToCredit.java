/*
 * Wraps a single FeeCredit item, null until setItem is called.
 */
package com.bradetec.kingmo.bean;

public class FeeToCredit {
	private FeeCredit item;

	public FeeCredit getItem() {
		return item;
	}

	public void setItem(FeeCredit item) {
		this.item = item;
	}

}
