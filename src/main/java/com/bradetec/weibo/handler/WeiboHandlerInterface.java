/*
 * Values and actions the host app supplies: user type and ids, a login check, and opening a shop's
 * map or a browser URL.
 */
package com.bradetec.weibo.handler;

import android.app.Activity;
import android.content.Context;

import com.bradetec.weibo.bean.ShopInfo;

/**
 * app外传参
 */
public interface WeiboHandlerInterface {

    /**
     * 用户类型
     */
    int getUserType();

    Integer getMemberId();
    Integer getManagerId();

    boolean checkLoginAndRedirect(Context context);

    void openMapByShop(ShopInfo info);

    void openBrowser(Activity activity, String url);

}
