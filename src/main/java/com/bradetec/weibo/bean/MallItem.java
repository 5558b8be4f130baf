/*
 * Serializable pair of an id and a name, with plain getters and setters.
 */
package com.bradetec.weibo.bean;

import java.io.Serializable;

/**
 * 商场里的项（商铺等）的基础信息
 */
public class MallItem implements Serializable {

    /**
     * A fixed serial id keeps the serialized form stable.
     */
    private static final long serialVersionUID = -2790262981371707734L;

    /**
     * Integer rather than int, so a missing id reads as null instead of 0.
     */
    private Integer id;

    private String name;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
