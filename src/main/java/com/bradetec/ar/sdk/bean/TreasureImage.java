package com.bradetec.ar.sdk.bean;

/**
 * 寻宝图（宝箱背景图片地址）
 */
public class TreasureImage {
    private String img;

    public String getImg() {
        return img;
    }
}
