/*
 * A read-only view of one hotel booking. It holds the order id, the guest name and phone, the
 * booking time as a long, the room type name, room count, adult and child counts, title and name
 * parts, start and arrival times as strings, a count of time units and a status code. Only the
 * status can be changed after the object is filled.
 */
package com.bradetec.kingmo.bean;

public class HotelBookRecord {

	private String orderId;
	private String reserveName;
	private String phone;
	private long bookTime;
	private String roomTypeName;
	private int numRooms;
	private int adultCount;
	private int childCount;
	private String nameTitle;
	private String nameSur;
	private String nameFirst;
	private String startTime;
	private String arrtime;
	private int numberOfTimeUnits;
	private int status;

	public String getOrderId() {
		return orderId;
	}

	public String getReserveName() {
		return reserveName;
	}

	public String getPhone() {
		return phone;
	}

	public long getBookTime() {
		return bookTime;
	}

	public String getRoomTypeName() {
		return roomTypeName;
	}

	public int getNumRooms() {
		return numRooms;
	}

	public int getAdultCount() {
		return adultCount;
	}

	public int getChildCount() {
		return childCount;
	}

	public String getNameTitle() {
		return nameTitle;
	}

	public String getNameSur() {
		return nameSur;
	}

	public String getNameFirst() {
		return nameFirst;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getArrtime() {
		return arrtime;
	}

	public int getNumberOfTimeUnits() {
		return numberOfTimeUnits;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * Updates the local status code only, with no check on its value.
	 */
	public void setStatus(int status) {
		this.status = status;
	}
}
