/*
 * Performs GET requests through xUtils HttpUtils and keeps successful response bodies in ACache so
 * they can be reused later. Cache entries are keyed by the URL together with the current mall id.
 * The four entry points differ in what they try first. The cache-first call goes to the network
 * only on a cache miss. The http-first call falls back to the cache on network failure or on an
 * error body. The cache-only call never touches the network. Results reach the caller only through
 * HttpGetCacheCallback, and exceptions thrown by the callback are printed and swallowed.
 */
package com.bradetec.weibo.helper.http;

import android.content.Context;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.bradetec.library.helper.LibraryMallHelper;
import com.bradetec.library.utils.ACache;
import com.bradetec.library.utils.MD5;
import com.bradetec.weibo.ConfigCommon;
import com.bradetec.weibo.helper.L;

public class HttpGetCacheHelper {
    private final String TAG = "HttpGetCacheHelper";
    private final String KEY_SUFFIX_FOREVER = "_FOREVER";
    private Context mContext;
    private ACache mAcache;

    public HttpGetCacheHelper(Context context) {
        this.mContext = context;
        mAcache = ACache.get(context);
    }

    /**
     * 先取缓存
     */
    public void loadFromCacheFirst(String url, HttpGetCacheCallback cacheCallback) {
        // The key is the MD5 of the URL, then "_FOREVER", then the mall id. The same URL under two
        // mall ids therefore keeps two separate entries.
        String cacheKey = MD5.getMD5(url) + KEY_SUFFIX_FOREVER + LibraryMallHelper.getMallId(mContext);
        String cache = mAcache.getAsString(cacheKey);
        // An empty cached string counts as a miss, the same as null.
        if (cache != null && !cache.equals("")) {
            try {
                cacheCallback.onCacheSuccess(cache);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // On a cache hit the network is not contacted at all, so a stored body is served until
            // some other call overwrites it.
            loadFromHttpOnly(url, cacheCallback);
        }
    }

    /**
     * 加载缓存
     *
     * @return 加载缓存成功 true, 失败 false
     */
    public boolean loadFromCacheOnly(String url, HttpGetCacheCallback cacheCallback) {
        String cacheKey = MD5.getMD5(url) + KEY_SUFFIX_FOREVER + LibraryMallHelper.getMallId(mContext);
        String cache = mAcache.getAsString(cacheKey);
        if (cache != null && !cache.equals("")) {
            try {
                cacheCallback.onCacheSuccess(cache);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The method returns true whenever a non-empty cache entry exists, even if
            // onCacheSuccess threw.
            return true;
        }
        return false;
    }
    
    private void putCache(String url, String ret) {
        String cacheKey = MD5.getMD5(url) + KEY_SUFFIX_FOREVER + LibraryMallHelper.getMallId(mContext);
        // Integer.MAX_VALUE is passed as the save time so the entry is kept for as long as the
        // cache allows.
        mAcache.put(cacheKey, ret, Integer.MAX_VALUE);
    }

    /**
     * 先取http，错误时加载缓存
     */
    public void loadFromHttpFirst(final String url, final HttpGetCacheCallback cacheCallback) {
        HttpUtils http = new HttpUtils(ConfigCommon.HTTP_TIMEOUT);
        // xUtils' own in-memory GET cache is set to 60000 ms. A repeated request for the same URL
        // within a minute may be answered without going to the network.
        http.configCurrentHttpCacheExpiry(60000);
        http.configSoTimeout(ConfigCommon.HTTP_TIMEOUT);
        http.configTimeout(ConfigCommon.HTTP_TIMEOUT);
        // A retry count of 0 means one attempt only; a timeout goes straight to onFailure.
        http.configRequestRetryCount(0);
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String msg) {
                L.i(TAG, msg);
                try {
                    // On a network failure the cached copy is delivered instead. onHttpFailure is
                    // called only when no cached copy exists.
                    boolean isLoadCacheSuccess = loadFromCacheOnly(url, cacheCallback);
                    if (!isLoadCacheSuccess) {
                        cacheCallback.onHttpFailure(e, msg);
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                L.i(TAG, responseInfo.statusCode + "");
                L.i(TAG, responseInfo.result);
                try {
                    Boolean isSuccess;
                    try {
                        // A body that cannot be parsed is treated like an error body here, so it
                        // is neither cached nor passed on when a cache entry exists.
                        isSuccess = ErrorCodeHelper.checkSuccessOrError(mContext,
                                responseInfo.result, false);
                    } catch (Exception ex) {
                        isSuccess = false;
                    }
                    if (isSuccess) {
                        // Only bodies with error code 0 are stored, and they are stored before the
                        // callback runs, so the cache is updated even if the callback throws.
                        putCache(url, responseInfo.result);
                        cacheCallback.onHttpSuccess(responseInfo);
                    } else {
                        boolean isLoadCacheSuccess = loadFromCacheOnly(url, cacheCallback);
                        if (!isLoadCacheSuccess) {
                            // With no cache to fall back on, the error body is still delivered
                            // through onHttpSuccess, so the caller must check the error code
                            // itself.
                            cacheCallback.onHttpSuccess(responseInfo);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 只取http
     */
    public void loadFromHttpOnly(final String url, final HttpGetCacheCallback cacheCallback) {
        HttpUtils http = new HttpUtils(ConfigCommon.HTTP_TIMEOUT);
        http.configCurrentHttpCacheExpiry(60000);
        http.configSoTimeout(ConfigCommon.HTTP_TIMEOUT);
        http.configTimeout(ConfigCommon.HTTP_TIMEOUT);
        http.configRequestRetryCount(0);
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String msg) {
                L.i(TAG, msg);
                try {
                    cacheCallback.onHttpFailure(e, msg);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                L.i(TAG, responseInfo.statusCode + "");
                L.i(TAG, responseInfo.result);
                try {
                    // The callback runs before caching. If it throws, the outer catch skips the
                    // caching step entirely.
                    cacheCallback.onHttpSuccess(responseInfo);
                    try {
                        // A body whose error code is non-zero is not cached. A body that makes the
                        // check throw is cached anyway, unlike in loadFromHttpFirst.
                        Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(mContext,
                                responseInfo.result, false);
                        if (isSuccess) {
                            putCache(url, responseInfo.result);
                        }
                    } catch (Exception e) {
                        // 缓存从网络取回的信息
                        putCache(url, responseInfo.result);
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        });
    }
}
