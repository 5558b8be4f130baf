/*
 * One dish line: the DishInfo, a count and a price string. It is Serializable and read-only
 * through getters.
 */
package com.bradetec.kingmo.bean;

import java.io.Serializable;

public class MemberDishesItem implements Serializable {

    private DishInfo dishes;
    private int count;
    private String price;

    public DishInfo getDishes() {
        return dishes;
    }

    public int getCount() {
        return count;
    }

    public String getPrice() {
        return price;
    }
}
