/*
 * Read-only record of one application: a status code, POS and receipt numbers, a receipt image
 * string, the apply time as a long and a refusal message. Nothing in the class assigns these
 * fields.
 */
package com.bradetec.kingmo.bean;

public class SelfCreditRecord {

    private int status;
    private String posNo;
    private String receiptNo;
    private String redeiptImg;
    private long applyTime;
    private String refuseMessage;

    public int getStatus() {
        return status;
    }

    public String getPosNo() {
        return posNo;
    }

    public String getReceiptNo() {
        return receiptNo;
    }

    public String getRedeiptImg() {
        return redeiptImg;
    }

    public long getApplyTime() {
        return applyTime;
    }

    public String getRefuseMessage() {
        return refuseMessage;
    }
}
