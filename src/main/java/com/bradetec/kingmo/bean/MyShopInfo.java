/*
 * Collected shop entry with its id, the Shop, a collect time, and a self type held both as a
 * number and as text. Unlike MyBrandInfo, it has no member id.
 */
package com.bradetec.kingmo.bean;

public class MyShopInfo {
	private int id;
	private int selfType;
	private String selfTypeString;
	private long collectTime;
	private Shop shop;

	public long getCollectTime() {
		return collectTime;
	}

	public void setCollectTime(long collectTime) {
		this.collectTime = collectTime;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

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
	}

	public Shop getShop() {
		return shop;
	}

	public void setShop(Shop shop) {
		this.shop = shop;
	}

}
