/*
 * Serializable record of a parking place: the floor as both a string and an int, a parking id and
 * label, and a parking time stored as a long.
 */
package com.bradetec.kingmo.map.bean;

import java.io.Serializable;

public class ParkingMineInfo implements Serializable {

	/**
	 * Every field has an initializer, so a fresh instance reads as floor 0, id 0 and time 0 with
	 * empty strings rather than nulls.
	 */
	private String floor_string = "";
	private int floor_int = 0;
	private long parking_id = 0;
	private String parking_string = "";
	private long parking_time = 0;

	public String getFloor_string() {
		return floor_string;
	}

	public void setFloor_string(String floor_string) {
		this.floor_string = floor_string;
	}

	public int getFloor_int() {
		return floor_int;
	}

	public void setFloor_int(int floor_int) {
		this.floor_int = floor_int;
	}

	public long getParking_id() {
		return parking_id;
	}

	public void setParking_id(long parking_id) {
		this.parking_id = parking_id;
	}

	public String getParking_string() {
		return parking_string;
	}

	public void setParking_string(String parking_string) {
		this.parking_string = parking_string;
	}

	public long getParking_time() {
		return parking_time;
	}

	public void setParking_time(long parking_time) {
		this.parking_time = parking_time;
	}

}
