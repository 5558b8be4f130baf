/*
 * Wrapper holding one VipCardInfo under item, null until set.
 */
package com.bradetec.kingmo.bean;

public class VipCard {
    private VipCardInfo item;

    public VipCardInfo getItem() {
        return item;
    }

    public void setItem(VipCardInfo item) {
        this.item = item;
    }
}
