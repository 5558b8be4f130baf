/*
 * A mutable holder of a date, a weekday and a time, each kept as display text. Every field has a
 * getter and a setter, and nothing checks that the three agree.
 */
package com.bradetec.kingmo.bean;

import java.io.Serializable;

public class KtvDateInfo implements Serializable {

	private String dateStr;
	private String weekStr;
	private String timeStr;

	public String getDateStr() {
		return dateStr;
	}

	public void setDateStr(String dateStr) {
		this.dateStr = dateStr;
	}

	public String getWeekStr() {
		return weekStr;
	}

	public void setWeekStr(String weekStr) {
		this.weekStr = weekStr;
	}

	public String getTimeStr() {
		return timeStr;
	}

	public void setTimeStr(String timeStr) {
		this.timeStr = timeStr;
	}
}
