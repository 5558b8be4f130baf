/*
 * Receives the outcome of a cached GET: a fresh response, a network failure, or a cached JSON
 * string used in place of the network.
 */
package com.bradetec.kingmo.helper.http;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class HttpGetCacheCallback<T> {

    public abstract void onHttpSuccess(ResponseInfo<T> responseInfo);
    public abstract void onHttpFailure(HttpException e, String s);
    /**
     * Gets the raw cached text rather than a ResponseInfo, so implementations must parse it
     * themselves.
     */
    public abstract void onCacheSuccess(String s);
}
