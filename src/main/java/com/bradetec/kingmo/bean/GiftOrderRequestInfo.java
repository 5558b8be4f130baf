/*
 * Request body for placing a gift order. Its fields mirror the JSON shape in the field comment:
 * member, mall, address, pick method, the cart item ids to order and a list of payment entries.
 * Plain setters fill it and getters read it back, with no validation.
 */
package com.bradetec.kingmo.bean;

import java.util.List;

public class GiftOrderRequestInfo {
	/**
	 * { "clientSource": "", "description": "", "mallId": 0, "memberId": "", "cartItemIds": [
	 * 0 ], "addressId": 0, "pickMethod": "", "orderPayments": [ { "paymentType": "", "paymentValue": "" } ] }
	 */
	private int addressId;

	/**
	 * Held as a String, unlike the int ids around it, matching the "" in the sample body.
	 */
	private String memberId;

	private String description;

	private int mallId;

	private String clientSource;

	private String pickMethod;

	private List<Integer> cartItemIds;

	private List<GiftOrderPaymentRequest> orderPayments;

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setMallId(int mallId) {
		this.mallId = mallId;
	}

	public void setClientSource(String clientSource) {
		this.clientSource = clientSource;
	}

	/**
	 * Keeps the caller's list reference itself rather than a copy, so later changes to that list
	 * show through getCartItemIds. The same holds for setOrderPayments.
	 */
	public void setCartItemIds(List<Integer> cartItemIds) {
		this.cartItemIds = cartItemIds;
	}

	public String getMemberId() {
		return memberId;
	}

	public String getDescription() {
		return description;
	}

	public int getMallId() {
		return mallId;
	}

	public String getClientSource() {
		return clientSource;
	}

	public List<Integer> getCartItemIds() {
		return cartItemIds;
	}

	public List<GiftOrderPaymentRequest> getOrderPayments() {
		return orderPayments;
	}

	public void setOrderPayments(List<GiftOrderPaymentRequest> orderPayments) {
		this.orderPayments = orderPayments;
	}

	public int getAddressId() {
		return addressId;
	}

	public void setAddressId(int addressId) {
		this.addressId = addressId;
	}

	public String getPickMethod() {
		return pickMethod;
	}

	public void setPickMethod(String pickMethod) {
		this.pickMethod = pickMethod;
	}

}
