/*
 * Singleton wrapper over one private SharedPreferences file for int and long values; the Context
 * of the first getInstance call fixes the file, and later Contexts are ignored.
 */
package com.bradetec.library.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * library 自己的 SharedPreferences 存取，单例，数据放在 "library_config" 文件里。
 */
public class SharedPreferencesHelper {

    private static final String SP_NAME = "library_config";

    private static SharedPreferencesHelper instance;

    private SharedPreferences sp;

    private SharedPreferencesHelper(Context context) {
        // The application context is used, so the singleton does not keep the caller's Context.
        sp = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized SharedPreferencesHelper getInstance(Context context) {
        if (instance == null) {
            instance = new SharedPreferencesHelper(context);
        }
        return instance;
    }

    public int getInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public void setInt(String key, int value) {
        // commit writes synchronously before returning; its boolean result is not used.
        sp.edit().putInt(key, value).commit();
    }

    public long getLong(String key, long defValue) {
        return sp.getLong(key, defValue);
    }

    public void setLong(String key, long value) {
        sp.edit().putLong(key, value).commit();
    }
}
