/*
 * Builds the coupon filter popups for type, category and sort. The initPopType and initPopCatagroy
 * methods store the anchor views and callback in fields, then check a short-term cache keyed by
 * the MD5 of the URL. On a miss they fetch through xUtils HttpUtils. A successful response is
 * written to a long-term cache entry and used to build the popup. A failed request or an
 * error-coded body falls back to the long-term entry. Parsing turns the list into an id-to-name
 * map that starts with an "all" entry at id 0, then shows a PopAllSort drop-down under the parent
 * and switches the arrow icons.
 */
package com.bradetec.kingmo.helper;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.CouponType;
import com.bradetec.weibo.helper.L;
import com.bradetec.kingmo.helper.http.ErrorCodeHelper;
import com.bradetec.kingmo.view.popwindow.PopAllSort;
import com.bradetec.kingmo.view.popwindow.PopCallback;
import com.bradetec.library.utils.ACache;
import com.bradetec.library.utils.MD5;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CouponHelper {
    /**
     * Selects the parser; any value other than REQUEST_TYPE takes the category branch.
     */
    private final int REQUEST_TYPE =1;
    private final int REQUEST_CAT = 2;

    private Context context;

    /**
     * The view and popup fields are set by the init methods and read later by the async response,
     * so a second init before the reply arrives sends the first reply to the newer views.
     */
    private ImageView ivOn,ivOff;
    private PopAllSort pop;
    private PopCallback callback;
    private TextView tv;
    private ViewGroup parent;
    /**
     * These suffixes separate the two cache entries kept for one URL hash.
     */
    private final String KEY_SUFFIX_5MINITU = "_5MIN";
    private final String KEY_SUFFIX_FOREVER = "_FOREVER";

    private final String TAG = "CouponHelper";
    private ACache mAcache;
    public CouponHelper(Context context){
        this.context = context;
        mAcache = ACache.get(context);
    }
    public void initPopType(ViewGroup parent,PopAllSort pop, ImageView ivOn, ImageView ivOff, TextView tv,PopCallback callback){
        this.pop = pop;
        this.ivOn = ivOn;
        this.ivOff = ivOff;
        this.tv = tv;
        this.callback = callback;
        this.parent = parent;
        loadFromUrlOrCache("https://m.shopmall.example/mall/api/v1/coupon/type",REQUEST_TYPE);
    }
    public void initPopCatagroy(ViewGroup parent,PopAllSort pop, ImageView ivOn, ImageView ivOff, TextView tv,PopCallback callback){
        this.pop = pop;
        this.ivOn = ivOn;
        this.ivOff = ivOff;
        this.tv = tv;
        this.callback = callback;
        this.parent = parent;
        loadFromUrlOrCache("https://m.shopmall.example/mall/api/v1/coupon/category",REQUEST_CAT);
    }
    public void initPopSort(ViewGroup parent,PopAllSort pop, ImageView ivOn, ImageView ivOff, TextView tv,PopCallback callback){
        // Uses only its parameters, with no items and mode 2; it makes no request and does not
        // touch the fields.
        pop = new PopAllSort(context, null, 2, callback, tv.getText().toString(),3);

        if (pop != null ) {
            if (!pop.isShowing()) {
                ivOn.setVisibility(View.GONE);
                ivOff.setVisibility(View.VISIBLE);
                pop.showAsDropDown(parent);
            }else{
                ivOn.setVisibility(View.VISIBLE);
                ivOff.setVisibility(View.GONE);
            }

        }
    }
    private void loadFromUrlOrCache(String url,int type)
    {

        // 先读取5min缓存，没有缓存再请求网络

        String key_5min = MD5.getMD5(url) + KEY_SUFFIX_5MINITU;

        String cache_5min = mAcache.getAsString(key_5min);
        // null and "" both count as a cache miss.
        if (cache_5min != null && !cache_5min.equals("")) {
            if(type==REQUEST_TYPE){
                addPopItemType(cache_5min);
            }else{
                addPopItemCat(cache_5min);
            }
            Log.i(TAG, "load from cache_5min");
        }else{
            requestTypeOrCatgroryList(url, type);
        }
    }
    private void loadFromCacheForever(String url,int type)
    {

        String key_forever =  MD5.getMD5(url) +KEY_SUFFIX_FOREVER;

        String cache_forever = mAcache.getAsString(key_forever);
        // If the long-term entry is also missing, no popup is shown.
        if (cache_forever != null && !cache_forever.equals("")) {
            if(type==REQUEST_TYPE){
                addPopItemType(cache_forever);
            }else{
                addPopItemCat(cache_forever);
            }
            Log.i(TAG, "load from cache_forever");
        }

    }
    public void putCache(String url,String ret) {
        String key5 = MD5.getMD5(url)+KEY_SUFFIX_5MINITU;
        String keyForever = MD5.getMD5(url)+KEY_SUFFIX_FOREVER;

        // Writes ret under the long-term key only, passing Integer.MAX_VALUE as its lifetime.
        mAcache.put(keyForever, ret, Integer.MAX_VALUE);
    }
    /*
      获取全部类型或类别
     */

    private void requestTypeOrCatgroryList(final String url, final int type) {
        HttpUtils http = new HttpUtils();
        // With no retries and a zero xUtils cache expiry, each miss hits the network once, and a
        // failure falls back to the cache right away.
        http.configRequestRetryCount(0);
        http.configDefaultHttpCacheExpiry(0);
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                L.i(TAG, error.getExceptionCode() + "");
                error.printStackTrace();
                loadFromCacheForever(url, type);
            }

            @Override
            public void onSuccess(ResponseInfo<String> info) {
                Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(context, info.result, true);
                if (isSuccess) {
                    L.i(TAG, info.result);
                    // The raw body is cached before parsing, so later fallbacks replay this exact
                    // response.
                    putCache(url, info.result);
                    if(type==REQUEST_TYPE){
                        addPopItemType(info.result);
                    }else{
                        addPopItemCat(info.result);
                    }

                } else {
                    loadFromCacheForever(url, type);
                }

            }
        });

    }

    /*
      解析  全部类型 的  Json结果
     */
    private void addPopItemType(String result) {
        APIResultInfo<List<CouponType>> apiResultInfo = new APIResultInfo<List<CouponType>>();
        List<CouponType> list = null;
        try{
            Gson gson = new Gson();
            Type type = new TypeToken<APIResultInfo<List<CouponType>>>() {
            }.getType();
            // If parsing throws, the list is empty; the popup is still built with an empty map.
            apiResultInfo = gson.fromJson(result, type);
            list = apiResultInfo.getItems();
        }catch(Exception ex){
            list =  new ArrayList<CouponType>();
        }


        Map<Integer,String> mMap = new LinkedHashMap<Integer, String>();
        // A null or empty list leaves the map empty, with no "all" entry.
        if(list!=null && list.size()>0){
            // The loop runs size+1 times: i=0 adds the label at id 0, and i≥1 maps list[i-1];
            // items with ids 5 and 8 give {0:all, 5:…, 8:…}. If the server sends an item with id
            // 0, its name replaces the label, and LinkedHashMap keeps that entry first.
            for(int i=0;i<list.size()+1;i++){
                if(i==0){
                    mMap.put(0,context.getResources().getString(R.string.home_coupon0));
                }else{
                    CouponType item = list.get(i-1);
                    mMap.put(item.getId(), item.getName());
                }
            }

        }
        L.i(TAG, mMap.toString());

        // Mode 3 is used for types; categories use mode 1.
        pop = new PopAllSort(context, mMap, 3, callback, tv.getText().toString(),3);
        if (pop != null ) {
            if (!pop.isShowing()) {
                ivOn.setVisibility(View.GONE);
                ivOff.setVisibility(View.VISIBLE);
                // The icons switch to the open state before the drop-down appears under parent.
                pop.showAsDropDown(parent);
            }else{
                ivOn.setVisibility(View.VISIBLE);
                ivOff.setVisibility(View.GONE);
            }

        }
    }
    /*
      解析  全部类别 的  Json结果
     */
    private void addPopItemCat(String result) {
        APIResultInfo<List<CouponType>> apiResultInfo = new APIResultInfo<List<CouponType>>();
        List<CouponType> list = null;
        try{
            Gson gson = new Gson();
            Type type = new TypeToken<APIResultInfo<List<CouponType>>>() {
            }.getType();
            apiResultInfo = gson.fromJson(result, type);
            list = apiResultInfo.getItems();
        }catch(Exception ex){
            list =  new ArrayList<CouponType>();
        }


        Map<Integer,String> mMap = new LinkedHashMap<Integer, String>();
        if(list!=null && list.size()>0){
            for(int i=0;i<list.size()+1;i++){
                if(i==0){
                    // Categories label the id-0 entry with home_coupon1, while types use
                    // home_coupon0.
                    mMap.put(0,context.getResources().getString(R.string.home_coupon1));
                }else{
                    CouponType item = list.get(i-1);
                    mMap.put(item.getId(), item.getName());
                }
            }

        }
        L.i(TAG, mMap.toString());

        pop = new PopAllSort(context, mMap, 1, callback, tv.getText().toString(), 3);
        if (pop != null ) {
            if (!pop.isShowing()) {
                ivOn.setVisibility(View.GONE);
                ivOff.setVisibility(View.VISIBLE);
                pop.showAsDropDown(parent);
            }else{
                ivOn.setVisibility(View.VISIBLE);
                ivOff.setVisibility(View.GONE);
            }

        }
    }
}
