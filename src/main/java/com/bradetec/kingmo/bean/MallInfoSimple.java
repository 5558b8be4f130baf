/*
 * A mutable branch id and name pair. The id is a boxed Integer, so it can be null, which differs
 * from 0, and both setters accept null.
 */
package com.bradetec.kingmo.bean;

public class MallInfoSimple {

    private Integer branchId;
    private String branchName;

    public Integer getBranchId() {
        return branchId;
    }

    public void setBranchId(Integer branchId) {
        this.branchId = branchId;
    }

    public String getBranchName() {
        return branchName;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }
}
