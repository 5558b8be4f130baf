/*
 * Holds a single item name, read-only through getItemName.
 */
package com.bradetec.kingmo.bean.fuwu;

public class ServiceItem {

    private String itemName;

    public String getItemName() {
        return itemName;
    }
}
