/*
 * Read-only entry with an int order, a phone string, a head image and elapsedTime, which is kept
 * as a string rather than a number.
 */
package com.bradetec.kingmo.bean.racing;

public class WinDataInfo {

    private int order;
    private String phone;
    private String headImg;
    private String elapsedTime;

    public int getOrder() {
        return order;
    }

    public String getPhone() {
        return phone;
    }

    public String getHeadImg() {
        return headImg;
    }

    public String getElapsedTime() {
        return elapsedTime;
    }
}
