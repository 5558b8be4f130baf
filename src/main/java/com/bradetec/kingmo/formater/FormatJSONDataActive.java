/*
 * Converts one JSON page of activities into display maps and appends them to a list shared with
 * the list view. formatResponseJSON parses the text with Gson into APIResultInfo and builds a map
 * per ListItemActivity, with its icon URL resolved against the response's schema, host and context
 * path. It then creates a ListViewActivityAdapter2 or notifies the current one. The pull view's
 * more-data state and the quick-return no-data view are set using the connection-error flag given
 * beforehand.
 */
package com.bradetec.kingmo.formater;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bradetec.kingmo.adapter.ListViewActivityAdapter2;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.ListItemActivity;
import com.bradetec.kingmo.bean.Shop;
import com.bradetec.kingmo.helper.common.JSONTools;
import com.bradetec.weibo.helper.L;
import com.bradetec.library.utils.DDUtils;
import com.bradetec.library.view.ptr.PullToRefreshListView2;
import com.bradetec.library.view.ptr.quickreturn.QuickReturnHeaderHelperOfPTRListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 格式化或处理JSON数据，主要是活动JSON
 */
public class FormatJSONDataActive implements IFormatJSONData {
    /**
     * Grows across calls; a newly built adapter receives this same list object, so later appends
     * reach it through notifyDataSetChanged.
     */
    List<Map<String, Object>> mListItems;
    PullToRefreshListView2 mPullListView;
    ListView mListView;
    BaseAdapter mAdapter;
    QuickReturnHeaderHelperOfPTRListView mQRHhelper;
    Context context;
    /**
     * Read only by the end-of-data and no-data views; call setServerConnectionError before
     * formatResponseJSON so they reflect the latest request.
     */
    Boolean mServerConnectionError = false;

    public FormatJSONDataActive(List<Map<String, Object>> listItems, PullToRefreshListView2 pullListView, ListView listView, BaseAdapter adapter, QuickReturnHeaderHelperOfPTRListView qRHhelper, Context context) {
        mListItems = listItems;
        mPullListView = pullListView;
        mListView = listView;
        mAdapter = adapter;
        mQRHhelper = qRHhelper;
        this.context = context;
    }

    @Override
    public void setListItems(List<Map<String, Object>> mListItems) {
        this.mListItems = mListItems;
    }

    @Override
    public void setAdapter(BaseAdapter adapter) {
        this.mAdapter = adapter;
    }

    @Override
    public BaseAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setServerConnectionError(Boolean mServerConnectionError) {
        this.mServerConnectionError = mServerConnectionError;
    }

    @Override
    public List<Map<String, Object>> formatResponseJSON(int loadingPageNum, int defaultPageNum, String res) {
        try {
            // The list is never cleared here, even for the default page; a new one is made only
            // when none was supplied.
            if (null == mListItems) {

                mListItems = new ArrayList<Map<String, Object>>();
            }
            String mHost = null;
            String mContextPath = null;
            String mSchema = null;
            List<ListItemActivity> mActivity;
            // Stays the default only until Gson returns; a parse error or a null result (Gson
            // gives null for empty input, so getItems throws) leaves an empty item list and null
            // URL parts.
            APIResultInfo<List<ListItemActivity>> apiResult = new APIResultInfo<List<ListItemActivity>>();
            try {
                Gson gson = new Gson();
                apiResult = gson.fromJson(res, new TypeToken<APIResultInfo<List<ListItemActivity>>>() {
                }.getType());
                mActivity = apiResult.getItems();
                mHost = apiResult.getHost();
                mContextPath = apiResult.getContextPath();
                mSchema = apiResult.getSchema();
            } catch (Exception e) {
                mActivity = new ArrayList<ListItemActivity>();
            }
            // Null or empty items: with loadingPageNum 3 and defaultPageNum 1 the pull view is
            // told there is no more data, while on the default page (1 and 1) it is left
            // unchanged.
            if ((null != mActivity) && (mActivity.size() > 0)) {
                mPullListView.setHasMoreData(true);
                for (int i = 0; i < mActivity.size(); i++) {
                    Map<String, Object> itemMap = new HashMap<String, Object>();
                    ListItemActivity activity = mActivity.get(i);
                    itemMap.put("ActivityName", activity.getName());
                    itemMap.put("Date", DDUtils.getDateAndWeekday(activity.getStartDate(), activity.getEndDate(), true));
                    String sActivityUrl = activity.getIcon();
                    // Joins a relative icon path with the response's schema, host and context
                    // path; 180 is passed through unchanged.
                    sActivityUrl = JSONTools.formatURL(sActivityUrl, mSchema, mHost, mContextPath, 180);
                    itemMap.put("ActivityImg", sActivityUrl);
                    itemMap.put("ActivityId", activity.getId());
                    itemMap.put("ActivityUrl", activity.getUrl());
                    itemMap.put("AbleToApply", activity.getAbleToApply());
                    Shop shop = activity.getShop();
                    // Without a shop the ShopName and ShopLocation keys are absent, so readers of
                    // the map must allow for that.
                    if (null != shop) {
                        itemMap.put("ShopName", shop.getName());
                        itemMap.put("ShopLocation", shop.getShopLocation());
                    }
                    mListItems.add(itemMap);
                }
            } else {
                if (loadingPageNum > defaultPageNum) {
                    // 提示已加载完全部数据
                    mPullListView.setHasMoreData(false, mServerConnectionError);

                }
            }
            L.i("listItems", mListItems.toString() + mListItems.size() + "AAA");
            if (null != mListItems && mListItems.size() > 0) {
                if (null == mAdapter) {
                    mAdapter = new ListViewActivityAdapter2(context, mListItems);
                    mListView.setAdapter(mAdapter);
                } else {
                    mAdapter.notifyDataSetChanged();
                }
                mQRHhelper.hideNoDataView();
            } else {
                // Reached only when no rows exist at all, counting rows kept from earlier pages.
                mQRHhelper.showNoDataView(mServerConnectionError);
            }


        } catch (Exception e) {
            // Failures anywhere in the body are printed and swallowed; the list is returned in
            // whatever state it reached.
            e.printStackTrace();
        }

        return mListItems;
    }
}
