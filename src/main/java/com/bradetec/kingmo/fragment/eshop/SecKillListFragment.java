/*
 * Shows a paged list of seckill items in a pull-to-refresh list placed under a quick-return
 * header. onCreateView builds the views and fires the first request. Each request fetches one page
 * over HTTP, and formatJSON parses it, appends the items into mInfoList, and either creates the
 * adapter or tells it the data changed. Pull-down refresh clears the list, page counter and
 * adapter through resetRequest, then requests page 0 again. mServerConnectionError is set by the
 * HTTP callbacks before parsing and picks which no-data view appears; the adapter's timer is
 * stopped by resetRequest and onDestroy.
 */
package com.bradetec.kingmo.fragment.eshop;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.adapter.eshop.SecKillListAdapter;
import com.bradetec.kingmo.bean.APIHostInfo;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.EshopSecKill;
import com.bradetec.kingmo.fragment.BaseFragment;
import com.bradetec.kingmo.helper.http.HttpGetCacheCallback;
import com.bradetec.kingmo.helper.http.HttpGetCacheHelper;
import com.bradetec.library.view.LoadingDialog;
import com.bradetec.library.view.ptr.ListViewPTRCallback;
import com.bradetec.library.view.ptr.PullToRefreshListView2;
import com.bradetec.library.view.ptr.quickreturn.QuickReturnHeaderHelperOfPTRListView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class SecKillListFragment extends BaseFragment {

    /**
     * Set in onAttach; the loading dialog, the list helper and the HTTP helper are all built from
     * it, so nothing here works before attach.
     */
    private FragmentActivity mActivity;

    private Dialog mLoadingDialog;

    private List<EshopSecKill> mInfoList;
    private ListView mListView;
    private SecKillListAdapter mAdapter;
    private QuickReturnHeaderHelperOfPTRListView mQRHhelper;
    private PullToRefreshListView2 mPullListView;

    private LinearLayout mViewContainer;

    /**
     * Zero-based first page; formatJSON compares iPage against it to tell an empty first page
     * (more-data state left alone) from an empty later page.
     */
    private final int iPageDefault = 0;
    private int iPage = iPageDefault;
    private int iPageSize = 20;

    /**
     * Null until the first response, true after an HTTP failure or a parse exception, false after
     * an HTTP success; passed to the no-data and no-more-data views.
     */
    private Boolean mServerConnectionError;

    /**
     * Host details from the latest response, given to the adapter when it is created; later pages
     * reassign the field, but the object the adapter already received stays the same.
     */
    APIHostInfo apiHostInfo;

    // 友盟统计的页面名称
    private final String mPageName = this.getClass().getName();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (FragmentActivity)context;
        mLoadingDialog = LoadingDialog.createLoadingDialog(mActivity);
    }

    private View mView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // outter view
        mView = inflater.inflate(R.layout.fragment_no_title, container, false);

        initView();

        requestList();

        return mView;
    }

    private void initView() {
        mViewContainer = (LinearLayout) mView.findViewById(R.id.content);
        // Builds the header-and-list view from a layout; the list and pull-to-refresh views used
        // below come from this helper, not from mView.
        mQRHhelper = new QuickReturnHeaderHelperOfPTRListView(mActivity, R.layout.fragment_home_content_qrh, 0);
        View view = mQRHhelper.createView();
        mViewContainer.addView(view);
        mListView = mQRHhelper.getListView();
        mPullListView = mQRHhelper.getPullListView();
        mPullListView.setPullLoadEnabled(false);
        mPullListView.setScrollLoadEnabled(false);
        mPullListView.setPullRefreshEnabled(true);
        mQRHhelper.setCallback(new ListViewPTRCallback() {
            @Override
            public void onPullDownToRefresh() {
                // The reset must come first so the response is treated as page 0 and replaces,
                // rather than extends, the old list.
                resetRequest();
                requestList();
            }

            @Override
            public void onPullUpToRefresh() {
                // Advances the page so the next response is appended after the items already
                // loaded.
                iPage = iPage + 1;
                requestList();
            }
        });
    }

    /**
     * Shows the loading dialog, then fetches the current page from HTTP only. Success and failure
     * both end in formatJSON, so the list and empty views are refreshed either way.
     */
    private void requestList() {
        showLoading();
        String url = "https://m.mall.example/shop/api/v1/eshop/seckills";
        // Adds the paging query: with iPage 0 and iPageSize 20 the URL ends in
        // ?page=0&pagesize=20, or in &page=0&pagesize=20 if the base already has a query.
        if (url.contains("?"))
            url += "&page=" + iPage + "&pagesize=" + iPageSize;
        else
            url += "?page=" + iPage + "&pagesize=" + iPageSize;
        HttpGetCacheHelper httpGetCacheHelper = new HttpGetCacheHelper(mActivity);
        httpGetCacheHelper.loadFromHttpOnly(url, new HttpGetCacheCallback<String>() {
            @Override
            public void onHttpSuccess(ResponseInfo<String> responseInfo) {
                hideLoading();
                mServerConnectionError = false;
                String result = responseInfo.result;
                formatJSON(result);
            }

            @Override
            public void onHttpFailure(HttpException error, String msg) {
                // Set before formatJSON(null) so a list that is still empty shows the
                // connection-error form of the no-data view.
                mServerConnectionError = true;
                hideLoading();
                formatJSON(null);
            }

            @Override
            public void onCacheSuccess(String responseInfo) {
                hideLoading();
            }
        });
    }

    /**
     * Parses one page and merges it into the list; a null argument skips parsing and only
     * refreshes the views from what is already loaded. Any exception, such as malformed JSON, is
     * caught and marks a connection error.
     */
    private void formatJSON(String mJSON) {
        try {
            if (mJSON != null) {
                Gson gson = new Gson();
                APIResultInfo<List<EshopSecKill>> apiInfo = gson.fromJson(mJSON,
                        new TypeToken<APIResultInfo<List<EshopSecKill>>>() {
                        }.getType());
                apiHostInfo = new APIHostInfo(apiInfo.getSchema(), apiInfo.getHost(), apiInfo.getContextPath());
                List<EshopSecKill> list = apiInfo.getItems();
                if (list != null) {
                    // The first page's list object becomes mInfoList and is handed to the adapter;
                    // later pages are added into that same object, so notifyDataSetChanged is
                    // enough to show them.
                    if (mInfoList == null) {
                        mInfoList = list;
                    } else {
                        mInfoList.addAll(list);
                    }
                }

                // A non-empty page keeps more-data on. An empty page after page 0 turns it off,
                // while an empty first page leaves it untouched and falls through to the no-data
                // view.
                if (list != null && list.size() > 0) {
                    mPullListView.setHasMoreData(true);
                } else {
                    // 手动触发加载，判断之前是否为第一页
                    if (iPage > iPageDefault) {
                        mPullListView.setHasMoreData(false, mServerConnectionError);
                    }
                }
            }

            if (mInfoList != null && mInfoList.size() > 0) {
                // The adapter is created once per refresh cycle; resetRequest nulls it so the next
                // response builds a fresh one with the new list and host info.
                if (mAdapter == null) {
                    mAdapter = new SecKillListAdapter(mActivity, mInfoList, apiHostInfo);
                    mListView.setAdapter(mAdapter);
                } else {
                    mAdapter.notifyDataSetChanged();
                }
                // hide empty data view
                mQRHhelper.hideNoDataView();
            } else {
                // show empty data view
                mQRHhelper.showNoDataView(mServerConnectionError);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mServerConnectionError = true;
            // After a parse error the no-data view appears only if nothing has loaded yet; a list
            // already shown is left as it is.
            if (mInfoList == null || mInfoList.isEmpty()) {
                mQRHhelper.showNoDataView(mServerConnectionError);
            }
        }
    }

    private void showLoading() {
        if (mLoadingDialog != null)
            mLoadingDialog.show();
    }

    private void hideLoading() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing())
            mLoadingDialog.dismiss();
    }

    /**
     * Clears state for a fresh first-page load. The old adapter's timer is stopped before the
     * reference is dropped, because onDestroy only stops the adapter that is current at that time.
     */
    private void resetRequest() {
        mInfoList = null;
        iPage = iPageDefault;
        if (mAdapter != null) {
            mAdapter.stopTimer();
        }
        mAdapter = null;
    }

    /**
     * Analytics page tracking: onResume starts, and onPause ends, a page named after this class.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
    }

    @Override
    public void onDestroy() {
        // Stops the current adapter's timer so it does not keep running past the fragment.
        if (mAdapter != null) {
            mAdapter.stopTimer();
        }
        super.onDestroy();
    }
}
