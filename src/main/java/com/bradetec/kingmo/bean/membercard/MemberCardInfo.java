/*
 * Serializable, read-only card record: holder name and phone, cardCode and aliasCode, a boxed
 * cardStatus that may be null along with its text form, and a Properties object. Java
 * serialization also needs that Properties value to be serializable, or the field to be null.
 */
package com.bradetec.kingmo.bean.membercard;

import java.io.Serializable;

public class MemberCardInfo implements Serializable {

    private String name;
    private String phone;
    private String cardCode;
    private String aliasCode;
    private Integer cardStatus;
    private String cardStatusText;
    private Properties properties;

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getCardCode() {
        return cardCode;
    }

    public String getAliasCode() {
        return aliasCode;
    }

    public Integer getCardStatus() {
        return cardStatus;
    }

    public String getCardStatusText() {
        return cardStatusText;
    }

    public Properties getProperties() {
        return properties;
    }
}
