/*
 * Static wrappers around android.util.Log that write only while the isDebug flag is set. The
 * one-argument overloads always use the fixed TAG, and the two-argument overloads take the tag
 * from the caller. Each message is prefixed with an empty string, so a null msg is logged as the
 * text "null".
 */
package com.bradetec.weibo.helper;

import android.content.Context;
import android.util.Log;

/**
 * Log工具类
 */
public class L {

    private static final String TAG = "BRADETEC"; // 下面四个是默认tag的函数
    private static Context context = null;
    /**
     * Checked by every logging method; it starts true, so messages are written unless something
     * changes it.
     */
    private static Boolean isDebug = true;

    private static L _instance = null;

    public L(Context context) {
        L.context = context;
    }

    /**
     * The instance is created only on the first call, so later calls keep the Context from that
     * first call; calling the constructor directly replaces the static context.
     */
    public static L getInstance(Context context) {
        if (_instance == null) {
            _instance = new L(context);
        }

        checkIsDebug();

        return _instance;
    }

    private static void checkIsDebug() {

    }


    public static void i(String msg) {
        if (isDebug)
            Log.i(TAG, "" + msg);
    }

    public static void d(String msg) {
        if (isDebug)
            Log.d(TAG, "" + msg);
    }

    public static void e(String msg) {
        if (isDebug)
            Log.e(TAG, "" + msg);
    }

    public static void v(String msg) {
        if (isDebug)
            Log.v(TAG, "" + msg);
    }

    // 下面是传入自定义tag的函数
    public static void i(String tag, String msg) {
        if (isDebug)
            Log.i(tag, "" + msg);
    }

    public static void d(String tag, String msg) {
        if (isDebug)
            Log.d(tag, "" + msg);
    }

    public static void e(String tag, String msg) {
        if (isDebug)
            Log.e(tag, "" + msg);
    }

    public static void v(String tag, String msg) {
        if (isDebug)
            Log.v(tag, "" + msg);
    }
}
