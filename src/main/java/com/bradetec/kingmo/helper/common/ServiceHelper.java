/*
 * Starts a service named by its fully qualified class name, but only after checking the
 * running-service list for that name.
 */
package com.bradetec.kingmo.helper.common;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

/**
 * 按类名启动服务：类存在且没有在运行时才启动
 */
public class ServiceHelper {

    public static void startServiceIfnotrunning(Context context, String className) {
        Class<?> cls;
        try {
            // A name that cannot be loaded ends the call silently, and nothing is started.
            cls = Class.forName(className);
        } catch (ClassNotFoundException e) {
            return;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // MAX_VALUE asks for the whole list. The match is by exact class name.
        for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
            if (className.equals(info.service.getClassName())) {
                return;
            }
        }
        context.startService(new Intent(context, cls));
    }
}
