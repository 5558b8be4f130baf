/*
 * A shop reference reduced to an id and an icon string, read-only.
 */
package com.bradetec.kingmo.bean;

public class OrderShopBean {

    private int id;
    private String icon;

    public int getId() {
        return id;
    }

    public String getIcon() {
        return icon;
    }
}
