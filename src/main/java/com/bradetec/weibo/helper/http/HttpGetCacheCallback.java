/*
 * Receives the result of a HttpGetCacheHelper GET: a network failure, a network response, or a
 * cached body string.
 */
package com.bradetec.weibo.helper.http;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class HttpGetCacheCallback<T> {
	public abstract void onHttpFailure(HttpException e, String msg);
	public abstract void onHttpSuccess(ResponseInfo<T> responseInfo);
	public abstract void onCacheSuccess(String cache);
}
