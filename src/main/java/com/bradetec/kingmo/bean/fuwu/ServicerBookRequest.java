/*
 * Plain request bean pairing one crmcode string with a list of ServiceBookItem entries.
 */
package com.bradetec.kingmo.bean.fuwu;

import java.util.List;

public class ServicerBookRequest {

    private String crmcode;

    private List<ServiceBookItem> items;

    public String getCrmcode() {
        return crmcode;
    }

    public void setCrmcode(String crmcode) {
        this.crmcode = crmcode;
    }

    public List<ServiceBookItem> getItems() {
        return items;
    }

    /**
     * Keeps the caller's list reference as given; no copy is made.
     */
    public void setItems(List<ServiceBookItem> items) {
        this.items = items;
    }
}
