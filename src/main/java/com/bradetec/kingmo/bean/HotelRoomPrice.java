/*
 * One date and price pair, both kept as unparsed strings.
 */
package com.bradetec.kingmo.bean;

public class HotelRoomPrice {

	private String date;
	private String price;

	public String getDate() {
		return date;
	}

	public String getPrice() {
		return price;
	}
}
