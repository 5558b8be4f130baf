/*
 * Records one payment made against an order: its id, serial, type, time, status and paid amount,
 * each stored as given.
 */
package com.bradetec.kingmo.bean;

public class PaymentItem {
	private int id;
	private String paymentSn;
	private String paymentType;
	/**
	 * paymentTime is an int, whereas other time values in this package, such as startTime in
	 * ParkCard, are longs.
	 */
	private int paymentTime;
	/**
	 * The field and its accessors are spelled ordreId while the setter parameter is orderId, so
	 * code that refers to it by name must use the ordreId spelling.
	 */
	private int ordreId;
	private int status;
	/**
	 * payedFee is a string, so amounts need parsing before any arithmetic.
	 */
	private String payedFee;

	public void setId(int id) {
		this.id = id;
	}

	public void setPaymentSn(String paymentSn) {
		this.paymentSn = paymentSn;
	}

	public void setPaymentType(String paymentType) {
		this.paymentType = paymentType;
	}

	public void setPaymentTime(int paymentTime) {
		this.paymentTime = paymentTime;
	}

	public void setOrdreId(int orderId) {
		this.ordreId = orderId;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setPayedFee(String payedFee) {
		this.payedFee = payedFee;
	}

	public int getId() {
		return id;
	}

	public String getPaymentSn() {
		return paymentSn;
	}

	public String getPaymentType() {
		return paymentType;
	}

	public int getPaymentTime() {
		return paymentTime;
	}

	public int getOrdreId() {
		return ordreId;
	}

	public int getStatus() {
		return status;
	}

	public String getPayedFee() {
		return payedFee;
	}

}
