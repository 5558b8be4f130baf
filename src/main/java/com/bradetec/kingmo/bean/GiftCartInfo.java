/*
 * Identifies a gift cart by a numeric id, a cartKey string and a member id, all plain fields set
 * through setters.
 */
package com.bradetec.kingmo.bean;

public class GiftCartInfo {

	private int id;
	private String cartKey;
	private int memberId;

	public void setId(int id) {
		this.id = id;
	}

	public void setCartKey(String cartKey) {
		this.cartKey = cartKey;
	}

	public void setMemberId(int memberId) {
		this.memberId = memberId;
	}

	public int getId() {
		return id;
	}

	public String getCartKey() {
		return cartKey;
	}

	public int getMemberId() {
		return memberId;
	}

}
