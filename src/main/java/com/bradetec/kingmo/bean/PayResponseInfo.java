/*
 * Holds the state of one order after a payment: identifiers, numeric payment and order status
 * codes, fee and value totals kept as strings, a continue flag and the list of payment items.
 * Every accessor stores or returns its value unchanged.
 */
package com.bradetec.kingmo.bean;

import java.util.List;

public class PayResponseInfo {

	private int orderId;
	private String orderSn;
	private int paymentStatus;
	private int orderStatus;
	/**
	 * totalFee and totalValue are strings, so any arithmetic on them needs parsing by the caller.
	 */
	private String totalFee;
	private String totalValue;
	private boolean continuePay;
	private String orderDescription;
	private List<PaymentItem> paymentItems;

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public void setOrderSn(String orderSn) {
		this.orderSn = orderSn;
	}

	public void setPaymentStatus(int paymentStatus) {
		this.paymentStatus = paymentStatus;
	}

	public void setOrderStatus(int orderStatus) {
		this.orderStatus = orderStatus;
	}

	public void setTotalFee(String totalFee) {
		this.totalFee = totalFee;
	}

	public void setTotalValue(String totalValue) {
		this.totalValue = totalValue;
	}

	public void setContinuePay(boolean continuePay) {
		this.continuePay = continuePay;
	}

	public int getOrderId() {
		return this.orderId;
	}

	public String getOrderSn() {
		return orderSn;
	}

	public int getPaymentStatus() {
		return paymentStatus;
	}

	public int getOrderStatus() {
		return orderStatus;
	}

	public String getTotalFee() {
		return totalFee;
	}

	public String getTotalValue() {
		return totalValue;
	}

	/**
	 * This boolean getter uses the get prefix rather than is.
	 */
	public boolean getContinuePay() {
		return continuePay;
	}

	public List<PaymentItem> getPaymentItems() {
		return paymentItems;
	}

	public void setPaymentItems(List<PaymentItem> PaymentItems) {
		this.paymentItems = PaymentItems;
	}

	/**
	 * The description accessors read and write the orderDescription field, so their names differ
	 * from the field name.
	 */
	public String getDescription() {
		return orderDescription;
	}

	public void setDescription(String description) {
		this.orderDescription = description;
	}

}
