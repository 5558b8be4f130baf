/*
 * Write-only booking request whose fields, including bookTime and count, are all strings. Callers
 * must therefore format numbers and times before setting them, and nothing here validates them.
 */
package com.bradetec.kingmo.bean.fuwu;

public class ChairsBookRequest {

    private String type;
    private String name;
    private String mob;
    private String bookTime;
    private String count;

    public void setType(String type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMob(String mob) {
        this.mob = mob;
    }

    public void setBookTime(String bookTime) {
        this.bookTime = bookTime;
    }

    public void setCount(String count) {
        this.count = count;
    }
}
