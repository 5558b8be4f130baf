/*
 * Runs GET requests through xUtils HttpUtils and keeps the last good response for each URL in an
 * ACache store. The cache key is the MD5 of the URL plus a fixed suffix plus the current mall id,
 * so each mall has its own entries. Four entry points set the order: cache then network, cache
 * alone, network with cache fallback, and network alone. Responses are saved only when
 * ErrorCodeHelper finds a zero error code, or in loadFromHttpOnly also when that check throws.
 * Results reach the caller through HttpGetCacheCallback, and exceptions thrown by callbacks are
 * caught and printed.
 */
package com.bradetec.kingmo.helper.http;

import android.content.Context;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.bradetec.weibo.helper.L;
import com.bradetec.library.helper.LibraryMallHelper;
import com.bradetec.library.utils.ACache;
import com.bradetec.library.utils.MD5;

public class HttpGetCacheHelper {

    private final String TAG = "HttpGetCacheHelper";

    private Context mContext;

    /**
     * Part of every cache key; entries are saved with Integer.MAX_VALUE as their lifetime.
     */
    private final String KEY_SUFFIX_FOREVER = "_FOREVER";

    private ACache mAcache;

    public HttpGetCacheHelper(Context context) {
        mContext = context;
        //ACache 缓存
        mAcache = ACache.get(context);
    }

    /**
     * Cache first: only an absent or empty entry leads to loadFromHttpOnly. A present entry goes
     * to onCacheSuccess and no request is made, so this method never refreshes the entry.
     */
    public  void loadFromCacheFirst(final String url,final HttpGetCacheCallback cacheCallback){

        // For example, MD5(url) + "_FOREVER" + mall id. Switching malls changes the key, so one
        // mall never reads another's entry. The key must match the one built in putCache exactly.
        String cacheKeyForever = MD5.getMD5(url) + KEY_SUFFIX_FOREVER + LibraryMallHelper.getMallId(mContext);
        String cacheJsonForever = mAcache.getAsString(cacheKeyForever);
        if (cacheJsonForever == null || cacheJsonForever.equals("")) {
            //无缓存，走正常联网流程
            loadFromHttpOnly(url, cacheCallback);
        } else {
            //有缓存，显示
            try{
                cacheCallback.onCacheSuccess(cacheJsonForever);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true when a non-empty cached string was handed to onCacheSuccess, even if that
     * callback threw. False means nothing was delivered, which lets the caller report its own
     * failure.
     */
    public  boolean loadFromCacheOnly(final String url,final HttpGetCacheCallback cacheCallback){

        String cacheKeyForever = MD5.getMD5(url) + KEY_SUFFIX_FOREVER + LibraryMallHelper.getMallId(mContext);
        String cacheJsonForever = mAcache.getAsString(cacheKeyForever);
        if (cacheJsonForever == null || cacheJsonForever.equals("")) {
            return false;
        } else {
            //有缓存，显示
            try{
                cacheCallback.onCacheSuccess(cacheJsonForever);
            }catch (Exception e){
                e.printStackTrace();
            }
            return true;
        }
    }

    /**
     * Builds the key the same way as the two readers; any difference would make saved entries
     * unreachable.
     */
    private void putCache(final String url,String ret) {
        //保存接口返回缓存
        String cacheKeyForever = MD5.getMD5(url) + KEY_SUFFIX_FOREVER + LibraryMallHelper.getMallId(mContext);
        mAcache.put(cacheKeyForever,ret,Integer.MAX_VALUE);
    }
    
    /**
     * Network first. A response with a zero error code updates the cache and goes to
     * onHttpSuccess. A transport failure or a non-zero code falls back to the cache, so the caller
     * may get onCacheSuccess instead. The failure or the error response reaches the caller only
     * when the cache is empty.
     */
    public void loadFromHttpFirst(final String url,final HttpGetCacheCallback cacheCallback){

        // All timeouts are 60000 ms.
        HttpUtils http = new HttpUtils(60000);
        http.configCurrentHttpCacheExpiry(60000);
        http.configSoTimeout(60000);
        http.configTimeout(60000);
        // With zero retries, a failed request reaches onFailure once and moves straight to the
        // cache fallback.
        http.configRequestRetryCount(0);
        http.send(HttpRequest.HttpMethod.GET,
                url,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        L.i(TAG, msg);
                        //联网失败，取缓存里的数据
                        try{
                            // Stale cached data is preferred over reporting the network error.
                            boolean ifsuccess = loadFromCacheOnly(url, cacheCallback);
                            if (!ifsuccess){
                                cacheCallback.onHttpFailure(error, msg);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        L.i(TAG, responseInfo.statusCode + "");
                        L.i(TAG, responseInfo.result);
                        try {
                            // Passes false so no toast appears, since cached data may still be
                            // shown.
                            Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(mContext, responseInfo.result,false);
                            if (isSuccess){
                                //只有成功了,更新接口的缓存
                                putCache(url, responseInfo.result);
                                cacheCallback.onHttpSuccess(responseInfo);
                            }else{
                                //失败，接口返回了错误码，尝试从本地缓存取数据
                                boolean ifsuccess = loadFromCacheOnly(url, cacheCallback);
                                if (!ifsuccess){
                                    cacheCallback.onHttpSuccess(responseInfo);
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Network only. Failures go to the caller with no cache lookup. Every response that xUtils
     * reports as a success reaches onHttpSuccess before its error code is checked, whatever that
     * code is.
     */
    public void loadFromHttpOnly(final String url,final HttpGetCacheCallback cacheCallback){
        HttpUtils http = new HttpUtils(60000);
        http.configCurrentHttpCacheExpiry(60000);
        http.configSoTimeout(60000);
        http.configTimeout(60000);
        http.configRequestRetryCount(0);
        http.send(HttpRequest.HttpMethod.GET,
                url,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        L.i(TAG, msg);
                        try{
                            //return 接口错误
                            cacheCallback.onHttpFailure(error, msg);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        L.i(TAG, responseInfo.statusCode + "");
                        L.i(TAG, responseInfo.result);
                        try{
                            // If onHttpSuccess throws, the outer catch skips the cache update
                            // below.
                            cacheCallback.onHttpSuccess(responseInfo);

                            try {
                                Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(mContext, responseInfo.result,false);
                                if (isSuccess){
                                    //更新接口的缓存
                                    putCache(url, responseInfo.result);
                                }
                            }catch (Exception e){
                                //解析失败时也缓存
                                putCache(url, responseInfo.result);
                            }

                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                });
    }
}
