/*
 * Floor id and object id strings, read through getters; nothing here assigns them.
 */
package com.bradetec.kingmo.bean;

public class ShopNumber {

    private String floorId;
    private String objectId;

    public String getFloorId() {
        return floorId;
    }

    public String getObjectId() {
        return objectId;
    }
}
