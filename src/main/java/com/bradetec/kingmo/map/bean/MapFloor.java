/*
 * Mutable description of one floor in a building: its width and height, floor id and label, owning
 * building id and name, and flags for catering, parking and selling. Every field has a plain
 * getter and setter with no checks, so anything never set stays at the Java default of 0, null or
 * false.
 */
package com.bradetec.kingmo.map.bean;

public class MapFloor {
	private double width;
	private double height;
	private int floorId;
	private String floor;
	private int buildingId;
	private String buildingName;
	private boolean haveCatering;
	private boolean haveParking;
	private boolean haveSell;
	/**
	 * Being a primitive boolean, it reads false for any floor where setDefaultDisplay was never
	 * called.
	 */
	private boolean defaultDisplay;// 默认显示在首页

	public void setWidth(double width) {
		this.width = width;
	}

	public void setHeight(double height) {
		this.height = height;
	}

	public void setFloorId(int floorId) {
		this.floorId = floorId;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

	public void setBuildingId(int buildingId) {
		this.buildingId = buildingId;
	}

	public void setBuildingName(String buildingName) {
		this.buildingName = buildingName;
	}

	public double getWidth() {
		return width;
	}

	public double getHeight() {
		return height;
	}

	public int getFloorId() {
		return floorId;
	}

	public String getFloor() {
		return floor;
	}

	public int getBuildingId() {
		return buildingId;
	}

	public String getBuildingName() {
		return buildingName;
	}

	public boolean isHaveCatering() {
		return haveCatering;
	}

	public void setHaveCatering(boolean haveCatering) {
		this.haveCatering = haveCatering;
	}

	public boolean isHaveParking() {
		return haveParking;
	}

	public void setHaveParking(boolean haveParking) {
		this.haveParking = haveParking;
	}

	public boolean isHaveSell() {
		return haveSell;
	}

	public void setHaveSell(boolean haveSell) {
		this.haveSell = haveSell;
	}

	public boolean isDefaultDisplay() {
		return defaultDisplay;
	}

	public void setDefaultDisplay(boolean defaultDisplay) {
		this.defaultDisplay = defaultDisplay;
	}

}
