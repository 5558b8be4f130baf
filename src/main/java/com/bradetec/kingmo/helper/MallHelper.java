/*
 * Fetches the mall list over HTTP, picks the first mall and makes it the selected one. The network
 * and cache success callbacks both feed the same parser. The selected mall and a mall list are
 * kept as Gson JSON strings in ACache under two keys, and getMall and getMallList read them back.
 * Storing the selected mall also sends refresh broadcasts to the home tab and a second receiver.
 * After a fetch, the library is initialised with the mall id and a MainActivity broadcast is sent.
 */
package com.bradetec.kingmo.helper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.bradetec.kingmo.activity.MainActivity;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.MallInfo;
import com.bradetec.kingmo.fragment.TabHomeFragment;
import com.bradetec.kingmo.helper.http.HttpGetCacheCallback;
import com.bradetec.kingmo.helper.http.HttpGetCacheHelper;
import com.bradetec.library.LibraryInit;
import com.bradetec.library.helper.LibraryMallHelper;
import com.bradetec.library.utils.ACache;

import java.lang.reflect.Type;
import java.util.List;

public class MallHelper {


    private static final String KEY_MALLLIST = "selected_mall_list";
    private static final String KEY_MALLINFO = "selected_mall_info";


    /**
     * Each success callback runs the whole select-and-broadcast sequence in formatJSON on its own,
     * so every delivery repeats it.
     */
    public static void requestMall(final Context context) {


        HttpGetCacheHelper httpGetCacheHelper = new HttpGetCacheHelper(context);
        String url = "https://mall.example/jingfeng/api/v1/mall/list";
        httpGetCacheHelper.loadFromHttpFirst(url, new HttpGetCacheCallback() {
            @Override
            public void onHttpSuccess(ResponseInfo responseInfo) {
                // Concatenating with "" turns a null result into the text "null". Gson parses that
                // to null, so the getItems call in formatJSON throws and is caught there.
                formatJSON(context, responseInfo.result + "");
            }

            // A failed request sends nothing and leaves the stored mall as it was.
            @Override
            public void onHttpFailure(HttpException error, String msg) {

            }

            @Override
            public void onCacheSuccess(String responseInfo) {

                formatJSON(context, responseInfo + "");
            }
        });
    }


    /**
     * Expects an APIResultInfo whose items are MallInfo objects, and takes the first one. Bad
     * JSON, null, or an empty items list makes a step throw. The catch then skips every step after
     * it, so nothing later runs once an earlier step fails.
     */
    private static void formatJSON(Context context, String mJSON) {
        try {
            Gson gson = new Gson();
            Type type = new TypeToken<APIResultInfo<List<MallInfo>>>() {
            }.getType();
            APIResultInfo<List<MallInfo>> apiResultInfo = gson.fromJson(mJSON, type);
            MallInfo mallInfo = apiResultInfo.getItems().get(0);

            // The mall is stored and its refresh broadcasts sent first. If LibraryInit then
            // throws, no mall id is set and the MainActivity broadcast is not sent.
            MallHelper.setMall(context, mallInfo);
            LibraryInit.initLibrary(context);

            LibraryMallHelper.setMallId(context, mallInfo.getId());

            Intent intent = new Intent(MainActivity.BROADCAST_ACTION_NAME_SHOWRIGHT);

            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for a null context, for unreadable MallInfo JSON, or when the stored text is
     * null (Gson yields null for null input). Only JsonSyntaxException is caught here, unlike
     * getMallList, which catches any exception.
     */
    public static MallInfo getMall(Context context) {
        MallInfo mallInfo = null;
        if (context != null) {
            try {

                ACache aCache = ACache.get(context);
                String mallJSON = aCache.getAsString(KEY_MALLINFO);
                Gson gson = new Gson();
                Type type = new TypeToken<MallInfo>() {
                }.getType();
                mallInfo = gson.fromJson(mallJSON, type);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        return mallInfo;
    }

    /**
     * Each call sends the refresh broadcasts, even for the same mall, so receivers reload every
     * time. A null mallInfo is written as the JSON text null, which getMall reads back as null.
     */
    public static void setMall(Context context, MallInfo mallInfo) {
        if (context != null) {
            try {
                Gson gson = new Gson();
                Type type = new TypeToken<MallInfo>() {
                }.getType();
                String mallJSON = gson.toJson(mallInfo, type);
                ACache aCache = ACache.get(context);
                aCache.put(KEY_MALLINFO, mallJSON);
                // The inner catch separates broadcast failures from the storage step; the cache
                // write above has already happened by then.
                try {

                    //-----------刷新首页----------
                    Intent intent0 = new Intent(TabHomeFragment.BROADCAST_ACTION_NAME);

                    Bundle bundle0 = new Bundle();
                    // Receivers must take the Bundle from the "info" extra and then read the
                    // "fresh" boolean from it, not from the intent directly.
                    bundle0.putBoolean("fresh", true);
                    intent0.putExtra("info", bundle0);

                    context.sendBroadcast(intent0);

                    //-----------刷新品鉴----------
                    Intent intent6 = new Intent("android.intent.action.macalline.TabpinjianFramgne.ReceiveReceiver");
                    context.sendBroadcast(intent6);


                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * Returns null for a null context, absent or null stored text, or JSON that is not a MallInfo
     * list, since any exception is caught.
     */
    public static List<MallInfo> getMallList(Context context) {
        List<MallInfo> mallInfos = null;
        if (context != null) {
            try {

                ACache aCache = ACache.get(context);
                String mallJSON = aCache.getAsString(KEY_MALLLIST);
                Gson gson = new Gson();
                Type type = new TypeToken<List<MallInfo>>() {
                }.getType();
                mallInfos = gson.fromJson(mallJSON, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mallInfos;
    }

    /**
     * Only writes the list to the cache; unlike setMall, it sends no broadcast.
     */
    public static void setMallList(Context context, List<MallInfo> mallInfos) {
        if (context != null) {
            try {
                Gson gson = new Gson();
                Type type = new TypeToken<List<MallInfo>>() {
                }.getType();
                String mallJSON = gson.toJson(mallInfos, type);
                ACache aCache = ACache.get(context);
                aCache.put(KEY_MALLLIST, mallJSON);
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }
}
