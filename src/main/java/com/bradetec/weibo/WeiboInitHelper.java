/*
 * Process-wide holder for the WeiboHandlerInterface. getInstance lazily creates one instance,
 * synchronized, around the application context and seeds it with a WeiboHandler. setWeiboHandler
 * lets callers replace that handler.
 */
package com.bradetec.weibo;

import android.content.Context;

import com.bradetec.weibo.handler.WeiboHandler;
import com.bradetec.weibo.handler.WeiboHandlerInterface;

public class WeiboInitHelper {
    static WeiboInitHelper _instance;

    WeiboHandlerInterface weiboHandler;

    public static synchronized WeiboInitHelper getInstance(Context context) {
        if (_instance == null) {
            _instance = new WeiboInitHelper(context.getApplicationContext());
        }

        return _instance;
    }

    /**
     * Public, so a direct call makes a separate instance, not the one getInstance returns.
     */
    public WeiboInitHelper(Context context) {
        this.weiboHandler = new WeiboHandler(context);
    }

    public void setWeiboHandler(WeiboHandlerInterface weiboHandler) {
        this.weiboHandler = weiboHandler;
    }

    public WeiboHandlerInterface getWeiboHandler() {
        return weiboHandler;
    }
}
