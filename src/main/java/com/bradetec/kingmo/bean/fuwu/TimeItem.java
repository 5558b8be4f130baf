/*
 * Pairs a minute count with a remark string; the constructor fixes both and getters read them.
 */
package com.bradetec.kingmo.bean.fuwu;

public class TimeItem {

    private int minute;
    private String remark;

    public TimeItem(int minute, String remark) {
        this.minute = minute;
        this.remark = remark;
    }

    public int getMinute() {
        return minute;
    }

    public String getRemark() {
        return remark;
    }
}
