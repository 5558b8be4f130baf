/*
 * A cart known here only by its id.
 */
package com.bradetec.kingmo.bean;

public class EshopCartInfo {

	private int id;

	public int getId() {
		return id;
	}
}
