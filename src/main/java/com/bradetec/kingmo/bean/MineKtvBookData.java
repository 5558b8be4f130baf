/*
 * One booking with an id, a status, a booking timestamp, the planned reach date and time as
 * strings, a price text, the booked box and the session type. It reuses KtvBoxData.BoxsBean and
 * KtvSessionTypeData, so any change to those shapes changes this one too. Every field is read-only
 * through a getter.
 */
package com.bradetec.kingmo.bean;

public class MineKtvBookData {

    private int id;
    private int status;
    private long bookTime;
    private String planReachDate;
    private String planReachTime;
    private String price;
    private KtvBoxData.BoxsBean box;
    private KtvSessionTypeData session;

    public int getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public long getBookTime() {
        return bookTime;
    }

    public String getPlanReachDate() {
        return planReachDate;
    }

    public String getPlanReachTime() {
        return planReachTime;
    }

    public String getPrice() {
        return price;
    }

    public KtvBoxData.BoxsBean getBox() {
        return box;
    }

    public KtvSessionTypeData getSession() {
        return session;
    }
}
