/*
 * One label-and-value line: typeRemark and value strings, read through getters.
 */
package com.bradetec.kingmo.bean.fuwu;

public class LostNoticeItem {

    private String typeRemark;
    private String value;

    public String getTypeRemark() {
        return typeRemark;
    }

    public String getValue() {
        return value;
    }
}
