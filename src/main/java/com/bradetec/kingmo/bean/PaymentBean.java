/*
 * Describes one parking payment: the member, the bill, the fee, and the amounts covered by cash,
 * credit and a list of parking coupons, with one boolean per source saying whether it is used.
 * Amounts and flags are set independently, and nothing here checks that they agree or that the
 * amounts add up to parkingFee.
 */
package com.bradetec.kingmo.bean;

import java.util.List;

public class PaymentBean {
	private int credit;
	private int memberId;
	private int selfType;
	private String selfTypeString;
	/**
	 * billSn is a long while memberId is an int, so the two identifiers have different ranges.
	 */
	private long billSn;
	private int parkingFee;
	private int cash;
	
	/**
	 * All three flags default to false, so a new bean uses no payment source until they are set.
	 */
	private boolean useCash;
	private boolean useCredit;
	private boolean useParkingTicket;
	
	public boolean isUseParkingTicket() {
		return useParkingTicket;
	}

	public void setUseParkingTicket(boolean useParkingTicket) {
		this.useParkingTicket = useParkingTicket;
	}

	public boolean isUseCredit() {
		return useCredit;
	}

	public void setUseCredit(boolean useCredit) {
		this.useCredit = useCredit;
	}

	public boolean isUseCash() {
		return useCash;
	}

	public void setUseCash(boolean useCash) {
		this.useCash = useCash;
	}

	public String getSelfTypeString() {
		return selfTypeString;
	}

	public void setSelfTypeString(String selfTypeString) {
		this.selfTypeString = selfTypeString;
	}

	public int getSelfType() {
		return selfType;
	}

	public void setSelfType(int selfType) {
		this.selfType = selfType;
	}

	public long getBillSn() {
		return billSn;
	}

	public void setBillSn(long billSn) {
		this.billSn = billSn;
	}

	public int getParkingFee() {
		return parkingFee;
	}

	public void setParkingFee(int parkingFee) {
		this.parkingFee = parkingFee;
	}

	public int getMemberId() {
		return memberId;
	}

	public void setMemberId(int memberId) {
		this.memberId = memberId;
	}

	public int getCredit() {
		return credit;
	}

	public void setCredit(int credit) {
		this.credit = credit;
	}

	public int getCash() {
		return cash;
	}

	public void setCash(int cash) {
		this.cash = cash;
	}

	public List<CouponParkingInfo> getParkingTicket() {
		return parkingTicket;
	}

	public void setParkingTicket(List<CouponParkingInfo> parkingTicket) {
		this.parkingTicket = parkingTicket;
	}

	/**
	 * parkingTicket is declared after its accessors. It is null until set and does not depend on
	 * useParkingTicket.
	 */
	private List<CouponParkingInfo> parkingTicket;

}
