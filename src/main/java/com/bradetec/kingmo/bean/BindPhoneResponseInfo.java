/*
 * Carries a member id and a needBindCrmCard flag as plain fields, which default to 0 and false
 * until set.
 */
package com.bradetec.kingmo.bean;

public class BindPhoneResponseInfo {
	private int memberId;
	private boolean needBindCrmCard;

	public int getMemberId() {
		return memberId;
	}

	public void setMemberId(int memberId) {
		this.memberId = memberId;
	}

	public boolean isNeedBindCrmCard() {
		return needBindCrmCard;
	}

	public void setNeedBindCrmCard(boolean needBindCrmCard) {
		this.needBindCrmCard = needBindCrmCard;
	}
}
