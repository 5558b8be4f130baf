/*
 * Mutable record of one bar booking. It holds a serial number, a status code, two time values held
 * as long, a booking date held as a string, and a mob value.
 */
package com.bradetec.kingmo.bean;

public class MineBarBook {
	private String sn;
	private int status;
	private long reachTime;
	private long mob;
	/**
	 * The only date kept as text, while reachTime and applyDate are longs.
	 */
	private String bookDate;
	private long applyDate;
	public String getSn() {
		return sn;
	}
	public void setSn(String sn) {
		this.sn = sn;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public long getReachTime() {
		return reachTime;
	}
	public void setReachTime(long reachTime) {
		this.reachTime = reachTime;
	}
	public long getMob() {
		return mob;
	}
	public void setMob(long mob) {
		this.mob = mob;
	}
	public String getBookDate() {
		return bookDate;
	}
	public void setBookDate(String bookDate) {
		this.bookDate = bookDate;
	}
	public long getApplyDate() {
		return applyDate;
	}
	public void setApplyDate(long applyDate) {
		this.applyDate = applyDate;
	}

}
