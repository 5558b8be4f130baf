/*
 * A write-only request for a hotel booking. Every field has a setter and none has a getter, so
 * values leave the object only through a mechanism that reads private fields directly. Counts, ids
 * and times are held as strings, so callers format numbers themselves before setting them.
 */
package com.bradetec.kingmo.bean;

public class HotelBookRequest {

	/**
	 * Boxed type, so null is a valid value here and is distinct from zero.
	 */
	private Integer memberId;
	private String reserveName;
	private String phone;
	private String numRooms;
	private String roomTypeId;
	private String adultCount;
	private String childCount;
	private String startTime;
	private String numberOfTimeUnits;
	private String arrtime;
	private String nameFirst;
	private String nameSur;
	private String nameTitle;
	private String remark;

	public void setMemberId(Integer memberId) {
		this.memberId = memberId;
	}

	public void setReserveName(String reserveName) {
		this.reserveName = reserveName;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * Takes the room count as text, for example "2" rather than 2; nothing is parsed or validated
	 * here.
	 */
	public void setNumRooms(String numRooms) {
		this.numRooms = numRooms;
	}

	public void setRoomTypeId(String roomTypeId) {
		this.roomTypeId = roomTypeId;
	}

	public void setAdultCount(String adultCount) {
		this.adultCount = adultCount;
	}

	public void setChildCount(String childCount) {
		this.childCount = childCount;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setNumberOfTimeUnits(String numberOfTimeUnits) {
		this.numberOfTimeUnits = numberOfTimeUnits;
	}

	public void setArrtime(String arrtime) {
		this.arrtime = arrtime;
	}

	public void setNameFirst(String nameFirst) {
		this.nameFirst = nameFirst;
	}

	public void setNameSur(String nameSur) {
		this.nameSur = nameSur;
	}

	public void setNameTitle(String nameTitle) {
		this.nameTitle = nameTitle;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
