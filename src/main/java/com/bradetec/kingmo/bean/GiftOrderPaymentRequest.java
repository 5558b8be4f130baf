/*
 * One payment entry of a gift order, with a payment type and a value, both held as strings.
 */
package com.bradetec.kingmo.bean;

public class GiftOrderPaymentRequest {
	
	private String paymentType;
	private String paymentValue;
	
	public void setPaymentType(String paymentType){
		this.paymentType = paymentType;
	}
	public void setPaymentValue(String paymentValue){
		this.paymentValue = paymentValue;
	}
	public String getPaymentType(){
		return paymentType;
	}
	/**
	 * Only reader of paymentValue.
	 */
	public String getPaymentValuee(){
		return paymentValue;
	}

}
