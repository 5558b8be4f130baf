/*
 * Serializable navigation request between two points, identified by start and end id strings and
 * start and end floor numbers, with optional start and end coordinates. The three constructors
 * fill progressively fewer coordinates: the eight-argument one sets all four, the six-argument one
 * sets only the start point, and the four-argument one sets none. Whatever a constructor skips
 * keeps its initializer value of 0 until a setter changes it.
 */
package com.bradetec.kingmo.map.bean;

import java.io.Serializable;

public class NaviPointBean implements Serializable {

	private String idstart;// 第一个坐标id
	private String idend;

	private float mNavStartPointX = 0;// 起点坐标
	private float mNavStartPointY = 0;

	private float mNavEndPointX = 0;// 终点坐标
	private float mNavEndPointY = 0;

	/**
	 * These have no initializer, but every constructor sets both.
	 */
	private int floorStart;
	private int floorEnd;

	public NaviPointBean(float mNavStartPointX, float mNavStartPointY,
			float mNavEndPointX, float mNavEndPointY, String idstart,
			String idend, int floorStart, int floorEnd) {
		super();

		this.mNavStartPointX = mNavStartPointX;
		this.mNavStartPointY = mNavStartPointY;
		this.mNavEndPointY = mNavEndPointY;
		this.mNavEndPointX = mNavEndPointX;
		this.idstart = idstart;
		this.idend = idend;

		this.floorStart = floorStart;
		this.floorEnd = floorEnd;
	}

	/**
	 * With this constructor the end point stays at (0, 0), so a caller that needs it must set it
	 * through setmNavEndPointX and setmNavEndPointY.
	 */
	public NaviPointBean(float mNavStartPointX, float mNavStartPointY,
			String idstart, String idend, int floorStart, int floorEnd) {
		super();

		this.mNavStartPointX = mNavStartPointX;
		this.mNavStartPointY = mNavStartPointY;
		this.idstart = idstart;
		this.idend = idend;
		this.floorStart = floorStart;
		this.floorEnd = floorEnd;

	}

	/**
	 * Both points stay at (0, 0) here; only the ids and floors are filled.
	 */
	public NaviPointBean(String idstart, String idend, int floorStart,
			int floorEnd) {
		super();

		this.idstart = idstart;
		this.idend = idend;
		this.floorStart = floorStart;
		this.floorEnd = floorEnd;

	}

	public String getIdstart() {
		return idstart;
	}

	public void setIdstart(String idstart) {
		this.idstart = idstart;
	}

	public String getIdend() {
		return idend;
	}

	public void setIdend(String idend) {
		this.idend = idend;
	}

	public float getmNavStartPointX() {
		return mNavStartPointX;
	}

	public void setmNavStartPointX(float mNavStartPointX) {
		this.mNavStartPointX = mNavStartPointX;
	}

	public float getmNavStartPointY() {
		return mNavStartPointY;
	}

	public void setmNavStartPointY(float mNavStartPointY) {
		this.mNavStartPointY = mNavStartPointY;
	}

	public float getmNavEndPointX() {
		return mNavEndPointX;
	}

	public void setmNavEndPointX(float mNavEndPointX) {
		this.mNavEndPointX = mNavEndPointX;
	}

	public float getmNavEndPointY() {
		return mNavEndPointY;
	}

	public void setmNavEndPointY(float mNavEndPointY) {
		this.mNavEndPointY = mNavEndPointY;
	}

	public int getFloorStart() {
		return floorStart;
	}

	public void setFloorStart(int floorStart) {
		this.floorStart = floorStart;
	}

	public int getFloorEnd() {
		return floorEnd;
	}

	public void setFloorEnd(int floorEnd) {
		this.floorEnd = floorEnd;
	}

}
