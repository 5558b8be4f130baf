/*
 * Plain data holder pairing a building id and name with its list of MapFloor entries.
 */
package com.bradetec.kingmo.map.bean;

import java.util.List;

/**
 * 地图建筑及其楼层列表
 */
public class MapBuilding {
	private int buildingId;
	private String buildingName;
	private List<MapFloor> floor;

	public int getBuildingId() {
		return buildingId;
	}

	public void setBuildingId(int buildingId) {
		this.buildingId = buildingId;
	}

	public String getBuildingName() {
		return buildingName;
	}

	public void setBuildingName(String buildingName) {
		this.buildingName = buildingName;
	}

	public List<MapFloor> getFloor() {
		return floor;
	}

	/**
	 * The list is stored and returned as given.
	 */
	public void setFloor(List<MapFloor> floor) {
		this.floor = floor;
	}
}
