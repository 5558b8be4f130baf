/*
 * Receives the result of a request sent by HttpPostOrPutHelper: either the failure with its
 * message, or the response whose result is the body string.
 */
package com.bradetec.weibo.helper.http;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * Post Put Delete回调接口抽象类
 * @param <T>
 */
public abstract class HttpPostOrPutCallback<T> {
	public abstract void onHttpFailure(HttpException e, String msg);
	public abstract void onHttpSuccess(ResponseInfo<T> responseInfo);
}
