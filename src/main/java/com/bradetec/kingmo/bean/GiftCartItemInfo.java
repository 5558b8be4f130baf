/*
 * One cart line with an id, a count, a checked flag, a Gift and a GiftSuit. Only the count can be
 * changed, through setCount.
 */
package com.bradetec.kingmo.bean;

public class GiftCartItemInfo {

	private int id;
	private int count;
	private boolean checked;
	private Gift gift;
	private GiftSuit suit;

	public int getId() {
		return id;
	}

	public int getCount() {
		return count;
	}

	/**
	 * No bounds check: zero or negative counts are stored as given.
	 */
	public void setCount(int count) {
		this.count = count;
	}

	public boolean isChecked() {
		return checked;
	}

	public Gift getGift() {
		return gift;
	}

	public GiftSuit getSuit() {
		return suit;
	}
}
