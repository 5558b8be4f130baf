/*
 * Short shop record added to the fields of `MallItem`: phone, location, main business type, queue
 * count, whether queuing is allowed, open status and floor or area entries. It has no logic beyond
 * getters and setters.
 */
package com.bradetec.weibo.bean;

import java.util.List;

/**
 * 商铺信息简单信息
 */
public class ShopSimple extends MallItem {

    /**
     * 联系电话
     */
    private String shopTele;

    /**
     * 地址
     */
    private String shopLocation;

    /**
     * 商铺主营
     */
    private ShopTypeObject shopType;
    
    /**
     * 排队数量
     */
    private Integer lineupCount;

    /**
     * 是否可以排队
     */
    private Boolean canLineup;

    /**
     * 商铺状态 0-未开通/1-开通
     */
    private int status;

    /**
     * 商铺楼层信息
     */
    private List<ShopAreaObject> shopNumbers;

    /**
     * No-argument constructor. All fields start unset: the object fields as null and `status` as
     * 0.
     */
    public ShopSimple() {
    }

    public String getShopTele() {
        return shopTele;
    }

    public void setShopTele(String shopTele) {
        this.shopTele = shopTele;
    }

    public String getShopLocation() {
        return shopLocation;
    }

    public void setShopLocation(String shopLocation) {
        this.shopLocation = shopLocation;
    }

    public ShopTypeObject getShopType() {
        return shopType;
    }

    public void setShopType(ShopTypeObject shopType) {
        this.shopType = shopType;
    }

    /**
     * Boxed `Integer`, so it may be null when the count was never set. Unboxing a null value
     * throws a `NullPointerException`.
     */
    public Integer getLineupCount() {
        return lineupCount;
    }

    public void setLineupCount(Integer lineupCount) {
        this.lineupCount = lineupCount;
    }

    /**
     * A `Boolean` that may be null, so check for null before using it in a condition.
     */
    public Boolean getCanLineup() {
        return canLineup;
    }

    public void setCanLineup(Boolean canLineup) {
        this.canLineup = canLineup;
    }

    /**
     * A primitive `int`, so a shop whose status was never set reads 0, which the field comment
     * treats as not opened.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Returns the stored list itself, which may be null.
     */
    public List<ShopAreaObject> getShopNumbers() {
        return shopNumbers;
    }

    public void setShopNumbers(List<ShopAreaObject> shopNumbers) {
        this.shopNumbers = shopNumbers;
    }
}
