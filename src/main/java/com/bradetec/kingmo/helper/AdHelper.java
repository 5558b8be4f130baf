/*
 * Loads lists of banner ads from the mall ad API, shows them in an AdBannerScroller and reports
 * progress through AdCallback. Each public load method builds a URL and passes it to loadAd, which
 * either checks ACache on a new thread or requests the URL over HTTP. Either path stores the JSON
 * in mJson and posts a message. The handler then runs formatAd on the thread that built this
 * helper; formatAd parses the list, shows it, and caches the raw response. mUrl, mJson and
 * adCallback are instance fields shared by all loads, so each new load replaces the state of the
 * one before it.
 */
package com.bradetec.kingmo.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.AdCommon;
import com.bradetec.weibo.helper.L;
import com.bradetec.kingmo.helper.http.ErrorCodeHelper;
import com.bradetec.kingmo.view.AdBannerScroller;
import com.bradetec.library.helper.LibraryMallHelper;
import com.bradetec.library.utils.ACache;
import com.bradetec.library.utils.MD5;

import java.util.ArrayList;
import java.util.List;

public class AdHelper {
    private Context context;
    /**
     * mJson and mUrl carry the latest response and its URL from the loading thread or HTTP
     * callback to the handler; a newer load overwrites both before an older message is handled.
     */
    private String mJson;
    private String mUrl;
    /**
     * adStart fires once per load and adShow only when the banner gets a nonempty list. adEnd can
     * fire twice, once for a cached copy and once for the network reply, or not at all when the
     * server reply fails ErrorCodeHelper's check.
     */
    public interface AdCallback{
        void adStart();
        void adShow();
        void adEnd();
    }
    private AdCallback adCallback;

    private ACache mAcache;
	private AdBannerScroller adBannerView;
	private final String TAG="AdHelper";

    /**
     * Appended to the URL's MD5 and the mall id to form the two cache keys, e.g. hash h and mall
     * id 12 give h_5MIN12 and h_FOREVER12.
     */
    private final String KEY_SUFFIX_5MINITU="_5MIN";
    private final String KEY_SUFFIX_FOREVER="_FOREVER";
    public static final String PORTAL_AD_SPEC_IDENTITY_SLIDE="slide";
    public static final String PORTAL_AD_SPEC_IDENTITY_WELCOME="welcome";
    public static final String PORTAL_AD_SPEC_IDENTITY_STARTUP="startup";
    public static final String PORTAL_AD_SPEC_IDENTITY_BANNER="banner";
    public static final String PORTAL_AD_SPEC_IDENTITY_SKILL="banner";
    /**
     * adBannerView may be null; loading, parsing and caching still run, but nothing is shown and
     * adShow never fires.
     */
    public AdHelper(Context context,AdBannerScroller adBannerView) {
		this.context = context;
		this.adBannerView = adBannerView;
        this.mAcache=ACache.get(context);

	}
	//首页广告
    public void loadHomeAd(Boolean fromCache,AdCallback adCallback){
        // Each load method replaces the stored callback, so if a second load starts before the
        // first ends, later events from both go to the newest callback.
        this.adCallback=adCallback;
        String url="https://api.mall.example/mall/api/v1/appad/home?number=5&picspec=%1$s&channel=app";
        // Fills %1$s with "slide", giving ...&picspec=slide&channel=app.
        url=String.format(url, PORTAL_AD_SPEC_IDENTITY_SLIDE);
        loadAd(fromCache,url);
    }

    //技能广告
    public void loadSkillAd(Boolean fromCache,AdCallback adCallback){
        this.adCallback=adCallback;
        String url="https://api.mall.example/mall/api/v1/appad/ads?number=5&picspec=banner&type=%1$s";
        url=String.format(url, "home");
        loadAd(fromCache,url);
    }

    //优惠券广告
    public void loadCouponAd(Boolean fromCache,AdCallback adCallback){
        this.adCallback=adCallback;
        String url="https://api.mall.example/mall/api/v1/appad/ads?number=5&picspec=%1$s&type=coupon&channel=app";
        url=String.format(url, PORTAL_AD_SPEC_IDENTITY_BANNER);
        loadAd(fromCache,url);
    }

    //指定类型的广告
    public void loadCommonAd(String type, Boolean fromCache,AdCallback adCallback){
        this.adCallback=adCallback;
        String url="https://api.mall.example/mall/api/v1/appad/ads?number=5&picspec=%1$s&type=%2$s&channel=app";
        // type is inserted without URL encoding, e.g. "flash" gives
        // ...picspec=banner&type=flash&channel=app.
        url=String.format(url, PORTAL_AD_SPEC_IDENTITY_BANNER,type);
        loadAd(fromCache,url);
    }


    //活动广告
    public void loadActiveAd(Boolean fromCache, AdCallback adCallback){
        this.adCallback=adCallback;
        String url="https://api.mall.example/mall/api/v1/appad/ads?number=5&picspec=%1$s&type=activity&channel=app";
        url=String.format(url, PORTAL_AD_SPEC_IDENTITY_BANNER);
        loadAd(fromCache,url);
    }

    //礼包推荐广告
    public void loadGiftSuitAd(Boolean fromCache, AdCallback adCallback){
        this.adCallback=adCallback;
        String url="https://api.mall.example/mall/api/v1/appad/ads?number=5&picspec=%1$s&type=giftsuit&channel=app";
        url=String.format(url, PORTAL_AD_SPEC_IDENTITY_BANNER);
        loadAd(fromCache,url);
    }

    //精选商品
    public void loadGoodAd(Boolean fromCache, AdCallback adCallback){
        this.adCallback=adCallback;
        String url="https://api.mall.example/mall/api/v1/appad/ads?number=5&picspec=%1$s&type=goods&channel=app";
        url=String.format(url, PORTAL_AD_SPEC_IDENTITY_BANNER);
        loadAd(fromCache,url);
    }

    /**
     * The banner is hidden before any data arrives and becomes visible again only in showAd.
     * Passing a null fromCache throws a NullPointerException when it is unboxed.
     */
    private void loadAd(Boolean fromCache,String url){
        if(adCallback!=null)
            adCallback.adStart();

        if(adBannerView!=null)
            adBannerView.setVisibility(View.GONE);
        mUrl=url;

        if(fromCache)
            loadAdFromUrlOrCache(url);
        else
            requestHttpAd(url);
    }

    /**
     * The lookups run on a new thread. The keys include the mall id, so every mall has its own
     * cache entries for the same URL.
     */
    private void loadAdFromUrlOrCache(String url){
        mUrl=url;
        new Thread(new Runnable() {

            @Override
            public void run() {
                //从缓存中取，是否有更新的数据；有，就走，没有，就采用老的数据或者联网
                String cacheKey5min=MD5.getMD5(url)+KEY_SUFFIX_5MINITU+ LibraryMallHelper.getMallId(context);
                String cacheKeyForever=MD5.getMD5(url)+KEY_SUFFIX_FOREVER+LibraryMallHelper.getMallId(context);
                String adString=mAcache.getAsString(cacheKey5min);//从缓存中获取5分钟的数据；
                // A short-lived entry is used alone, and no network request follows.
                if(adString!=null && !adString.equals("")){ //缓存中数据存在，用缓存中数据
                    mJson=adString;
                    handler.sendEmptyMessage(HANDLE_MESSAGE_WHAT_JSONCONVERT);
                    Log.i(TAG, "load from cache_5min");
                }
                else{ //缓存中数据不存在，联网取数据
                    adString=mAcache.getAsString(cacheKeyForever);//永久保存的缓存
                    if(adString!=null && !adString.equals("")){
                        mJson=adString;
                        handler.sendEmptyMessage(HANDLE_MESSAGE_WHAT_JSONCONVERT);
                        Log.i(TAG, "load from cache_forever");
                    }
                    // This request runs even after a forever-cache hit, so the banner can be built
                    // first from the cached copy and again from the server reply.
                    requestHttpAd(url);
                }
            }
        }).start();
    }
    private void putCache(String url,String ret){
        try {
            L.i("AdHelper", "put cache:" + ret);
            String cacheKey5min = MD5.getMD5(url);
            String cacheKeyForever = MD5.getMD5(url);

            cacheKey5min += KEY_SUFFIX_5MINITU+ LibraryMallHelper.getMallId(context);
            cacheKeyForever+= KEY_SUFFIX_FOREVER+ LibraryMallHelper.getMallId(context);

            // Both keys are cleared, but only the forever entry is written back, with
            // Integer.MAX_VALUE passed as its lifetime.
            mAcache.remove(cacheKey5min);
            mAcache.remove(cacheKeyForever);
            mAcache.put(cacheKeyForever, ret,Integer.MAX_VALUE);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
	/**
	 * This runs on the handler's thread. A null or empty string does nothing and fires no
	 * callback. A parsed result is shown first and then cached, so only responses that Gson
	 * accepts reach the cache. A parse exception fires adEnd and caches nothing.
	 */
	private void formatAd(String url,String adString) {
        Log.i(TAG, "formatAd url:" + url);
        Log.i(TAG, "formatAd ad:" + adString);

        APIResultInfo<List<AdCommon>> apiInfo=new APIResultInfo<List<AdCommon>>();
		List<AdCommon>  list=new ArrayList<AdCommon>();

        try{
            if(adString!=null && !adString.equals("")) {
                Gson gson = new Gson();
                apiInfo = gson.fromJson(adString, new TypeToken<APIResultInfo<List<AdCommon>>>() {
                }.getType());
                if (apiInfo != null){
                    showAd(apiInfo);
                    putCache(url,adString);
                }
            }
        }catch(Exception ex){
            list=new ArrayList<>();
            if(adCallback!=null)
                adCallback.adEnd();
        }
	}

    /**
     * The banner is filled and made visible only when the view exists and the result has at least
     * one item. adEnd always fires last, after adShow.
     */
    private void showAd(APIResultInfo<List<AdCommon>> apiInfo) {

        Log.i(TAG, "showAd");
        if (adBannerView != null) {
            if (apiInfo!=null) {
                List<AdCommon> list=apiInfo.getItems();
                if (list!=null && list.size()>0) {
                    adBannerView.setAdList(apiInfo).buildAd();
                    adBannerView.setVisibility(View.VISIBLE);
                    if(adCallback!=null)
                        adCallback.adShow();
                }
            }
        }
        if(adCallback!=null)
            adCallback.adEnd();
    }

    private final int HANDLE_MESSAGE_WHAT_JSONCONVERT=0;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs AdHelper.
     * Constructing on a thread without a Looper throws, and formatAd, together with its view
     * updates, runs on that thread.
     */
    private final Handler handler = new Handler() {
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case HANDLE_MESSAGE_WHAT_JSONCONVERT:
                    formatAd(mUrl,mJson);
                    break;
            }
        }
    };

    private void requestHttpAd(String url) {
        mUrl=url;
        Log.i(TAG, "requestHttpAd");
        HttpUtils http = new HttpUtils();
        // With no retries and no HTTP cache, every call reaches the server. A failure is
        // printed, and the callback then gets adEnd.
        http.configRequestRetryCount(0);
        // With no retries and no HTTP cache, every call reaches the server.
        http.configCurrentHttpCacheExpiry(0L);
        http.send(HttpRequest.HttpMethod.GET, url,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        error.printStackTrace();
                        if(adCallback!=null)
                            adCallback.adEnd();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        Log.i(TAG, "requestHttpAd statusCode:" + arg0.statusCode);
                        // Only a body that passes this check is parsed. A rejected body fires
                        // neither adShow nor adEnd.
                        Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(context, arg0.result,false);
                        if (isSuccess) {
                            Log.i(TAG, "requestHttpAd success:" + arg0.result);
                            mJson = arg0.result;
                            handler.sendEmptyMessage(HANDLE_MESSAGE_WHAT_JSONCONVERT);
                        }
                    }
                });
    }
}
