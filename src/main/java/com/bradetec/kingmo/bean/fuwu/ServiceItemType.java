/*
 * Read-only description of one field type: typeId, then typeName, serviceName, fieldType and
 * valueType strings, plus its list of ServiceItem choices. Its typeId, typeName, serviceName and
 * fieldType match constructor parameters of ServiceBookItem.
 */
package com.bradetec.kingmo.bean.fuwu;

import java.util.List;

public class ServiceItemType {

    private int typeId;
    private String typeName;
    private String serviceName;
    private String fieldType;
    private String valueType;
    private List<ServiceItem> items;

    public int getTypeId() {
        return typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getFieldType() {
        return fieldType;
    }

    public String getValueType() {
        return valueType;
    }

    public List<ServiceItem> getItems() {
        return items;
    }
}
