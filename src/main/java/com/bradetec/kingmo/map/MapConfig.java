/*
 * Holds map-related settings: string codes for click state, display mode and service type, static
 * values set when the class loads, and an HTTP timeout. It also provides getMAC, which prefers a
 * MAC stored in default shared preferences over the device's own.
 */
package com.bradetec.kingmo.map;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.bradetec.kingmo.ConfigCommon;
import com.bradetec.kingmo.R;
import com.bradetec.library.utils.CommonUtil;

public class MapConfig {
    /**
     * Codes are compared as strings, and several groups reuse "1" and "0", so a value only has
     * meaning together with its field.
     */
    public static final String CLICK_DISABLE_0 = "0";
    public static final String CLICK_ENABLE_1 = "1";
    public static final String ARRIELED_1 = "1";
    public static final String DISPLAY_LOGO_1 = "1";
    public static final String DISPLAY_NAMEANDLOGO_2 = "2";
    public static final String DISPLAY_NAME_0 = "0";
    public static final String SERVICE_TYPE_DIANPU_0 = "0";
    public static final String SERVICE_TYPE_XINSHOUJIAN_1 = "1";
    public static final String SERVICE_TYPE_ZHISHENGDIANTI_2 = "2";
    public static final String SERVICE_TYPE_SHOUFUDIANTI_3 = "3";
    public static final String SERVICE_TYPE_YINGERFANG_4 = "4";
    public static final String SERVICE_TYPE_BURUSHI_5 = "5";
    public static final String SERVICE_TYPE_LOUTI_6 = "6";
    public static final String SERVICE_TYPE_CUNBAOCHU_7 = "7";
    public static final String SERVICE_TYPE_TIKUANJI_8 = "8";
    public static final String SERVICE_TYPE_SHOUJICHONGDIAN_9 = "9";
    public static final String SERVICE_TYPE_GAIYICHU_10 = "10";
    public static final String SERVICE_TYPE_KEFUZHONGXIN_11 = "11";
    public static final String SERVICE_TYPE_GUIBINFUWU_12 = "12";
    public static final String SERVICE_TYPE_TINGCHEWEI_13 = "13";
    public static final String SERVICE_TYPE_QICHECHURUKOU_14 = "14";
    public static final String SERVICE_TYPE_CHURUKOU_15 = "15";
    public static final String SERVICE_TYPE_SHOUYINTAI_16 = "16";
    public static final String SERVICE_TYPE_SHOUYELOU_17 = "17";
    public static final String SERVICE_TYPE_NOTHING_N1 = "-1";


    /**
     * Public and not final, so other code can replace these after the static block sets them.
     */
    public static String ENCODING;
    public static String AES_KEY;
    public static String PAKAGENAME;
    public static String WIFI_SSID;
    public static String SDCARD_PATH;


    public static String getMAC(Context mContext) {
        String mMAC;
        String mac = CommonUtil.getLocalMacAddress(mContext);
        SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // The device MAC is the default, so a missing key yields it; the check below also covers a
        // stored empty string.
        String saveMac = mSharedPreferences.getString(mContext.getString(R.string.key_mobcbmap_location_mac), mac);
        if (saveMac == null || saveMac.equals("")) {
            mMAC = mac;
        } else {
            mMAC = saveMac;
        }

        return mMAC;
    }


    public static int HTTP_TIMEOUT = 3500;

    static {
        PAKAGENAME = "com.bradetec.kingmo";
        // Copies the value current when this class loads; a later reassignment of
        // ConfigCommon.SDCARD_PATH is not picked up here.
        SDCARD_PATH = ConfigCommon.SDCARD_PATH;
        WIFI_SSID = "KINGMO";
        AES_KEY = "YOUR_AES_KEY_16B";
        ENCODING = "UTF-8";
    }


}
