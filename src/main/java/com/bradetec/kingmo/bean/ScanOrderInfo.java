/*
 * Mixed holder: sn, payAmt (kept as text), validTime and status are read-only through getters,
 * while memberId and memberPassEncrypt can only be set. No method here reads those two back.
 */
package com.bradetec.kingmo.bean;

public class ScanOrderInfo {

    private String sn;
    private String payAmt;
    private long validTime;
    private int status;
    private int memberId;
    private String memberPassEncrypt;

    public String getSn() {
        return sn;
    }

    public String getPayAmt() {
        return payAmt;
    }

    public long getValidTime() {
        return validTime;
    }

    public int getStatus() {
        return status;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public void setMemberPassEncrypt(String memberPassEncrypt) {
        this.memberPassEncrypt = memberPassEncrypt;
    }
}
