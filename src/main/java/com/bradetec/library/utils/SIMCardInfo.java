/*
 * Looks up the telephony service once at construction and reads the line-1 phone number from it on
 * request, returning null when the service is unavailable or the read throws.
 */
package com.bradetec.library.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * SIM 卡信息
 */
public class SIMCardInfo {

    private TelephonyManager telephonyManager;

    public SIMCardInfo(Context context) {
        // Can be null on devices without telephony, which getNativePhoneNumber checks before use.
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * 本机号码；没有权限或 SIM 卡未写入号码时为 null
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String getNativePhoneNumber() {
        try {
            if (telephonyManager == null) {
                return null;
            }
            // The catch below turns any exception from this call, such as a SecurityException for
            // missing phone-state permission, into null.
            return telephonyManager.getLine1Number();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
