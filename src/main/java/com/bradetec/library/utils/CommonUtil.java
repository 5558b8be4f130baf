/*
 * Static helpers that report network state, device identifiers, the local MAC and IP addresses,
 * and app and OS version information. Most lookups catch their own exceptions and fall back to
 * false, an empty string or 0 instead of throwing. getIpAddress reuses isNetworkTypeWifi to choose
 * between the Wi-Fi manager and the network interface list.
 */
package com.bradetec.library.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/**
 * 网络、设备与版本信息
 */
public class CommonUtil {

    /**
     * 是否有可用的网络连接
     */
    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return false;
            }
            NetworkInfo info = cm.getActiveNetworkInfo();
            // Requires an established connection, not one still connecting; a null active network
            // means offline.
            return info != null && info.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 当前连接是否为 wifi
     */
    public static boolean isNetworkTypeWifi(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return false;
            }
            NetworkInfo info = cm.getActiveNetworkInfo();
            // Mobile or other connection types return false even when connected.
            return info != null && info.isConnected()
                    && info.getType() == ConnectivityManager.TYPE_WIFI;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 本机 MAC 地址：先从 wlan0 网卡读取，读不到时用 WifiManager 的值
     */
    @SuppressLint("HardwareIds")
    public static String getLocalMacAddress(Context context) {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // Only the wlan0 interface is considered; the name comparison ignores case.
                if (!"wlan0".equalsIgnoreCase(nif.getName())) {
                    continue;
                }
                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null || macBytes.length == 0) {
                    // A missing or empty hardware address stops the scan and falls through to the
                    // WifiManager fallback.
                    break;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte becomes two uppercase hex digits plus a colon; the trailing colon
                    // is removed below, giving six colon-separated pairs.
                    sb.append(String.format("%02X:", b));
                }
                sb.deleteCharAt(sb.length() - 1);
                return sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            if (wifi != null) {
                WifiInfo info = wifi.getConnectionInfo();
                if (info != null && info.getMacAddress() != null) {
                    return info.getMacAddress();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Empty string when neither source yields an address.
        return "";
    }

    /**
     * 本机 IPv4 地址：wifi 连接时取 wifi 地址，否则取第一个非回环的 IPv4 地址
     */
    public static String getIpAddress(Context context) {
        try {
            if (isNetworkTypeWifi(context)) {
                WifiManager wifi = (WifiManager) context.getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);
                if (wifi != null && wifi.getConnectionInfo() != null) {
                    int ip = wifi.getConnectionInfo().getIpAddress();
                    // An address value of 0 means none is assigned, so the code falls through to
                    // the interface scan.
                    if (ip != 0) {
                        // The Wi-Fi address int holds the first octet in its lowest byte, so the
                        // octets are read from the low end upward.
                        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "."
                                + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
                    }
                }
            }
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    // Returns the first non-loopback IPv4 address in interface order, which can
                    // belong to a mobile or other interface.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 设备 ID（ANDROID_ID）
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceID(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            // A null ANDROID_ID becomes an empty string.
            return id == null ? "" : id;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 版本名 versionName
     */
    public static String getVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Empty string when package info or the version name is unavailable.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * 当前版本名
     */
    public static String getCurVersion(Context context) {
        // Returns the same value as getVersion.
        return getVersion(context);
    }

    /**
     * 版本号 versionCode，取不到时为 0
     */
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * 系统版本，如 "8.1.0"
     */
    public static String getOsVersion(Context context) {
        // The context is not used; the value comes from the OS build.
        return Build.VERSION.RELEASE;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            // Flags of 0 request only the basic package info, which includes the version fields.
            return pm.getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
