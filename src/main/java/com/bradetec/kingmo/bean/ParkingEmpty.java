/*
 * Carries a total count together with a list of per-area entries, each area holding its own name,
 * type pair and count. Nothing here sums the area counts, so totalCount and the list can disagree
 * when they are set separately. The list reference is stored and returned as given.
 */
package com.bradetec.kingmo.bean;

import java.util.List;

public class ParkingEmpty {
	private int selfType;
	private String selfTypeString;
	private int totalCount;
	/**
	 * parkingAreas is null until set, so code that iterates it must handle that case.
	 */
	private List<ParkingAreas> parkingAreas;

	public int getSelfType() {
		return selfType;
	}

	public void setSelfType(int selfType) {
		this.selfType = selfType;
	}

	public String getSelfTypeString() {
		return selfTypeString;
	}

	public void setSelfTypeString(String selfTypeString) {
		this.selfTypeString = selfTypeString;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public List<ParkingAreas> getParkingAreas() {
		return parkingAreas;
	}

	public void setParkingAreas(List<ParkingAreas> parkingAreas) {
		this.parkingAreas = parkingAreas;
	}

	/**
	 * ParkingAreas is a non-static inner class, so creating one needs an enclosing ParkingEmpty
	 * instance, as in outer.new ParkingAreas().
	 */
	public class ParkingAreas {

		private String name;
		private int selfType;
		private String selfTypeString;
		private int count;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public int getSelfType() {
			return selfType;
		}

		public void setSelfType(int selfType) {
			this.selfType = selfType;
		}

		public String getSelfTypeString() {
			return selfTypeString;
		}

		public void setSelfTypeString(String selfTypeString) {
			this.selfTypeString = selfTypeString;
		}

		public int getCount() {
			return count;
		}

		public void setCount(int count) {
			this.count = count;
		}

	}

}
