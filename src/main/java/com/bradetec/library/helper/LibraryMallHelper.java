/*
 * Reads and writes the selected mall id and the user id through SharedPreferencesHelper under
 * fixed keys. A null context reads as 0 and skips the write, and the map mall id is a constant.
 */
package com.bradetec.library.helper;

import android.content.Context;

public class LibraryMallHelper {

    // 商场id key
    private static final String KEY_MALLID = "selected_mallid_";
    // 用户id
    private static final String KEY_UID = "uid_";

    public static int getMallId(Context context) {
        if (context == null) {
            return 0;
        }
        return SharedPreferencesHelper.getInstance(context).getInt(KEY_MALLID, 0);
    }

    //获取地图mallID
    public static int getMapMallId(Context context) {
        // Returns a fixed value, and the context is not read.
        return 11;
    }

    public static void setMallId(Context context, int mallId) {
        if (context != null) {
            SharedPreferencesHelper.getInstance(context).setInt(KEY_MALLID, mallId);
        }
    }

    /**
     * 获取用户ID
     */
    public static int getUID(Context context) {
        if (context == null) {
            return 0;
        }
        return SharedPreferencesHelper.getInstance(context).getInt(KEY_UID, 0);
    }

    public static void setUId(Context context, int UId) {
        if (context != null) {
            SharedPreferencesHelper.getInstance(context).setInt(KEY_UID, UId);
        }
    }
}
