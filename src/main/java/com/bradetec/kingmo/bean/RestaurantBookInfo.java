/*
 * One restaurant booking: name, phone, party size, booking and reach times as longs, a remark, a
 * status string and the Restaurant. The status is kept as text, not as a code. Serializing a
 * booking also serializes its Restaurant.
 */
package com.bradetec.kingmo.bean;

import java.io.Serializable;

public class RestaurantBookInfo implements Serializable {

    private String name;
    private String phone;
    private int peopleCount;
    private long bookTime;
    private long bookReachTime;
    private String remark;
    private String statusString;
    private Restaurant restaurant;

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public int getPeopleCount() {
        return peopleCount;
    }

    public long getBookTime() {
        return bookTime;
    }

    public long getBookReachTime() {
        return bookReachTime;
    }

    public String getRemark() {
        return remark;
    }

    public String getStatusString() {
        return statusString;
    }

    public Restaurant getRestaurant() {
        return restaurant;
    }
}
