/*
 * A member's delivery address with contact name, phone and address text; phone and member id can
 * be set but not read back here.
 */
package com.bradetec.kingmo.bean;

public class AddressInfo {

	private int id;
	private int memberId;
	private String contract;
	private String phone;
	private String address;

	public int getId() {
		return id;
	}

	public void setMemberId(int memberId) {
		this.memberId = memberId;
	}

	public String getContract() {
		return contract;
	}

	public void setContract(String contract) {
		this.contract = contract;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
