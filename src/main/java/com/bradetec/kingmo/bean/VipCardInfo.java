/*
 * Holds one phone string, exposed only through getPhone.
 */
package com.bradetec.kingmo.bean;

public class VipCardInfo {

    private String phone;

    public String getPhone() {
        return phone;
    }
}
