/*
 * Static shortcuts that show a Toast with a long or short duration, from either a text string or a
 * string resource id; like Toast.makeText itself, they must be called on a thread that has a
 * Looper.
 */
package com.bradetec.weibo.helper;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast 工具类
 */
public class ToastHelper {
    public static void showToastLong(Context c, String text) {
        Toast.makeText(c, text, Toast.LENGTH_LONG).show();
    }
    public static void showToastLong(Context c, int resId) {
        Toast.makeText(c, resId, Toast.LENGTH_LONG).show();
    }
    public static void showToastShort(Context c, String text) {
        Toast.makeText(c, text, Toast.LENGTH_SHORT).show();
    }
    public static void showToastShort(Context c, int resId) {
        Toast.makeText(c, resId, Toast.LENGTH_SHORT).show();
    }
}
