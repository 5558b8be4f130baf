/*
 * Sends POST, PUT and DELETE requests whose body is a JSON string encoded as UTF-8, using xUtils
 * HttpUtils with no retries. The outcome is passed to an HttpPostOrPutCallback and each response
 * is logged; nothing is cached or checked for an error code.
 */
package com.bradetec.weibo.helper.http;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.bradetec.weibo.helper.L;

import org.apache.http.entity.StringEntity;

public class HttpPostOrPutHelper {
    private final String TAG = "HttpPostOrPutHelper";

    /**
     * post提交
     */
    public void httpPOST(String url, String params, final HttpPostOrPutCallback callback) {
        // The default HttpUtils constructor is used, so none of the HTTP_TIMEOUT settings of the
        // GET helper apply here.
        HttpUtils http = new HttpUtils();
        http.configRequestRetryCount(0);
        try {
            RequestParams params2 = new RequestParams();
            // The Content-Type is fixed to JSON in UTF-8, and the StringEntity below encodes the
            // body with the same charset so the two match.
            params2.setHeader("Content-Type", "application/json;charset=UTF-8");
            // A null params makes the StringEntity constructor throw. The outer catch only prints
            // the error, so the callback is never invoked.
            StringEntity stringEntity = new StringEntity(params, "UTF-8");
            params2.setBodyEntity(stringEntity);
            http.send(HttpRequest.HttpMethod.POST, url, params2, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException e, String msg) {
                    L.i(TAG, msg);
                    try {
                        callback.onHttpFailure(e, msg);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    L.i(TAG, responseInfo.statusCode + "");
                    L.i(TAG, responseInfo.result);
                    // Unlike onFailure, exceptions thrown by the callback here are not caught by
                    // this class.
                    callback.onHttpSuccess(responseInfo);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * put提交
     */
    public void httpPUT(String url, String params, final HttpPostOrPutCallback callback) {
        // Same flow as httpPOST; only the HTTP method is different.
        HttpUtils http = new HttpUtils();
        http.configRequestRetryCount(0);
        try {
            RequestParams params2 = new RequestParams();
            params2.setHeader("Content-Type", "application/json;charset=UTF-8");
            StringEntity stringEntity = new StringEntity(params, "UTF-8");
            params2.setBodyEntity(stringEntity);
            http.send(HttpRequest.HttpMethod.PUT, url, params2, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException e, String msg) {
                    L.i(TAG, msg);
                    try {
                        callback.onHttpFailure(e, msg);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    L.i(TAG, responseInfo.statusCode + "");
                    L.i(TAG, responseInfo.result);
                    callback.onHttpSuccess(responseInfo);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * DELETE提交
     */
    public void httpDELETE(String url, String params, final HttpPostOrPutCallback callback) {
        HttpUtils http = new HttpUtils();
        http.configRequestRetryCount(0);
        try {
            RequestParams params2 = new RequestParams();
            params2.setHeader("Content-Type", "application/json;charset=UTF-8");
            // For DELETE the body is optional. When params is null or empty only the header is
            // sent, so a null here does not throw the way it does in POST and PUT.
            if (params != null && !params.equals("")) {
                StringEntity stringEntity = new StringEntity(params, "UTF-8");
                params2.setBodyEntity(stringEntity);
            }
            http.send(HttpRequest.HttpMethod.DELETE, url, params2, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException e, String msg) {
                    L.i(TAG, msg);
                    try {
                        callback.onHttpFailure(e, msg);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    L.i(TAG, responseInfo.statusCode + "");
                    L.i(TAG, responseInfo.result);
                    callback.onHttpSuccess(responseInfo);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
