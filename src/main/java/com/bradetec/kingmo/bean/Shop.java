/*
 * Describes one shop for display: identity and type, icon and background images, location and
 * phone, average score, description, promotion link, and lists of activities, coupons, map
 * locations, gifts and food types, plus queueing state and a follow flag. Because it is
 * Serializable, every non-transient field's value must also be serializable when an instance is
 * serialized, or serialization throws NotSerializableException. The list getters return the stored
 * references directly, so changes a caller makes to a returned list show up in the shop.
 */
package com.bradetec.kingmo.bean;

import java.io.Serializable;
import java.util.List;

public class Shop implements Serializable {
	private int id;
	private String icon;
	private String shopLocation;
	private String name;
	/**
	 * The field is selftype with a lowercase t, and its accessors are getSelftype and setSelftype,
	 * unlike the getSelfType used by other classes here and unlike selfTypeString beside it.
	 */
	private int selftype;
	private String selfTypeString;

	/**
	 * averageScore is a float and stays 0 until set.
	 */
	private float averageScore;
	private ShopType shopType;
	private String backgroundImage;
	private String shopDescription;
	private List<ListItemActivity> activities;
	private List<CouponInfo> coupons;
	private String shopTele;
	private String promotionUrl;
	/**
	 * shopNumbers holds ShopMapLocationInfo entries, not plain numbers.
	 */
	private List<ShopMapLocationInfo> shopNumbers;
	private List<Gift> goods;
	/**
	 * canLineup is a Boolean object, so it is null until set. Unboxing it into a boolean while it
	 * is null throws NullPointerException.
	 */
	private Boolean canLineup;
	private int lineupCount;
	private String word;
	private List<Type> foodTypes;
	/**
	 * isCared defaults to false. It is read through isCared() and written through setIsCared(), so
	 * the getter and setter do not share one name pattern.
	 */
	private boolean isCared;

	public List<Type> getFoodTypes() {
		return foodTypes;
	}

	public void setFoodTypes(List<Type> foodTypes) {
		this.foodTypes = foodTypes;
	}

	public String getWord() {
		return word;
	}

	public void setWord(String word) {
		this.word = word;
	}

	public int getLineupCount() {
		return lineupCount;
	}

	public void setLineupCount(int lineupCount) {
		this.lineupCount = lineupCount;
	}

	/**
	 * Returns the Boolean object itself, which may be null, so callers should test for null before
	 * using it in a condition.
	 */
	public Boolean getCanLineup() {
		return canLineup;
	}

	public void setCanLineup(Boolean canLineup) {
		this.canLineup = canLineup;
	}

	public ShopType getShopType() {
		return shopType;
	}

	public void setShopType(ShopType shopType) {
		this.shopType = shopType;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getShopLocation() {
		return shopLocation;
	}

	public void setShopLocation(String shopLocation) {
		this.shopLocation = shopLocation;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getShopTele() {
		return shopTele;
	}

	public void setShopTele(String shopTele) {
		this.shopTele = shopTele;
	}

	public int getSelftype() {
		return selftype;
	}

	public void setSelftype(int selftype) {
		this.selftype = selftype;
	}

	public String getSelfTypeString() {
		return selfTypeString;
	}

	public void setSelfTypeString(String selfTypeString) {
		this.selfTypeString = selfTypeString;
	}

	public float getAverageScore() {
		return averageScore;
	}

	public void setAverageScore(float averageScore) {
		this.averageScore = averageScore;
	}

	public List<ShopMapLocationInfo> getShopNumbers() {
		return shopNumbers;
	}

	public void setShopNumbers(List<ShopMapLocationInfo> shopNumbers) {
		this.shopNumbers = shopNumbers;
	}

	public String getPromotionUrl() {
		return promotionUrl;
	}

	public void setPromotionUrl(String promotionUrl) {
		this.promotionUrl = promotionUrl;
	}

	public String getBackgroundImage() {
		return backgroundImage;
	}

	public void setBackgroundImage(String backgroundImage) {
		this.backgroundImage = backgroundImage;
	}

	public String getShopDescription() {
		return shopDescription;
	}

	public void setShopDescription(String shopDescription) {
		this.shopDescription = shopDescription;
	}

	/**
	 * Although this list is named goods, it holds Gift objects.
	 */
	public List<Gift> getGoods() {

		return goods;
	}

	public void setGoods(List<Gift> goods) {
		this.goods = goods;
	}

	public List<ListItemActivity> getActivities() {
		return activities;
	}

	public void setActivities(List<ListItemActivity> activities) {
		this.activities = activities;
	}

	public List<CouponInfo> getCoupons() {
		return coupons;
	}

	public void setCoupons(List<CouponInfo> coupons) {
		this.coupons = coupons;
	}

	public boolean isCared() {
		return isCared;
	}

	public void setIsCared(boolean isCared) {
		this.isCared = isCared;
	}

}
