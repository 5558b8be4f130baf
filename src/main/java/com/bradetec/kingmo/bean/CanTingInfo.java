/*
 * Restaurant detail as read from the API: profile text, phone and location, average score and
 * comment count, booking and ordering flags, and nested lists of comments, dishes, coupons,
 * activities and shop locations. The followed flag is the only field with a setter, so it can be
 * changed locally while everything else stays as parsed.
 */
package com.bradetec.kingmo.bean;

import java.util.List;

public class CanTingInfo {

	private int id;
	private String name;
	private String icon;
	private String doorImage;
	private String description;
	/**
	 * Per-person spending is kept as text rather than a number, so it is shown as received.
	 */
	private String personConsumption;
	private String shopTele;
	private String location;
	private float averageScore;
	private int commentsCount;
	private boolean supportBookTable;
	private boolean supportDishesOrder;
	/**
	 * isCared stays false until parsing or setIsCared sets it; the getter is named isCared to
	 * match.
	 */
	private boolean isCared;
	private List<ShopCommentInfo> comments;
	private List<DishInfo> dishes;
	private List<CouponInfo> coupons;
	private List<ListItemActivity> activities;
	private List<ShopMapLocationInfo> shopNumbers;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}

	public String getDoorImage() {
		return doorImage;
	}

	public String getDescription() {
		return description;
	}

	public String getPersonConsumption() {
		return personConsumption;
	}

	public String getShopTele() {
		return shopTele;
	}

	public String getLocation() {
		return location;
	}

	public float getAverageScore() {
		return averageScore;
	}

	public int getCommentsCount() {
		return commentsCount;
	}

	public boolean isSupportBookTable() {
		return supportBookTable;
	}

	public boolean isSupportDishesOrder() {
		return supportDishesOrder;
	}

	public boolean isCared() {
		return isCared;
	}

	public void setIsCared(boolean isCared) {
		this.isCared = isCared;
	}

	public List<ShopCommentInfo> getComments() {
		return comments;
	}

	public List<DishInfo> getDishes() {
		return dishes;
	}

	public List<CouponInfo> getCoupons() {
		return coupons;
	}

	public List<ListItemActivity> getActivities() {
		return activities;
	}

	public List<ShopMapLocationInfo> getShopNumbers() {
		return shopNumbers;
	}
}
