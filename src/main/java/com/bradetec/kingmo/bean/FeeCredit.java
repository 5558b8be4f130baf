/*
 * Breaks down a parking fee for paying with credit points: the fee, the credit needed, the credit
 * usable and the fee left over, plus a selfType code and its text. Every amount is an int, so
 * there are no fractional values, and nothing here keeps surplusFee consistent with parkingFee and
 * the credit values.
 */
package com.bradetec.kingmo.bean;

public class FeeCredit {

	private int parkingFee; // 停车费用
	private int needCredit; // 可抵扣所需积分
	private int couldUsedCredit; // 所需积分抵消车费
	private int surplusFee; // 剩余费用
	private int selfType;
	private String selfTypeString;

	public int getSelfType() {
		return selfType;
	}

	public void setSelfType(int selfType) {
		this.selfType = selfType;
	}

	public String getSelfTypeString() {
		return selfTypeString;
	}

	public void setSelfTypeString(String selfTypeString) {
		this.selfTypeString = selfTypeString;
	};

	public int getParkingFee() {
		return parkingFee;
	}

	public void setParkingFee(int parkingFee) {
		this.parkingFee = parkingFee;
	}

	public int getNeedCredit() {
		return needCredit;
	}

	public void setNeedCredit(int needCredit) {
		this.needCredit = needCredit;
	}

	public int getCouldUsedCredit() {
		return couldUsedCredit;
	}

	public void setCouldUsedCredit(int couldUsedCredit) {
		this.couldUsedCredit = couldUsedCredit;
	}

	public int getSurplusFee() {
		return surplusFee;
	}

	public void setSurplusFee(int surplusFee) {
		this.surplusFee = surplusFee;
	}

}
