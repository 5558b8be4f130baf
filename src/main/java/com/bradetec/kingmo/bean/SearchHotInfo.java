/*
 * Wraps a single hotword string, read-only through its one getter.
 */
package com.bradetec.kingmo.bean;

public class SearchHotInfo {

    private String hotword;

    public String getHotword() {
        return hotword;
    }
}
