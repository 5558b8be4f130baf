/*
 * Declares the two outcomes a request caller handles: success with the response text, or a network
 * failure with its exception and message.
 */
package com.bradetec.kingmo.helper.api;

import com.lidroid.xutils.exception.HttpException;

/**
 * 接口请求回调：成功时传入返回的 JSON（错误码非 0 时为 null），联网失败时 onFailure
 */
public interface ApiGetCallback {
    void onSuccess(String result);

    void onFailure(HttpException error, String msg);
}
