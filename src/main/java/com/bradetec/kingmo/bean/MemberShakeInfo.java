/*
 * Shake state for one member: how many shakes are still available, a time count type, and the
 * number and text of awards left.
 */
package com.bradetec.kingmo.bean;

public class MemberShakeInfo {
	private int memberId;
	private String timeCountType;
	private int availableShakeTimes;
	/**
	 * Kept as a string, unlike availableShakeTimes, so it cannot be compared as a number without
	 * parsing. awardLeftText is a separate display string.
	 */
	private String awardLeftCount;
	private String awardLeftText;
	
	public int getMemberId() {
		return memberId;
	}
	public void setMemberId(int memberId) {
		this.memberId = memberId;
	}
	public String getTimeCountType() {
		return timeCountType;
	}
	public void setTimeCountType(String timeCountType) {
		this.timeCountType = timeCountType;
	}
	public int getAvailableShakeTimes() {
		return availableShakeTimes;
	}
	public void setAvailableShakeTimes(int availableShakeTimes) {
		this.availableShakeTimes = availableShakeTimes;
	}
	public String getAwardLeftCount() {
		return awardLeftCount;
	}
	public void setAwardLeftCount(String awardLeftCount) {
		this.awardLeftCount = awardLeftCount;
	}
	public String getAwardLeftText() {
		return awardLeftText;
	}
	public void setAwardLeftText(String awardLeftText) {
		this.awardLeftText = awardLeftText;
	}
}
