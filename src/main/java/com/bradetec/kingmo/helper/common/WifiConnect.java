/*
 * Wraps WifiManager to read the current SSID, join a network by SSID, password and cipher type,
 * and check whether an SSID shows up in scan results. Scanning registers a one-shot receiver on
 * the application context. It delivers the answer through the callback, either when results arrive
 * or straight away from the last results when the system refuses a new scan.
 */
package com.bradetec.kingmo.helper.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.bradetec.kingmo.callback.WifiScanCallback;

/**
 * 连接指定的 WiFi、查询当前 SSID、扫描某个 SSID 是否在附近
 */
public class WifiConnect {

    /**
     * Only NOPASS and WEP get their own branch in Connect. WPA and INVALID both go the WPA_PSK
     * route.
     */
    public enum WifiCipherType {
        WIFICIPHER_WEP, WIFICIPHER_WPA, WIFICIPHER_NOPASS, WIFICIPHER_INVALID
    }

    private Context context;
    private WifiManager wifiManager;

    public WifiConnect(Context context) {
        // The application context is used both for the system service and for registering and
        // unregistering the scan receiver.
        this.context = context.getApplicationContext();
        wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
    }

    /** 当前连接的 SSID（系统返回的带引号形式），未连接时为 null */
    public String getSSID() {
        WifiInfo info = wifiManager.getConnectionInfo();
        // A network id of -1 means no network is associated, so a stale SSID is not returned.
        if (info == null || info.getNetworkId() == -1) {
            return null;
        }
        return info.getSSID();
    }

    /**
     * 连接 SSID，WiFi 关闭时先打开；配置无法加入时返回 false
     */
    public Boolean Connect(String ssid, String password, WifiCipherType type) {
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration expects a quoted name. For example, Mall becomes "Mall" with the
        // quotes included.
        config.SSID = "\"" + ssid + "\"";
        if (type == WifiCipherType.WIFICIPHER_NOPASS) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (type == WifiCipherType.WIFICIPHER_WEP) {
            // A quoted WEP key is read as ASCII text, stored in slot 0, which is also used for
            // sending.
            config.wepKeys[0] = "\"" + password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.wepTxKeyIndex = 0;
        } else {
            config.preSharedKey = "\"" + password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        }
        // addNetwork returns -1 when the system rejects the configuration.
        int netId = wifiManager.addNetwork(config);
        if (netId == -1) {
            return false;
        }
        // Passing true disables other configured networks, so the device attempts this one.
        return wifiManager.enableNetwork(netId, true);
    }

    /**
     * 扫描附近的 WiFi，结果中是否有 ssid 交给 callback；WiFi 关闭时 showOpenWifiError
     */
    public void startScanWifi(final String ssid, final WifiScanCallback callback) {
        if (!wifiManager.isWifiEnabled()) {
            callback.showOpenWifiError();
            return;
        }
        // The receiver answers only once and unregisters itself. The done flag covers broadcasts
        // that were already queued before the unregister.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            private boolean done;

            @Override
            public void onReceive(Context c, Intent intent) {
                // 已排队的多个扫描结果广播只处理第一个
                if (done) {
                    return;
                }
                done = true;
                context.unregisterReceiver(this);
                callback.handlerScanResult(hasSSID(ssid));
            }
        };
        context.registerReceiver(receiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // When startScan returns false, no broadcast is awaited. The receiver is removed and the
        // cached results are checked at once.
        if (!wifiManager.startScan()) {
            // 系统限制了扫描频率时用上一次的扫描结果
            context.unregisterReceiver(receiver);
            callback.handlerScanResult(hasSSID(ssid));
        }
    }

    private boolean hasSSID(String ssid) {
        for (ScanResult result : wifiManager.getScanResults()) {
            // ScanResult.SSID has no surrounding quotes, so it is compared directly with the plain
            // ssid.
            if (result.SSID != null && result.SSID.equals(ssid)) {
                return true;
            }
        }
        return false;
    }
}
