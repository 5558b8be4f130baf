/*
 * Holds the status as a boxed Integer, so it can be null, plus a progress string.
 */
package com.bradetec.kingmo.bean.membercard;

public class ApplyCardStatus {

    private Integer status;
    private String progress;

    public Integer getStatus() {
        return status;
    }

    public String getProgress() {
        return progress;
    }
}
