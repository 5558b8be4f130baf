/*
 * A coupon holding with an id, a status code, used and expired flags, and the CouponInfo. The
 * status and the two flags are separate fields, and nothing here keeps them consistent.
 */
package com.bradetec.kingmo.bean;

public class MineCoupon {

    private int id;
    private int status;
    private boolean used;
    private boolean expired;
    private CouponInfo coupon;

    public int getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public boolean isUsed() {
        return used;
    }

    public boolean isExpired() {
        return expired;
    }

    public CouponInfo getCoupon() {
        return coupon;
    }
}
