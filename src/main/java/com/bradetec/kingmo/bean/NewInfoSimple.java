/*
 * Holds a single news string, which stays null until the field is filled.
 */
package com.bradetec.kingmo.bean;

public class NewInfoSimple {

    private String news;

    public String getNews() {
        return news;
    }
}
