/*
 * Holds one member's sign-in result: a running total, its source, the change this sign-in made,
 * the consecutive day count, extra rewards with their source, and the days still needed and the
 * rewards that come next. Counts are ints while totals and rewards are strings, so numeric work on
 * those strings needs parsing.
 */
package com.bradetec.kingmo.bean;

public class Signin {
	private int memberId;
	private String total;
	private String source;
	/**
	 * changedValue is set separately from total, and nothing here adds it to total.
	 */
	private String changedValue;
	/**
	 * ongoingDayCount and needDayCount are independent, and nothing here derives one from the
	 * other.
	 */
	private int ongoingDayCount;
	private String extraRewards;
	private String extraSource;
	private int needDayCount;
	private String nextRewards;

	public String getChangedValue() {
		return changedValue;
	}

	public void setChangedValue(String changedValue) {
		this.changedValue = changedValue;
	}

	public int getMemberId() {
		return memberId;
	}

	public void setMemberId(int memberId) {
		this.memberId = memberId;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public int getOngoingDayCount() {
		return ongoingDayCount;
	}

	public void setOngoingDayCount(int ongoingDayCount) {
		this.ongoingDayCount = ongoingDayCount;
	}

	public String getExtraRewards() {
		return extraRewards;
	}

	public void setExtraRewards(String extraRewards) {
		this.extraRewards = extraRewards;
	}

	public String getExtraSource() {
		return extraSource;
	}

	public void setExtraSource(String extraSource) {
		this.extraSource = extraSource;
	}

	public int getNeedDayCount() {
		return needDayCount;
	}

	public void setNeedDayCount(int needDayCount) {
		this.needDayCount = needDayCount;
	}

	public String getNextRewards() {
		return nextRewards;
	}

	public void setNextRewards(String nextRewards) {
		this.nextRewards = nextRewards;
	}

}
