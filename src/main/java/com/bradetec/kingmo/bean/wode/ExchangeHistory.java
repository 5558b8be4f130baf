/*
 * Read-only exchange entry: a count, payedCredit as a string, the suit flag and the Gift it refers
 * to.
 */
package com.bradetec.kingmo.bean.wode;

import com.bradetec.kingmo.bean.Gift;

public class ExchangeHistory {

    private int count;
    private String payedCredit;
    private boolean suit;
    private Gift gift;

    public int getCount() {
        return count;
    }

    public String getPayedCredit() {
        return payedCredit;
    }

    public boolean isSuit() {
        return suit;
    }

    public Gift getGift() {
        return gift;
    }
}
