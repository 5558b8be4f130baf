/*
 * Holds one url string, which its getter returns unchanged.
 */
package com.bradetec.kingmo.bean;

public class PinjianBean {

    private String url;

    public String getUrl() {
        return url;
    }
}
