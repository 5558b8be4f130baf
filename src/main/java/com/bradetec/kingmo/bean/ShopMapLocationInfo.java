/*
 * Serializable pair of floor id and object id strings, both read-only, with the same field shape
 * as ShopNumber.
 */
package com.bradetec.kingmo.bean;

import java.io.Serializable;

public class ShopMapLocationInfo implements Serializable {

    private String floorId;
    private String objectId;

    public String getFloorId() {
        return floorId;
    }

    public String getObjectId() {
        return objectId;
    }
}
