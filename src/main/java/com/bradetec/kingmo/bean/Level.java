/*
 * Holds only a name string, which stays null until the field is filled.
 */
package com.bradetec.kingmo.bean;

public class Level {

    private String name;

    public String getName() {
        return name;
    }
}
