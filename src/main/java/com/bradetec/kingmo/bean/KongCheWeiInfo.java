/*
 * Mutable holder for one count tied to an area and a floor. It carries two separate sets of area
 * and floor fields: a plain set (areaName, floorId, floorName) and a parkingLot-prefixed set of
 * ids and names. Each field has its own setter and getter, and no field is derived from another.
 */
package com.bradetec.kingmo.bean;

public class KongCheWeiInfo {
	/**
	 * Plain int, 0 until setCount is called.
	 */
	private int count;
	private String areaName;
	private int floorId;
	private String floorName;
	/**
	 * Independent of areaName, floorId and floorName above, so setting one set leaves the other
	 * unchanged.
	 */
	private int parkingLotAreaId;
	private String parkingLotAreaName;
	private int parkingLotFloorId;
	private String parkingLotFloorName;

	public void setCount(int count) {
		this.count = count;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public void setFloorId(int floorId) {
		this.floorId = floorId;
	}

	public void setFloorName(String floorName) {
		this.floorName = floorName;
	}

	public void setParkingLotAreaId(int parkingLotAreaId) {
		this.parkingLotAreaId = parkingLotAreaId;
	}

	public void setParkingLotAreaName(String parkingLotAreaName) {
		this.parkingLotAreaName = parkingLotAreaName;
	}

	public void setParkingLotFloorId(int parkingLotFloorId) {
		this.parkingLotFloorId = parkingLotFloorId;
	}

	public void setParkingLotFloorName(String parkingLotFloorName) {
		this.parkingLotFloorName = parkingLotFloorName;
	}

	public int getCount() {
		return count;
	}

	public String getAreaName() {
		return areaName;
	}

	public int getFloorId() {
		return floorId;
	}

	public String getFloorName() {
		return floorName;
	}

	public int getParkingLotAreaId() {
		return parkingLotAreaId;
	}

	public String getParkingLotAreaName() {
		return parkingLotAreaName;
	}

	public int getParkingLotFloorId() {
		return parkingLotFloorId;
	}

	public String getParkingLotFloorName() {
		return parkingLotFloorName;
	}

}
