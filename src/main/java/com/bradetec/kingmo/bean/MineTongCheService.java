/*
 * One service booking record: id, status, chair type, contact person and mobile, a booking
 * timestamp and a refuse message. Only the status can be changed after the object is filled.
 */
package com.bradetec.kingmo.bean;

public class MineTongCheService {

    private int id;
    private int status;
    private String chairType;
    private String contactPerson;
    private String contactMob;
    private long bookTime;
    private String refuseMessage;

    public int getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Sets the code without touching refuseMessage, so that text stays as it was whatever the new
     * status.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public String getChairType() {
        return chairType;
    }

    public String getContactPerson() {
        return contactPerson;
    }

    public String getContactMob() {
        return contactMob;
    }

    public long getBookTime() {
        return bookTime;
    }

    public String getRefuseMessage() {
        return refuseMessage;
    }
}
