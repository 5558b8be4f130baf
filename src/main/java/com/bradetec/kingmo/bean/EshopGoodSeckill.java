/*
 * Describes one flash-sale offer on a good: prices, status, stock and purchase limits,
 * specifications, an image, a linked Goods and a seckill URL. It is Serializable, so any non-null
 * Goods and specification objects must also be serializable for the whole object to serialize.
 */
package com.bradetec.kingmo.bean;

import java.io.Serializable;
import java.util.List;

public class EshopGoodSeckill implements Serializable{

	private int id;
	private boolean isDiscount;
	/**
	 * Prices are Strings, so nothing here parses, rounds or compares them.
	 */
	private String discountPrice;
	private String price;
	private int status;
	/**
	 * startDate is stored as an int and endDate as a String, so a caller reading the sale window
	 * must handle each in its own format.
	 */
	private int startDate;
	private String endDate;
	/**
	 * stockNum, limitNum and totalNum are independent ints that start at 0, and nothing here ties
	 * one to another.
	 */
	private int stockNum;
	private int limitNum;
	private int totalNum;
	private List<EshopSpecification> specifications;//物品规格
	private String image;
	private Goods goods;
	private String seckillUrl;
	private boolean seckillSku;
	
	public void setId(int id) {
		this.id = id;
	}
	/**
	 * setIsDiscount/getIsDiscount and isDiscount all work on one field, so code using either
	 * naming style sees the same value.
	 */
	public void setIsDiscount(boolean isDiscount) {
		this.isDiscount = isDiscount;
	}
	public void setDiscountPrice(String discountPrice) {
		this.discountPrice = discountPrice;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public void setStartDate(int startDate) {
		this.startDate = startDate;
	}
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
	public void setStockNum(int stockNum) {
		this.stockNum = stockNum;
	}
	public void setLimitNum(int limitNum) {
		this.limitNum = limitNum;
	}
	public void setTotalNum(int totalNum) {
		this.totalNum = totalNum;
	}

	public void setImage(String image) {
		this.image = image;
	}
	public void setSeckillUrl(String seckillUrl) {
		this.seckillUrl = seckillUrl;
	}
	public void setSeckillSku(boolean seckillSku) {
		this.seckillSku = seckillSku;
	}
	public int getId() {
		return id;
	}
	public boolean getIsDiscount() {
		return isDiscount;
	}
	public String getDiscountPrice() {
		return discountPrice;
	}
	public String getPrice() {
		return price;
	}
	public int getStatus() {
		return status;
	}
	public int getStartDate() {
		return startDate;
	}
	public String getEndDate() {
		return endDate;
	}
	public int getStockNum() {
		return stockNum;
	}
	public int getLimitNum() {
		return limitNum;
	}
	public int getTotalNum() {
		return totalNum;
	}

	public String getImage() {
		return image;
	}
	public String getSeckillUrl() {
		return seckillUrl;
	}
	/**
	 * getSeckillSku and isSeckillSku both return seckillSku.
	 */
	public boolean getSeckillSku() {
		return seckillSku;
	}
	public boolean isDiscount() {
		return isDiscount;
	}
	public boolean isSeckillSku() {
		return seckillSku;
	}
	/**
	 * The list is returned by reference, so changes a caller makes to it show up in this object.
	 */
	public List<EshopSpecification> getSpecifications() {
		return specifications;
	}
	
	public void setSpecifications(List<EshopSpecification> specifications) {
		this.specifications = specifications;
	}
	public Goods getGoods() {
		return goods;
	}
	public void setGoods(Goods goods) {
		this.goods = goods;
	}
	
	
	
}
