/*
 * Serializable pair of string ids that places a shop on an indoor map: the floor and the map
 * object on it, both read-only.
 */
package com.bradetec.weibo.bean;

import java.io.Serializable;

/**
 * 商铺在室内地图上的位置：楼层id 和 地图对象id
 */
public class ShopAreaObject implements Serializable {

    private static final long serialVersionUID = 3527640173180416215L;

    private String floorId;

    private String objectId;

    public String getFloorId() {
        return floorId;
    }

    public String getObjectId() {
        return objectId;
    }
}
