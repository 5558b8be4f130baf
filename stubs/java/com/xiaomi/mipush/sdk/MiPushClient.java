// Stand-in for the Xiaomi push SDK: there is no push server here, so registration never yields a
// registration id and getRegId stays null, as on a device that is not registered.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

    public static void registerPush(Context context, String appId, String appKey) {
        if (Logger.logger != null) {
            Logger.logger.log("registerPush " + appId + ": no push service available");
        }
    }

    public static String getRegId(Context context) {
        return null;
    }
}
