/*
 * A coupon list entry: id, name, icon, a use condition, then price, credit cost and value as
 * strings, a count, an end timestamp and its CouponType. The money-like fields are strings, so
 * sorting or summing them needs parsing.
 */
package com.bradetec.kingmo.bean;

import java.io.Serializable;

public class ListItemCoupon implements Serializable {

    private int id;
    private String name;
    private String icon;
    private String useCondition;
    private String price;
    private String useCredit;
    private String value;
    private int getCount;
    private long endDate;
    private CouponType couponType;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    /**
     * The only setter; replacing the icon changes what later getIcon calls on this instance
     * return.
     */
    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getUseCondition() {
        return useCondition;
    }

    public String getPrice() {
        return price;
    }

    public String getUseCredit() {
        return useCredit;
    }

    public String getValue() {
        return value;
    }

    public int getGetCount() {
        return getCount;
    }

    public long getEndDate() {
        return endDate;
    }

    public CouponType getCouponType() {
        return couponType;
    }
}
