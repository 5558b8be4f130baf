/*
 * Serializable wrapper holding only the name of a shop's main business type, exposed read-only.
 */
package com.bradetec.weibo.bean;

import java.io.Serializable;

/**
 * 商铺主营类型
 */
public class ShopTypeObject implements Serializable {

    private static final long serialVersionUID = -1740536092542786430L;

    private String name;

    public String getName() {
        return name;
    }
}
