/*
 * One service item: a numeric type id, plus a type name, remark and value as strings, read only
 * through getters.
 */
package com.bradetec.kingmo.bean;

public class MineServiceItem {

    private int typeId;
    private String typeName;
    private String typeRemark;
    private String value;

    public int getTypeId() {
        return typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getTypeRemark() {
        return typeRemark;
    }

    public String getValue() {
        return value;
    }
}
