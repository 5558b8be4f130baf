/*
 * Builds the goods filter drop-down menus shown under a caller's view. Type entries come from a
 * server list: a cached copy keyed by the URL is drawn if present; otherwise one GET is sent, an
 * accepted reply is stored long-term and drawn, and a failed or rejected reply falls back to that
 * stored copy. Parsed items become an ordered id-to-name map led by the good_tab_type label at key
 * 0, shown in a new PopAllSort below the stored parent with the on and off arrow icons swapped.
 * The category menu uses three fixed labels and needs no request. Each init call overwrites the
 * stored views and callback, and a late reply draws into whichever were stored last.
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
 * 商品管控辅助
 */
public class GoodHelper {

    private ACache mAcache;
    /**
     * The type value threaded through loading; the menu is drawn only when a load carries this
     * value.
     */
    private final int REQUEST_TYPE=1;

    private final String KEY_SUFFIX_5MINITU="_5MIN";
    private final String KEY_SUFFIX_FOREVER="_FOREVER";

    private final String TAG="GoodHelper";
    private Context context;
    private PopCallback callback;
    private PopAllSort pop;
    private ImageView ivOn;
    private ImageView ivOff;
    private TextView tv;
    private ViewGroup parent;
    public GoodHelper(Context context ){
        this.context=context;
        mAcache = ACache.get(context);
    }

    /**
     * 初始化商品类型筛选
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
        String url="https://m.mall.example/mall/api/v1/eshop/goods/type";
        loadFromUrlOrCache(url, REQUEST_TYPE);
    }

    /**
     * 初始化商品分类筛选
     * @param parent
     * @param pop
     * @param ivOn
     * @param ivOff
     * @param tv
     * @param callback
     */
    public void initPopCatagroy(final ViewGroup parent, final PopAllSort pop, ImageView ivOn,
                                ImageView ivOff, TextView tv, PopCallback callback){
        this.pop=pop;
        this.ivOn=ivOn;
        this.ivOff=ivOff;
        this.tv=tv;
        this.callback=callback;
        this.parent=parent;

        Map<Integer, String>  cateMap=new LinkedHashMap<>();
        // Keys here start at 1 with no key 0, and the LinkedHashMap keeps this listing order.
        cateMap.put(1, context.getResources().getString(R.string.good_tab_cat_1));
        cateMap.put(2, context.getResources().getString(R.string.good_tab_new));
        cateMap.put(3, context.getResources().getString(R.string.good_tab_discount));
        L.i(TAG, cateMap.toString());

        final int TYPE_CAT=1;
        final int MARGIN_SCREEN=2;
        // Built and shown at once from the fixed labels; the text now in tv is passed along as
        // well.
        PopAllSort mpop = new PopAllSort(context, cateMap,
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
        // The key is the URL's MD5 plus a suffix, so the _5MIN and _FOREVER entries for one URL
        // stay separate.
        String key_suffix_5min = MD5.getMD5(url)+KEY_SUFFIX_5MINITU;
        String cacheString = mAcache.getAsString(key_suffix_5min);
        //没有数据进行请求
        if(cacheString==null || cacheString.equals("")){
            // No usable cached copy, so the list is fetched; on a hit no request is sent.
            requestTypeOrCatgroryList(url, type);
        }else{
            //更新界面商品类型筛选
            if(type==REQUEST_TYPE){
                addPopItemType(cacheString);
            }
            Log.i(TAG,"load from cache_5min");
        }
    }

    private void loadFromCacheForever(String url, int type){
        String key_suffix_forever=MD5.getMD5(url)+KEY_SUFFIX_FOREVER;
        String cacheStringForever = mAcache.getAsString(key_suffix_forever);
        // Empty strings count as absent; when this copy is missing too, the menu is not shown at
        // all.
        if(cacheStringForever!=null && !cacheStringForever.equals("")){
            //更新界面商品类型筛选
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
        // With expiry 0, xUtils does not reuse a stored GET reply, leaving ACache as the only
        // reuse path.
        http.configDefaultHttpCacheExpiry(0);
        http.send(HttpRequest.HttpMethod.GET,
                url,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException exception,
                                          String errorMsg) {
                        L.i(TAG, exception.getExceptionCode()+"");
                        exception.printStackTrace();
                        // Network errors fall back to the long-lived copy.
                        loadFromCacheForever(url, type);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(context, responseInfo.result, true);
                        if (isSuccess) {
                            L.i(TAG, responseInfo.result);
                            // The raw reply is stored before it is drawn, so a later failure can
                            // redraw the same list.
                            putCache(url, responseInfo.result);
                            //更新界面商品类型筛选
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
     * 商品类型筛选
     * @param result
     */
    private void addPopItemType(String result){
        APIResultInfo<List<Type>> resultInfo = new APIResultInfo<>();
        List<Type> list;
        // Malformed JSON, or a null parse result that makes getItems throw, ends in the catch,
        // which substitutes an empty list.
        try{
            Gson gson = new Gson();
            resultInfo = gson.fromJson(result, new TypeToken<APIResultInfo<List<Type>>>() {
            }.getType());
            list = resultInfo.getItems();
        }catch (Exception e){
            list=new ArrayList<>();
        }

        Map<Integer, String> typeMap = new LinkedHashMap<>();
        // With no items the map stays empty, so even the key-0 label is left out.
        if (list != null && list.size() > 0) {
            // The loop runs size+1 times so slot 0 holds the good_tab_type label and slot i the
            // item at i-1; items id 2 "X" and id 5 "Y" yield keys 0, 2, 5. An item with id 0
            // overwrites the label, and a duplicate id keeps its first position but takes the
            // later name.
            for (int i = 0; i < list.size() + 1; i++) {
                if (i == 0) {
                    typeMap.put(0, context.getResources().getString(R.string.good_tab_type));
                }else {
                    Type item = list.get(i - 1);
                    typeMap.put(item.getId(), item.getName());
                }
            }
        }
        L.i(TAG, typeMap.toString());
        //商品管控筛选
        final int TYPE_TYPE=3;
        final int MARGIN_SCREEN=2;
        // The pop field is replaced by this fresh popup, built with the constants TYPE_TYPE and
        // MARGIN_SCREEN and the label now in tv.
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
