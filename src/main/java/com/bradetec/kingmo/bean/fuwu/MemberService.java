/*
 * Read-only description of a service: name, description, phone, address text, a floorId and oid
 * pair, a url and the skipUrl flag. Nothing here ties skipUrl to url, so any choice between them
 * is up to the caller.
 */
package com.bradetec.kingmo.bean.fuwu;

public class MemberService {

    private String name;
    private String description;
    private String serviceTel;
    private String serviceAddressDes;
    private String floorId;
    private String oid;
    private String url;
    private boolean skipUrl;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getServiceTel() {
        return serviceTel;
    }

    public String getServiceAddressDes() {
        return serviceAddressDes;
    }

    public String getFloorId() {
        return floorId;
    }

    public String getOid() {
        return oid;
    }

    public String getUrl() {
        return url;
    }

    public boolean isSkipUrl() {
        return skipUrl;
    }
}
