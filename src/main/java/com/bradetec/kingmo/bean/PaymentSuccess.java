/*
 * Wraps a single PaymentBean as item, which stays null until setItem is called.
 */
package com.bradetec.kingmo.bean;

public class PaymentSuccess {
	private PaymentBean item;

	public PaymentBean getItem() {
		return item;
	}

	public void setItem(PaymentBean item) {
		this.item = item;
	}

}
