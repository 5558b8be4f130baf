/*
 * One credit entry: an int amount, a source text, and the time it was added as a long.
 */
package com.bradetec.kingmo.bean;

public class MyIntegral {

    private int credit;
    private String source;
    private long addTime;

    public int getCredit() {
        return credit;
    }

    public String getSource() {
        return source;
    }

    public long getAddTime() {
        return addTime;
    }
}
