/*
 * Wraps one UserInfoSimple under the name item; it stays null until filled.
 */
package com.bradetec.kingmo.bean;

public class PhoneBackMemeber {

    private UserInfoSimple item;

    public UserInfoSimple getItem() {
        return item;
    }
}
