/*
 * Serializable shop type built from an id and a name. The constructor does not set icon, so
 * getIcon returns null unless the field is filled from outside.
 */
package com.bradetec.kingmo.bean;

import java.io.Serializable;

public class ShopType implements Serializable {

    private int id;
    private String name;
    private String icon;

    public ShopType(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }
}
