/*
 * One entry of a navigation result, tied to a floor string and a mall id, with a description, an
 * elevator id, a current distance and a list of route coordinates.
 */
package com.bradetec.kingmo.map.bean;

import java.util.List;

public class NaviMutiItem {
	private String floor;
	private int mallId;
	private String description;
	private int elevatorId;
	/**
	 * An int here, unlike the string distance fields in NaviMutiInfo.
	 */
	private int currentDistance;
	/**
	 * Stored and returned by reference with no copy, and null until setRouteCoordinates is called.
	 */
	private List<CoordinateBean> routeCoordinates;

	public String getFloor() {
		return floor;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

	public int getMallId() {
		return mallId;
	}

	public void setMallId(int mallId) {
		this.mallId = mallId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getElevatorId() {
		return elevatorId;
	}

	public void setElevatorId(int elevatorId) {
		this.elevatorId = elevatorId;
	}

	public int getCurrentDistance() {
		return currentDistance;
	}

	public void setCurrentDistance(int currentDistance) {
		this.currentDistance = currentDistance;
	}

	public List<CoordinateBean> getRouteCoordinates() {
		return routeCoordinates;
	}

	public void setRouteCoordinates(List<CoordinateBean> routeCoordinates) {
		this.routeCoordinates = routeCoordinates;
	}

}
