/*
 * Holds a user's credit figures: a total, general and temporary parts, an end time for the
 * temporary part, and a list of UserCreditTemporary entries. Setters store arguments as given and
 * nothing links the fields, so any sums or expiry checks are left to callers.
 */
package com.bradetec.kingmo.bean;

import java.util.List;

public class UserCredit {
    private int id;
    private int credit;
    private int generalCredit;
    private int temporaryCredit;
    private long temporaryCreditEndDate;
    /**
     * The setter keeps the caller's list reference and the getter returns it, so changes made
     * through that list show here; the field is null until set.
     */
    private List<UserCreditTemporary> temporaryCreditList;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCredit() {
        return credit;
    }

    public void setCredit(int credit) {
        this.credit = credit;
    }

    public int getGeneralCredit() {
        return generalCredit;
    }

    public void setGeneralCredit(int generalCredit) {
        this.generalCredit = generalCredit;
    }

    public int getTemporaryCredit() {
        return temporaryCredit;
    }

    public void setTemporaryCredit(int temporaryCredit) {
        this.temporaryCredit = temporaryCredit;
    }

    public long getTemporaryCreditEndDate() {
        return temporaryCreditEndDate;
    }

    public void setTemporaryCreditEndDate(long temporaryCreditEndDate) {
        this.temporaryCreditEndDate = temporaryCreditEndDate;
    }

    public List<UserCreditTemporary> getTemporaryCreditList() {
        return temporaryCreditList;
    }

    public void setTemporaryCreditList(List<UserCreditTemporary> temporaryCreditList) {
        this.temporaryCreditList = temporaryCreditList;
    }
}
