/*
 * Holds an unread count, which defaults to 0 when it is never filled.
 */
package com.bradetec.kingmo.bean;

public class NewsCount {

    private int unreadCount;

    public int getUnreadCount() {
        return unreadCount;
    }
}
