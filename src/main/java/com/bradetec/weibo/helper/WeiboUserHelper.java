/*
 * Reads the current user's type, member id and manager id from the handler held by
 * WeiboInitHelper.getInstance(context) on every call and caches nothing, so each value reflects
 * the handler's state at the moment of the call.
 */
package com.bradetec.weibo.helper;

import android.content.Context;

import com.bradetec.weibo.WeiboInitHelper;

public class WeiboUserHelper {
    Context context;
    public WeiboUserHelper(Context c) {
        this.context = c;
    }
    public int getUserType() {
        return WeiboInitHelper.getInstance(context).getWeiboHandler().getUserType();
    }
    public Integer getMemberId() {
        return WeiboInitHelper.getInstance(context).getWeiboHandler().getMemberId();
    }
    public Integer getManagerId() {
        return WeiboInitHelper.getInstance(context).getWeiboHandler().getManagerId();
    }
}
