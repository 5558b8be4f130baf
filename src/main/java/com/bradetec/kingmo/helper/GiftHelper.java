/*
 * Builds the gift filter drop-down menus shown under a caller's view. For the type menu, a cached
 * copy keyed by the URL is drawn when present; otherwise one GET is sent, an accepted reply is
 * stored long-term and drawn, and a failed or rejected reply falls back to that stored copy.
 * Parsed items become an ordered id-to-name map led by the gift_tab_type label at key 0, shown in
 * a new PopAllSort below the stored parent while the on and off arrow icons swap. The category
 * menu uses six fixed labels with no request. Each init call overwrites the stored views and
 * callback, so a late reply draws into whichever were stored last.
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
import com.bradetec.kingmo.bean.Type;
import com.bradetec.weibo.helper.L;
import com.bradetec.kingmo.helper.http.ErrorCodeHelper;
import com.bradetec.kingmo.view.popwindow.PopAllSort;
import com.bradetec.kingmo.view.popwindow.PopCallback;
import com.bradetec.library.utils.ACache;
import com.bradetec.library.utils.MD5;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 礼品管控辅助
 */
public class GiftHelper {

    /**
     * Cache handle taken from the context in the constructor; every lookup and write in this class
     * goes through it.
     */
    private ACache mAcache;
    /**
     * The menu is drawn only for loads made with this type value; any other value would fetch and
     * cache without drawing.
     */
    private final int REQUEST_TYPE=1;
    private final String KEY_SUFFIX_5MINITU="_5MIN";
    private final String KEY_SUFFIX_FOREVER="_FOREVER";
    /**
     * Log output from this class is tagged GoodHelper.
     */
    private final String TAG="GoodHelper";
    private Context context;
    private PopCallback callback;
    private PopAllSort pop;
    private ImageView ivOn;
    private ImageView ivOff;
    private TextView tv;
    private ViewGroup parent;
    public GiftHelper(Context context ){
        this.context=context;
        mAcache = ACache.get(context);
    }

    /**
     * 初始化礼品类型筛选
     * @param parent
     * @param pop
     * @param ivOn
     * @param ivOff
     * @param tv
     * @param callback
     */
    public void initPopType(final ViewGroup parent, final PopAllSort pop, ImageView ivOn, ImageView ivOff,
                            TextView tv, PopCallback callback){
        this.pop=pop;
        this.ivOn=ivOn;
        this.ivOff=ivOff;
        this.tv=tv;
        this.callback=callback;
        this.parent=parent;
        String url="https://m.mall.example/mall/api/v1/cshop/gifts/types";
        loadFromUrlOrCache(url, REQUEST_TYPE);
    }

    public void initPopCat(final ViewGroup parent, final PopAllSort pop, ImageView ivOn,
                           ImageView ivOff, TextView tv, PopCallback callback){
        this.pop=pop;
        this.ivOn=ivOn;
        this.ivOff=ivOff;
        this.tv=tv;
        this.callback=callback;
        this.parent=parent;

        Map<Integer, String>  typeMap=new LinkedHashMap<>();
        // LinkedHashMap keeps insertion order, so the menu lists keys 0 to 5 in this order.
        typeMap.put(0, context.getResources().getString(R.string.gift_tab_val));
        typeMap.put(1, context.getResources().getString(R.string.gift_tab_val_1));
        typeMap.put(2, context.getResources().getString(R.string.gift_tab_val_2));
        typeMap.put(3, context.getResources().getString(R.string.gift_tab_val_3));
        typeMap.put(4, context.getResources().getString(R.string.gift_tab_val_4));
        typeMap.put(5, context.getResources().getString(R.string.gift_tab_val_5));

        final int TYPE_CAT=1;
        final int MARGIN_SCREEN=2;
        PopAllSort mpop = new PopAllSort(context, typeMap,
                TYPE_CAT, callback, tv.getText().toString(),MARGIN_SCREEN );
        if (mpop != null) {
            if (!mpop.isShowing()) {
                ivOn.setVisibility(View.GONE);
                ivOff.setVisibility(View.VISIBLE);
                mpop.showAsDropDown(parent);
            } else {
                ivOn.setVisibility(View.VISIBLE);
                ivOff.setVisibility(View.GONE);
            }
        }
    }
    private void loadFromUrlOrCache(String url,int type){
        // Keys are the URL's MD5 plus a suffix, so one URL gets two separate entries and different
        // URLs do not share them.
        String key_suffix_5min = MD5.getMD5(url)+KEY_SUFFIX_5MINITU;
        String cacheString = mAcache.getAsString(key_suffix_5min);
        //没有数据进行请求
        if(cacheString==null || cacheString.equals("")){
            requestTypeOrCatgroryList(url, type);
        }else{
            //更新界面礼品类型筛选
            if(type==REQUEST_TYPE){
                addPopItemType(cacheString);
            }
            Log.i(TAG,"load from cache_5min");
        }
    }

    private void loadFromCacheForever(String url, int type){
        String key_suffix_forever=MD5.getMD5(url)+KEY_SUFFIX_FOREVER;
        String cacheStringForever = mAcache.getAsString(key_suffix_forever);
        // Empty strings count as absent; if this long-lived copy is missing too, nothing is drawn
        // and the arrow icons keep their state.
        if(cacheStringForever!=null && !cacheStringForever.equals("")){
            //更新界面礼品类型筛选
            if(type==REQUEST_TYPE){
                addPopItemType(cacheStringForever);
            }
            Log.i(TAG,"load from cache_forever");
        }
    }

    public void putCache(String url, String result){
        String key_suffix_5min = MD5.getMD5(url)+KEY_SUFFIX_5MINITU;
        String key_suffix_forever=MD5.getMD5(url)+KEY_SUFFIX_FOREVER;
        //永久缓存
        mAcache.put(key_suffix_forever, result, Integer.MAX_VALUE);
    }

    private void requestTypeOrCatgroryList(final String url,final int type){
        HttpUtils http = new HttpUtils();
        http.configRequestRetryCount(0);//失败不重试
        // Expiry 0 keeps xUtils' own HTTP cache from answering with an earlier GET reply, leaving
        // ACache as the only reuse path.
        http.configDefaultHttpCacheExpiry(0);
        http.send(HttpRequest.HttpMethod.GET,
                url,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException exception,
                                          String errorMsg) {
                        L.i(TAG, exception.getExceptionCode()+"");
                        exception.printStackTrace();
                        loadFromCacheForever(url, type);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // Replies the error helper rejects are handled like a network failure and
                        // fall back to the stored copy.
                        Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(context, responseInfo.result, true);
                        if (isSuccess) {
                            L.i(TAG, responseInfo.result);
                            // Stored before drawing, so a later failed request can still show this
                            // list.
                            putCache(url, responseInfo.result);
                            //更新界面礼品类型筛选
                            if(type==REQUEST_TYPE){
                                addPopItemType(responseInfo.result);
                            }

                        } else {
                            loadFromCacheForever(url, type);
                        }
                    }
                });
    }


    /**
     * 礼品类型筛选
     * @param result
     */
    private void addPopItemType(String result){
        APIResultInfo<List<Type>> resultInfo = new APIResultInfo<>();
        List<Type> list;
        // Malformed JSON, or Gson returning null so that getItems throws, ends in the catch, which
        // substitutes an empty list.
        try{
            Gson gson = new Gson();
            resultInfo = gson.fromJson(result, new TypeToken<APIResultInfo<List<Type>>>() {
            }.getType());
            list = resultInfo.getItems();
        }catch (Exception e){
            list=new ArrayList<>();
        }

        Map<Integer, String> typeMap = new LinkedHashMap<>();
        // A null or empty list leaves the map empty, with no key-0 label, and that empty menu is
        // still built and shown.
        if (list != null && list.size() > 0) {
            // i runs one past the list size: i 0 adds the gift_tab_type label at key 0 and each
            // later i adds list[i-1]; items id 3 "A" and id 7 "B" give keys 0, 3, 7. A repeated id
            // keeps its first position with the later name, and an item with id 0 replaces the
            // label.
            for (int i = 0; i < list.size() + 1; i++) {
                if (i == 0) {
                    typeMap.put(0, context.getResources().getString(R.string.gift_tab_type));
                }else {
                    Type item = list.get(i - 1);
                    typeMap.put(item.getId(), item.getName());
                }
            }
        }
        L.i(TAG, typeMap.toString());
        //礼品管控筛选
        final int TYPE_TYPE=3;
        final int MARGIN_SCREEN=2;
        // A fresh popup replaces the pop field, including one passed to initPopType; it gets the
        // constants TYPE_TYPE and MARGIN_SCREEN and the label now in tv.
        pop = new PopAllSort(context, typeMap,
                TYPE_TYPE, callback, tv.getText().toString(),MARGIN_SCREEN );
        if (pop != null) {
            if (!pop.isShowing()) {
                ivOn.setVisibility(View.GONE);
                ivOff.setVisibility(View.VISIBLE);
                pop.showAsDropDown(parent);
            }else {
                ivOn.setVisibility(View.VISIBLE);
                ivOff.setVisibility(View.GONE);
            }
        }
    }

}
