/*
 * Write-only request to cancel a booking, naming the member and the booking sn.
 */
package com.bradetec.kingmo.bean;

public class CancelBarBookRequest {

	private int memberId;
	private String sn;

	public void setMemberId(int memberId) {
		this.memberId = memberId;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}
}
