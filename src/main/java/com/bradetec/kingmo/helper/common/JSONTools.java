/*
 * Provides static helpers for turning JSON text into objects and for building and opening the full
 * addresses that API responses give in relative form. Both formatURL overloads delegate to the
 * same-named class in the com.bradetec.weibo package. openAdURL builds the address with the
 * four-argument formatURL and then chooses how to open it.
 */
package com.bradetec.kingmo.helper.common;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * JSON 解析与接口地址拼接
 */
public class JSONTools {

    /**
     * 把 JSON 解析成指定的类，JSON 不合法或为空时返回 null
     */
    public static <T> T fromJSONString(String json, Class<T> clazz) {
        // Null or empty input returns null before Gson is created, so callers only ever need to
        // check for null.
        if (json == null || json.equals("")) {
            return null;
        }
        // A new Gson is built on each call. Malformed JSON, or JSON whose shape does not fit
        // clazz, ends in one of the two catches and also returns null.
        try {
            return new Gson().fromJson(json, clazz);
        } catch (JsonParseException e) {
            return null;
        } catch (IllegalStateException e) {
            return null;
        }
    }

    /**
     * 把接口返回的相对地址拼成完整地址（与动态模块共用同一规则）
     */
    public static String formatURL(String url, String schema, String host, String contextPath) {
        return com.bradetec.weibo.helper.common.JSONTools.formatURL(url, schema, host, contextPath);
    }

    /**
     * 同上，并加上图片宽度参数
     */
    public static String formatURL(String url, String schema, String host, String contextPath, int width) {
        return com.bradetec.weibo.helper.common.JSONTools.formatURL(url, schema, host, contextPath, width);
    }

    /**
     * 打开广告链接：应用自己的 scheme 交给 SchemaActivity，其他地址在应用内浏览器打开
     */
    public static void openAdURL(Context context, String url, String schema, String host, String contextPath,
                                 boolean isTransparent) {
        // An empty or null result stops here, so neither the browser page nor an intent is opened.
        String address = formatURL(url, schema, host, contextPath);
        if (address == null || address.equals("")) {
            return;
        }
        // Only the http and https prefixes go to the in-app browser page. Any other form, such as
        // a custom scheme, goes through ACTION_VIEW.
        if (address.startsWith("http://") || address.startsWith("https://")) {
            ActivityStartHelper.goActivityWhickNestBrowserfragment(context, "", address, false, true, isTransparent);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(address));
            // NEW_TASK lets this start from a Context that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // 没有能处理该地址的应用时不做处理
            }
        }
    }
}
