/*
 * One temporary credit amount with its end time, the element type of UserCredit's
 * temporaryCreditList; both fields read 0 until set.
 */
package com.bradetec.kingmo.bean;

public class UserCreditTemporary {
    private int temporaryCredit;
    private long endDate;

    public int getTemporaryCredit() {
        return temporaryCredit;
    }

    public void setTemporaryCredit(int temporaryCredit) {
        this.temporaryCredit = temporaryCredit;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }
}
