/*
 * Read-only floor entry with an id, a name and the Building object it belongs to.
 */
package com.bradetec.kingmo.bean;

public class ShopFloors {

    private int id;
    private String name;
    private Building building;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Building getBuilding() {
        return building;
    }
}
