/*
 * Sends JSON bodies with POST, PUT or DELETE. Each call makes a fresh xUtils HttpUtils with
 * retries off and forwards the string response or the failure to an HttpPostOrPutCallback. Nothing
 * is cached and the body's error code is not checked, so callers must inspect the result
 * themselves. The three methods share one shape; only the verb differs, and DELETE also accepts a
 * missing body.
 */
package com.bradetec.kingmo.helper.http;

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

    public void httpPOST(final String url,String jsonStr,final HttpPostOrPutCallback callback){

        // Uses the HttpUtils no-argument constructor, not the fixed 60000 ms timeouts of the GET
        // helper.
        HttpUtils http = new HttpUtils();
        // With zero retries, a failed request reaches onFailure once and is not sent again.
        http.configRequestRetryCount(0);
        try {
            RequestParams params = new RequestParams();
            params.setHeader("Content-Type", "application/json;charset=UTF-8");
            // The UTF-8 encoding matches the charset in the Content-Type header. A null jsonStr
            // makes the StringEntity constructor throw; the catch below only prints it, so no
            // callback fires.
            params.setBodyEntity(new StringEntity(jsonStr, "UTF-8"));

            http.send(HttpRequest.HttpMethod.POST,
                    url,
                    params,
                    new RequestCallBack<String>() {

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            L.i(TAG, msg);
                            try{
                                // Exceptions from the caller's failure handler are caught and
                                // printed.
                                callback.onHttpFailure(error, msg);
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            L.i(TAG, responseInfo.statusCode+"");
                            L.i(TAG, responseInfo.result);

                            // Called for any response xUtils treats as a success, whatever error
                            // code the body holds. Unlike the failure path, it has no try/catch,
                            // so exceptions from onHttpSuccess go to xUtils.
                            callback.onHttpSuccess(responseInfo);

                        }
                    });
        } catch (Exception e) {
            // Any setup error, such as an unsupported encoding, ends here and the callback is
            // never called.
            e.printStackTrace();
        }
    }

    /**
     * Same flow as httpPOST, but sends the body with PUT.
     */
    public void httpPUT(final String url,String jsonStr,final HttpPostOrPutCallback callback){

        HttpUtils http = new HttpUtils();
        http.configRequestRetryCount(0);
        try {
            RequestParams params = new RequestParams();
            params.setHeader("Content-Type", "application/json;charset=UTF-8");
            params.setBodyEntity(new StringEntity(jsonStr, "UTF-8"));

            http.send(HttpRequest.HttpMethod.PUT,
                    url,
                    params,
                    new RequestCallBack<String>() {

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            L.i(TAG, msg);
                            try{
                                callback.onHttpFailure(error, msg);
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            L.i(TAG, responseInfo.statusCode+"");
                            L.i(TAG, responseInfo.result);

                            callback.onHttpSuccess(responseInfo);

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as the other methods, except the body is optional.
     */
    public void httpDELETE(final String url, String jsonStr, final HttpPostOrPutCallback callback){

        HttpUtils http = new HttpUtils();
        http.configRequestRetryCount(0);
        try {
            RequestParams params = new RequestParams();
            params.setHeader("Content-Type", "application/json;charset=UTF-8");
            // A null or empty jsonStr sends only the Content-Type header, with no entity.
            if (jsonStr != null && !jsonStr.equals("")){
                params.setBodyEntity(new StringEntity(jsonStr, "UTF-8"));
            }

            http.send(HttpRequest.HttpMethod.DELETE,
                    url,
                    params,
                    new RequestCallBack<String>() {

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            L.i(TAG, msg);
                            try{
                                callback.onHttpFailure(error, msg);
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            L.i(TAG, responseInfo.statusCode+"");
                            L.i(TAG, responseInfo.result);

                            callback.onHttpSuccess(responseInfo);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
