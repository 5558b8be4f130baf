/*
 * Holds a navigation result: overall and current distance and reach, all kept as strings, plus a
 * list of NaviMutiItem entries, each carrying a floor and route coordinates.
 */
package com.bradetec.kingmo.map.bean;

import java.util.List;

public class NaviMutiInfo {
	private String distance;
	private String currentDistance;
	private String reach;
	private String currentReach;
	/**
	 * setPointList stores the caller's list reference, so later changes to that list show through
	 * getPointList; it is null until set.
	 */
	private List<NaviMutiItem> pointList;

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getCurrentDistance() {
		return currentDistance;
	}

	public void setCurrentDistance(String currentDistance) {
		this.currentDistance = currentDistance;
	}

	public String getReach() {
		return reach;
	}

	public void setReach(String reach) {
		this.reach = reach;
	}

	public String getCurrentReach() {
		return currentReach;
	}

	public void setCurrentReach(String currentReach) {
		this.currentReach = currentReach;
	}

	public List<NaviMutiItem> getPointList() {
		return pointList;
	}

	public void setPointList(List<NaviMutiItem> pointList) {
		this.pointList = pointList;
	}

}
