/*
 * A write-only booking request: member id, name, phone, party size, reach time as a long, a remark
 * and an error code, each with only a setter. Primitive fields default to 0 when their setter is
 * never called, so a missing value cannot be told apart from zero.
 */
package com.bradetec.kingmo.bean;

public class RestaurantBookRequestInfo {

    private int memberId;
    private String name;
    private String phone;
    private int peopleCount;
    private long reachTime;
    private String remark;
    private int errorCode;

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPeopleCount(int peopleCount) {
        this.peopleCount = peopleCount;
    }

    public void setReachTime(long reachTime) {
        this.reachTime = reachTime;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
