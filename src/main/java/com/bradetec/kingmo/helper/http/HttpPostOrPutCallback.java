/*
 * Receives the raw string response or the failure of a JSON POST, PUT or DELETE.
 */
package com.bradetec.kingmo.helper.http;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class HttpPostOrPutCallback<T> {

    public abstract void onHttpSuccess(ResponseInfo<T> responseInfo);
    public abstract void onHttpFailure(HttpException e, String s);
}
