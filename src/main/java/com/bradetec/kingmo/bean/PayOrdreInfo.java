/*
 * Holds only an id, which stays 0 when the field is never filled.
 */
package com.bradetec.kingmo.bean;

public class PayOrdreInfo {

    private int id;

    public int getId() {
        return id;
    }
}
