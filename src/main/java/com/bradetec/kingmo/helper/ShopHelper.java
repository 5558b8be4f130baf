/*
 * Fills a drop-down PopAllSort with either shop types or shop floors fetched from the mall API,
 * and swaps a pair of arrow icons when it opens. initPopType and initPopCatagroy store the anchor
 * view, popup, icons, label and callback in fields. loadFromUrlOrCache then either uses the
 * short-lived cache entry or issues a GET. The body is parsed by addPopItemType or addPopItemCat,
 * which build an ordered id-to-label map and show the popup. Successful responses are written to
 * the long-lived cache entry, which is read back only after a failed request or an API error.
 * initPopSort shows a popup with no data loading.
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
import com.bradetec.kingmo.bean.ShopFloors;
import com.bradetec.kingmo.bean.ShopType;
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

public class ShopHelper {

    /**
     * Request kinds carried through the loading chain; any value other than REQUEST_TYPE is parsed
     * as a floor list.
     */
    private final int REQUEST_TYPE = 1;
    private final int REQUEST_CAT = 2;
    /**
     * Appended to the MD5 of the URL, giving each URL a short-lived and a long-lived cache key.
     */
    private final String KEY_SUFFIX_5MINITU = "_5MIN";
    private final String KEY_SUFFIX_FOREVER = "_FOREVER";
    private ACache mAcache;
    private final String TAG = "ShopHelper";
    /**
     * These view fields are set by the init methods and read later by
     * addPopItemType/addPopItemCat, possibly from the HTTP callback, so a second init call made
     * before a pending response arrives replaces the views that response will use.
     */
    private PopAllSort pop;
    private PopCallback callback;
    private ImageView ivOn;
    private ImageView ivOff;
    private ViewGroup parent;
    private TextView tv;

    private Context context;

    public ShopHelper(Context context) {
        this.context = context;
        mAcache = ACache.get(context);
    }

    /**
     * The fields are stored before loading because on a cache hit the popup is built synchronously
     * inside loadFromUrlOrCache.
     */
    public void initPopType(ViewGroup parent, PopAllSort pop, ImageView ivOn, ImageView ivOff, TextView tv,
                            PopCallback callback) {
        this.pop = pop;
        this.ivOn = ivOn;
        this.ivOff = ivOff;
        this.tv = tv;
        this.callback = callback;
        this.parent = parent;

        String url = "https://m.mall.example/mall/api/v1/shop/type";
        loadFromUrlOrCache(url, REQUEST_TYPE);

    }

    public void initPopCatagroy(ViewGroup parent, PopAllSort pop, ImageView ivOn, ImageView ivOff, TextView tv,
                                PopCallback callback) {
        this.pop = pop;
        this.ivOn = ivOn;
        this.ivOff = ivOff;
        this.tv = tv;
        this.callback = callback;
        this.parent = parent;

        String url = "https://m.mall.example/mall/api/v1/shop/floors?hasSell=true";
        loadFromUrlOrCache(url, REQUEST_CAT);
    }

    /**
     * Builds a popup with a null item map straight from its arguments; it neither stores the
     * fields nor loads anything, and the passed pop is replaced by the new instance.
     */
    public void initPopSort(ViewGroup parent, PopAllSort pop, ImageView ivOn, ImageView ivOff, TextView tv,
                            PopCallback callback) {
        pop = new PopAllSort(context, null, 2, callback, tv.getText().toString(),
                2);
        if (pop != null) {
            if (!pop.isShowing()) {
                ivOn.setVisibility(View.GONE);
                ivOff.setVisibility(View.VISIBLE);
                pop.showAsDropDown(parent);
            } else {
                ivOn.setVisibility(View.VISIBLE);
                ivOff.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only a non-null, non-empty cached string counts as a hit; anything else falls through to the
     * network request.
     */
    private void loadFromUrlOrCache(String url, final int type) {
        String key5min = MD5.getMD5(url) + KEY_SUFFIX_5MINITU;
        String cacheString = mAcache.getAsString(key5min);
        if (cacheString != null && !cacheString.equals("")) {

            // 加载
            if (type == REQUEST_TYPE) {
                addPopItemType(cacheString);
            } else {
                addPopItemCat(cacheString);
            }

            Log.i(TAG, "load from cache_5min");
        } else {
            requestTypeOrCatgroryList(url, type);
        }
    }

    /**
     * Fallback after a failed request or an API error; if the long-lived entry is missing or
     * empty, nothing is shown and the icons stay as they were.
     */
    private void loadFromCacheForever(String url, final int type) {
        String keyForever = MD5.getMD5(url) + KEY_SUFFIX_FOREVER;
        String cacheStringForever = mAcache.getAsString(keyForever);
        if (cacheStringForever != null && !cacheStringForever.equals("")) {// 不需要缓存，因为直接从缓存获取了

            // 加载
            if (type == REQUEST_TYPE) {
                addPopItemType(cacheStringForever);
            } else {
                addPopItemCat(cacheStringForever);
            }

            Log.i(TAG, "load from cache_forever");
        }
    }

    /**
     * Writes only the long-lived key, with Integer.MAX_VALUE as the lifetime argument.
     */
    public void putCache(String url, String result) {
        String key5min = MD5.getMD5(url) + KEY_SUFFIX_5MINITU;
        String keyForever = MD5.getMD5(url) + KEY_SUFFIX_FOREVER;
        mAcache.put(keyForever, result, Integer.MAX_VALUE);
    }

    private void requestTypeOrCatgroryList(final String url, final int type) {
        HttpUtils http = new HttpUtils();
        // No retries and no HTTP-level caching, so every call reaches the server and a single
        // failure drops straight to the long-lived cache.
        http.configRequestRetryCount(0);
        http.configDefaultHttpCacheExpiry(0);
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException exception, String msg) {
                L.i(TAG, "" + exception.getExceptionCode());
                exception.printStackTrace();
                loadFromCacheForever(url, type);
            }

            @Override
            public void onSuccess(ResponseInfo<String> infos) {
                // Only bodies that pass the API error check are cached and shown; otherwise the
                // long-lived cached copy is used instead.
                Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(context, infos.result, true);
                if (isSuccess) {
                    L.i(TAG, infos.result);
                    putCache(url, infos.result);
                    if (type == REQUEST_TYPE) {
                        addPopItemType(infos.result);
                    } else {
                        addPopItemCat(infos.result);
                    }
                } else {
                    loadFromCacheForever(url, type);
                }

            }
        });
    }

    private void addPopItemType(String result) {
        APIResultInfo<List<ShopType>> list_type = new APIResultInfo<>();
        List<ShopType> list;
        // Any parse error, including a null result whose getItems call throws, yields an empty
        // list, which gives an empty map and still opens the popup.
        try {
            Gson gson = new Gson();
            list_type = gson.fromJson(result, new TypeToken<APIResultInfo<List<ShopType>>>() {
            }.getType());
            list = list_type.getItems();
        } catch (Exception e) {
            list = new ArrayList<>();
        }
        Map<Integer, String> typeMap = new LinkedHashMap<Integer, String>();
        // Index 0 is the heading entry under key 0 and each later index i maps list item i-1, in
        // order kept by LinkedHashMap; types with ids 7 and 9 give {0=heading, 7=name, 9=name}. A
        // repeated id overwrites the name but keeps its first position, and an id of 0 replaces
        // the heading.
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size() + 1; i++) {
                if (i == 0) {
                    typeMap.put(0, context.getResources().getString(R.string.shop_tab_type));
                } else {
                    ShopType type = list.get(i - 1);
                    typeMap.put(type.getId(), type.getName());
                }
            }
        }
        L.i(TAG, typeMap.toString());

        // The third argument differs per list: 3 here, 1 for floors and 2 for the sort popup.
        pop = new PopAllSort(context, typeMap, 3, callback, tv.getText().toString(),
                2);
        if (pop != null) {
            // When the popup is not showing, hides ivOn, shows ivOff and drops the popup below
            // parent; otherwise it only restores the icons.
            if (!pop.isShowing()) {
                ivOn.setVisibility(View.GONE);
                ivOff.setVisibility(View.VISIBLE);
                pop.showAsDropDown(parent);
            } else {
                ivOn.setVisibility(View.VISIBLE);
                ivOff.setVisibility(View.GONE);
            }
        }
    }

    private void addPopItemCat(String result) {

        APIResultInfo<List<ShopFloors>> list_catgroy = new APIResultInfo<>();

        List<ShopFloors> list;
        try {
            Gson gson = new Gson();

            list_catgroy = gson.fromJson(result, new TypeToken<APIResultInfo<List<ShopFloors>>>() {
            }.getType());

            list = list_catgroy.getItems();
        } catch (Exception e) {
            list = new ArrayList<>();
        }

        Map<Integer, String> cateMap = new LinkedHashMap<Integer, String>();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size() + 1; i++) {
                if (i == 0) {
                    // The heading uses key 0, so a floor named "0F" would overwrite it.
                    cateMap.put(0, context.getResources().getString(R.string.shop_tab_floor));
                } else {
                    // The key conversion sits outside the try, so a name that is not a number
                    // after the replacements, such as "G", throws NumberFormatException out of
                    // this method; "B2F" becomes "-2", giving -2.
                    ShopFloors type = list.get(i - 1);
                    // floor names like "3F" / "B1" become keys 3 / -1
                    cateMap.put(Integer.valueOf(type.getName().replace("F", "").replace("B", "-")), type.getName());
                }
            }
        }
        L.i(TAG, cateMap.toString());

        pop = new PopAllSort(context, cateMap, 1, callback, tv.getText().toString(),
                2);
        if (pop != null) {
            if (!pop.isShowing()) {
                ivOn.setVisibility(View.GONE);
                ivOff.setVisibility(View.VISIBLE);
                pop.showAsDropDown(parent);
            } else {
                ivOn.setVisibility(View.VISIBLE);
                ivOff.setVisibility(View.GONE);
            }
        }
    }
}
