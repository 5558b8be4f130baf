/*
 * Rejects clicks that arrive within 500 ms of the last accepted one.
 */
package com.bradetec.library.utils;

/**
 * @describe 防止多次点击
 */
public class FastClickUtil {
    private static long lastClickTime;

    public static synchronized boolean isFastClick() {
        boolean isFast = false;
        long time = System.currentTimeMillis();
        if (time - lastClickTime < 500) {
            isFast = true;
        } else {
            // Only accepted clicks reset the window: for clicks at 0, 300 and 600 ms, the one at
            // 300 is rejected and the one at 600 is accepted.
            lastClickTime = time;
        }

        return isFast;
    }
}
