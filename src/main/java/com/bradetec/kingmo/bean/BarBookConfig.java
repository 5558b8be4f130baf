/*
 * Holds a limit on how many days a table can be booked ahead, plus two date strings, each paired
 * with a count of free tables. Each getter and setter reads or writes one field without checks.
 */
package com.bradetec.kingmo.bean;

public class BarBookConfig {
	private int barShopBookLimit;
	/**
	 * today and tomorrow are plain strings, so no date parsing or ordering check happens here.
	 * todayNum and tomorrowNum stay at 0 until they are set.
	 */
	private String today;
	private int todayNum;
	private String tomorrow;
	private int tomorrowNum;
	/**
	 * 桌台最多预定的天数
	 */
	public int getBarShopBookLimit() {
		return barShopBookLimit;
	}
	public void setBarShopBookLimit(int barShopBookLimit) {
		this.barShopBookLimit = barShopBookLimit;
	}
	public String getToday() {
		return today;
	}
	public void setToday(String today) {
		this.today = today;
	}
	/**
	 * 当天可预定日期内的剩余空闲的桌台数量
	 */
	public int getTodayNum() {
		return todayNum;
	}
	public void setTodayNum(int todayNum) {
		this.todayNum = todayNum;
	}
	public String getTomorrow() {
		return tomorrow;
	}
	public void setTomorrow(String tomorrow) {
		this.tomorrow = tomorrow;
	}
	/**
	 * 次可预定日期内的剩余空闲的桌台数量
	 */
	public int getTomorrowNum() {
		return tomorrowNum;
	}
	public void setTomorrowNum(int tomorrowNum) {
		this.tomorrowNum = tomorrowNum;
	}
}
