/*
 * Checks whether a package is installed by asking PackageManager for its info: a successful lookup
 * means yes, and NameNotFoundException means no. Other exceptions are not caught here.
 */
package com.bradetec.kingmo.helper;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用包查询
 */
public class PackageHepler {

    /**
     * 手机上是否安装了包名为 packageName 的应用
     */
    public static boolean isAvilible(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
