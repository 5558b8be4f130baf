/*
 * Write-only snapshot of a seckill SKU: id, regular and discount price as text, start and end
 * times and a timestamp. It has no getters, so its values are only read by whatever serializes it.
 */
package com.bradetec.kingmo.bean;

public class EshopGoodSeckillWebneed {

	private int id;
	private String price;
	private String discountPrice;
	private long startTime;
	private long endTime;
	private long timestamp;

	public void setId(int id) {
		this.id = id;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setDiscountPrice(String discountPrice) {
		this.discountPrice = discountPrice;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
