/*
 * Holds one status string; its field is package-private, not private.
 */
package com.bradetec.kingmo.bean;

public class XRSMSResponse {
    String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
