/*
 * Handles the mall WiFi flow. It checks the connected SSID through WifiConnect and keeps the phone
 * number and SMS code in the private "wifi_xr" preferences. It then sends them, together with the
 * device MAC, to the mall's WiFi portal over HttpClientRequestHelper. Results reach the optional
 * WifiHelperCallback, so every callback call is guarded against null. When no credentials are
 * stored, authentication sends the user to the SMS fragment instead of making a request.
 */
package com.bradetec.kingmo.helper.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import com.bradetec.kingmo.bean.MallInfo;
import com.bradetec.kingmo.bean.XRSMSResponse;
import com.bradetec.kingmo.callback.WifiHelperCallback;
import com.bradetec.kingmo.callback.WifiScanCallback;
import com.bradetec.kingmo.fragment.WifiXRSMSFragment;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.kingmo.helper.http.HttpClientRequestHelper;
import com.bradetec.library.utils.CommonUtil;

/**
 * 商场 WiFi：判断是否连上商场的 SSID，保存短信验证得到的手机号和验证码，用它们向商场 WiFi 认证服务器认证
 */
public class WifiHelper {

    /**
     * One preferences file holds both keys, which is why clearWifi_XR_Info can simply clear the
     * whole file.
     */
    private static final String PREF = "wifi_xr";
    private static final String KEY_PHONE = "xr_phone";
    private static final String KEY_PW = "xr_pw";

    private Context context;
    private WifiHelperCallback callback;
    private WifiConnect wifiConnect;

    public WifiHelper(Context context) {
        this(context, null);
    }

    public WifiHelper(Context context, WifiHelperCallback callback) {
        this.context = context;
        this.callback = callback;
        this.wifiConnect = new WifiConnect(context);
    }

    /** 当前是否连在 ssid 上 */
    public boolean checkConnectToSSID(String ssid) {
        String current = wifiConnect.getSSID();
        if (current == null || ssid == null) {
            return false;
        }
        // The system SSID is quoted, so the quotes are stripped first. "\"Mall\"" compares equal
        // to Mall.
        return current.replace("\"", "").equals(ssid);
    }

    public void saveWiFi_XR_PW(String pw) {
        prefs().edit().putString(KEY_PW, pw).apply();
    }

    public void saveWiFi_XR_Phone(String phone) {
        prefs().edit().putString(KEY_PHONE, phone).apply();
    }

    public void clearWifi_XR_Info() {
        prefs().edit().clear().apply();
    }

    /** 是否已有认证信息，结果交给 checkAuthCallback */
    public void checkAuthSuccessOrFail() {
        if (callback != null) {
            // Reports only whether both credentials are stored. No server check is made.
            callback.checkAuthCallback(hasAuthInfo());
        }
    }

    /** 扫描商场的 SSID */
    public void startConnectSSID(String ssid, WifiScanCallback scanCallback) {
        wifiConnect.startScanWifi(ssid, scanCallback);
    }

    /**
     * 用保存的手机号和验证码向认证服务器认证（与 WifiXRSMSFragment 校验验证码的请求相同）；
     * 没有认证信息时打开短信验证页
     */
    public void startXRConnect(MallInfo mallInfo) {
        // Without both credentials, the SMS page is opened and the callback learns a page was
        // shown, but connectXR is never called.
        if (!hasAuthInfo()) {
            ActivityStartHelper.goActivityWhickNestSomefragment(context, WifiXRSMSFragment.class, null);
            if (callback != null) {
                callback.openWebview();
            }
            return;
        }
        String mac = CommonUtil.getLocalMacAddress(context);
        if (mac != null) {
            // Separators are removed and letters uppercased, so aa:bb:cc:dd:ee:ff becomes
            // AABBCCDDEEFF.
            mac = mac.replace("-", "").replace(":", "").toUpperCase();
        }
        // The placeholders take, in order, the portal host from the mall's properties, the stored
        // phone, the MAC and the stored code. The SID value is fixed.
        String url = String.format("https://%1$s/authorization/?AN=%2$s&MAC=%3$s&PW=%4$s&SID=3XXXXXXXXXXXXX",
                mallInfo.getMallProperties().getWifiPortalAddress(), prefs().getString(KEY_PHONE, ""),
                mac, prefs().getString(KEY_PW, ""));
        new HttpClientRequestHelper().sendRequestWithHttpClient(url, true,
                new HttpClientRequestHelper.HttpClientCallback() {
                    // Set in result and read in end. The request helper always posts end after
                    // result on the same main-thread handler, so the flag is final by then.
                    private boolean ok;

                    @Override
                    public void result(int code, String result) {
                        if (result == null) {
                            return;
                        }
                        // Any body that contains "success", in any letter case, counts as
                        // authenticated without further parsing.
                        if (result.toLowerCase().contains("success")) {
                            ok = true;
                            return;
                        }
                        try {
                            XRSMSResponse response = new Gson().fromJson(result, XRSMSResponse.class);
                            // Otherwise the body is read as JSON, and only status "1" counts.
                            // Unparseable text leaves ok false.
                            ok = response != null && "1".equals(response.getStatus());
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void timeout() {
                    }

                    @Override
                    public void end() {
                        if (callback != null) {
                            callback.connectXR(ok);
                        }
                    }
                });
    }

    private boolean hasAuthInfo() {
        // Both values must be non-empty, and a missing key reads as "".
        return !prefs().getString(KEY_PHONE, "").equals("") && !prefs().getString(KEY_PW, "").equals("");
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
    }
}
