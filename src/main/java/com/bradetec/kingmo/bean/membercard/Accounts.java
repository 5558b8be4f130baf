/*
 * Serializable bean holding three account values, credit, parking and ewallet, each kept as a
 * String and read and written only through its getter and setter.
 */
package com.bradetec.kingmo.bean.membercard;

import java.io.Serializable;

public class Accounts implements Serializable {
    private String credit;
    private String parking;
    private String ewallet;

    public String getCredit() {
        return credit;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }

    public String getParking() {
        return parking;
    }

    public void setParking(String parking) {
        this.parking = parking;
    }

    public String getEwallet() {
        return ewallet;
    }

    public void setEwallet(String ewallet) {
        this.ewallet = ewallet;
    }
}
