/*
 * Mutable holder for a floor, given both as a string and as an int, plus three left/top float
 * pairs for one position: a cached pair, the actual pair and the previous pair. Nothing here links
 * the pairs or the two floor fields, so callers copy values between them through the setters.
 */
package com.bradetec.kingmo.map.bean;

public class LocationBean {

	private String floor;// 楼层1
	private int floor_int;// 楼层2

	/**
	 * All six coordinates start at 0, so a pair that was never set reads as the origin rather than
	 * failing.
	 */
	private float mLocationLeftTemp = 0;// 缓存
	private float mLocationTopTemp = 0;

	private float mLocationTop = 0;// 实际的top值
	private float mLocationLeft = 0;

	private float mLocationTopPre = 0;// 上次的
	private float mLocationLeftPre = 0;

	public String getFloor() {
		return floor;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

	public int getFloor_int() {
		return floor_int;
	}

	public void setFloor_int(int floor_int) {
		this.floor_int = floor_int;
	}

	public float getmLocationLeftTemp() {
		return mLocationLeftTemp;
	}

	public void setmLocationLeftTemp(float mLocationLeftTemp) {
		this.mLocationLeftTemp = mLocationLeftTemp;
	}

	public float getmLocationTopTemp() {
		return mLocationTopTemp;
	}

	public void setmLocationTopTemp(float mLocationTopTemp) {
		this.mLocationTopTemp = mLocationTopTemp;
	}

	public float getmLocationTop() {
		return mLocationTop;
	}

	public void setmLocationTop(float mLocationTop) {
		this.mLocationTop = mLocationTop;
	}

	public float getmLocationLeft() {
		return mLocationLeft;
	}

	public void setmLocationLeft(float mLocationLeft) {
		this.mLocationLeft = mLocationLeft;
	}

	public float getmLocationTopPre() {
		return mLocationTopPre;
	}

	public void setmLocationTopPre(float mLocationTopPre) {
		this.mLocationTopPre = mLocationTopPre;
	}

	public float getmLocationLeftPre() {
		return mLocationLeftPre;
	}

	public void setmLocationLeftPre(float mLocationLeftPre) {
		this.mLocationLeftPre = mLocationLeftPre;
	}

}
