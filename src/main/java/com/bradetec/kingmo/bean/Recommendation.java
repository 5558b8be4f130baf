/*
 * Groups one activity, one coupon and one goods entry, each a single object rather than a list.
 * Any of them may be null until set.
 */
package com.bradetec.kingmo.bean;

public class Recommendation {
	private ListItemActivity activities;
	private ListItemCoupon coupons;
	private Goods goods;

	public ListItemActivity getActivities() {
		return activities;
	}

	public void setActivities(ListItemActivity activities) {
		this.activities = activities;
	}

	public ListItemCoupon getCoupons() {
		return coupons;
	}

	public void setCoupons(ListItemCoupon coupons) {
		this.coupons = coupons;
	}

	public Goods getGoods() {
		return goods;
	}

	public void setGoods(Goods goods) {
		this.goods = goods;
	}

}
