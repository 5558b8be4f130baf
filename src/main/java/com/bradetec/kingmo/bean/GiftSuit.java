/*
 * Groups a list of Gift entries into one bundle with its own id, name and icon. Total and original
 * credit are strings, so comparing them needs parsing, and unlike Gift this class is not
 * Serializable.
 */
package com.bradetec.kingmo.bean;

import java.util.List;

public class GiftSuit {

	private int id;
	private String name;
	private String icon;
	private String totalCredit;
	private String originalCredit;
	private List<Gift> gifts;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}

	public String getTotalCredit() {
		return totalCredit;
	}

	public String getOriginalCredit() {
		return originalCredit;
	}

	public List<Gift> getGifts() {
		return gifts;
	}
}
