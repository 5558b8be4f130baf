/*
 * Write-only booking request holding the member id, the booking date as text and a nullable Long
 * mob.
 */
package com.bradetec.kingmo.bean;

public class BarBookRequest {

	private int memberId;
	private String bookingDate;
	private Long mob;

	public void setMemberId(int memberId) {
		this.memberId = memberId;
	}

	public void setBookingDate(String bookingDate) {
		this.bookingDate = bookingDate;
	}

	public void setMob(Long mob) {
		this.mob = mob;
	}
}
