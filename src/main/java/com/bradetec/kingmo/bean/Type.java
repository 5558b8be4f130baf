/*
 * Serializable id-and-name pair with getters only, with the same fields as RestaurantType.
 */
package com.bradetec.kingmo.bean;

import java.io.Serializable;

public class Type implements Serializable {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
