/*
 * Adds an icon and a background image address to ShopSimple. Both are read-only and stay null
 * unless filled by deserialization.
 */
package com.bradetec.weibo.bean;

/**
 * 商铺信息
 */
public class ShopInfo extends ShopSimple {

    private static final long serialVersionUID = 6514203893711620981L;

    /**
     * 图标
     */
    private String icon;

    /**
     * 背景图
     */
    private String backgroundImage;

    public String getIcon() {
        return icon;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }
}
