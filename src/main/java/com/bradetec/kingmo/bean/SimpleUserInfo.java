/*
 * Read-only user summary: id, name and the needBindCrmCard flag, which is false unless assigned
 * from outside.
 */
package com.bradetec.kingmo.bean;

public class SimpleUserInfo {

    private int id;
    private String name;
    private boolean needBindCrmCard;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isNeedBindCrmCard() {
        return needBindCrmCard;
    }
}
