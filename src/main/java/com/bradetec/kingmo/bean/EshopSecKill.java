/*
 * Read-only seckill session with id, name, subject icon, start and end times, a timestamp and its
 * SKUs. Because it is Serializable, its EshopGoodSeckill entries must also be Serializable for it
 * to serialize.
 */
package com.bradetec.kingmo.bean;

import java.io.Serializable;
import java.util.List;

public class EshopSecKill implements Serializable {

	private int id;
	private String name;
	private String subjectIcon;
	private long startTime;
	private long endTime;
	private long timestamp;
	private List<EshopGoodSeckill> goodsSkus;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getSubjectIcon() {
		return subjectIcon;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public List<EshopGoodSeckill> getGoodsSkus() {
		return goodsSkus;
	}
}
