/*
 * Serializable record of one ordered dish: id, name, image, count, total fee as text and an
 * integer status.
 */
package com.bradetec.kingmo.bean;

import java.io.Serializable;

public class FoodInfo implements Serializable {

	private int id;
	private String dishName;
	private String dishImage;
	private int count;
	private String totalFee;
	private int status;

	public int getId() {
		return id;
	}

	public String getDishName() {
		return dishName;
	}

	public String getDishImage() {
		return dishImage;
	}

	public int getCount() {
		return count;
	}

	public String getTotalFee() {
		return totalFee;
	}

	public int getStatus() {
		return status;
	}
}
