/*
 * Booking request for a KTV box. It names the member, the contact phone, the box and session type
 * ids, the booked date, the arrival time and the unit price, each written and read through plain
 * accessors.
 */
package com.bradetec.kingmo.bean;

public class KtvBookRequest {
	private int memberId;
	private String phone;
	private int boxTypeId;
	private int sessionTypeId;
	/**
	 * Both times and the price are kept as strings, so this class does no format checking or
	 * arithmetic on them.
	 */
	private String reachTime;
	private String bookedDate;
	private String unitPrice;
	
	public int getMemberId() {
		return memberId;
	}
	public void setMemberId(int memberId) {
		this.memberId = memberId;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public int getBoxTypeId() {
		return boxTypeId;
	}
	public void setBoxTypeId(int boxTypeId) {
		this.boxTypeId = boxTypeId;
	}
	public int getSessionTypeId() {
		return sessionTypeId;
	}
	public void setSessionTypeId(int sessionTypeId) {
		this.sessionTypeId = sessionTypeId;
	}
	public String getReachTime() {
		return reachTime;
	}
	public void setReachTime(String reachTime) {
		this.reachTime = reachTime;
	}
	public String getBookedDate() {
		return bookedDate;
	}
	public void setBookedDate(String bookedDate) {
		this.bookedDate = bookedDate;
	}
	public String getUnitPrice() {
		return unitPrice;
	}
	public void setUnitPrice(String unitPrice) {
		this.unitPrice = unitPrice;
	}
}
