/*
 * A service type with an id, a name, a status and its MineServiceItem list. Only the status has a
 * setter, so a caller can update it locally without touching the items.
 */
package com.bradetec.kingmo.bean;

import java.util.List;

public class MineServiceType {

    private int id;
    private String serviceName;
    private int status;
    private List<MineServiceItem> items;

    public int getId() {
        return id;
    }

    public String getServiceName() {
        return serviceName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<MineServiceItem> getItems() {
        return items;
    }
}
