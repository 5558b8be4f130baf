/*
 * Shows a paged, pull-to-refresh list of group-buy goods. A pull-down runs refreshPull, which
 * clears the list, adapter and page index; a pull-up runs refreshPush, which raises iPage. Both go
 * through requestData, which builds mRequstUrl for the current page and passes it to requestList.
 * Each HttpGetCacheHelper callback stores the accepted response text, or null, in mDataListJson
 * and sets mServerConnectionError, then calls formatJSON. formatJSON appends the parsed goods to
 * mInfoList and builds or refreshes the GroupBuyAdapter. A later page that brings no data steps
 * iPage back, so the next pull-up asks for that page again.
 */
package com.bradetec.kingmo.fragment.groupbuy;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.adapter.eshop.GroupBuyAdapter;
import com.bradetec.kingmo.bean.APIHostInfo;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.Goods;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.kingmo.helper.http.ErrorCodeHelper;
import com.bradetec.kingmo.helper.http.HttpGetCacheCallback;
import com.bradetec.kingmo.helper.http.HttpGetCacheHelper;
import com.bradetec.kingmo.manager.LifeCycleManager;
import com.bradetec.library.utils.FastClickUtil;
import com.bradetec.library.view.LoadingDialog;
import com.bradetec.library.view.ptr.ListViewPTRCallback;
import com.bradetec.library.view.ptr.PullToRefreshListView2;
import com.bradetec.library.view.ptr.quickreturn.QuickReturnHeaderHelperOfPTRListView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class GroupBuyListFragment extends Fragment implements View.OnClickListener {

    private FragmentActivity mActivity;
    private View mView;
    private ViewGroup viewContainer;
    private Dialog mLoadingDialog;
    private List<Goods> mInfoList = null;
    private BaseAdapter mAdapter;
    QuickReturnHeaderHelperOfPTRListView mQRHhelper;
    LoginHelper mLoginHelper;
    ListView mListView;
    PullToRefreshListView2 mPullListView;
    private String mRequstUrl;
    private String mDataListJson;
    /**
     * Zero-based page index sent as the page parameter; refreshPush raises it and formatJSON
     * lowers it again when a later page yields no JSON.
     */
    private int iPage = 0;
    APIHostInfo apiHostInfo;

    private RelativeLayout showInMiddle;
    /**
     * Page size sent with every request.
     */
    private final int iPageSize = 20;
    private final int iPageDefault = 0;

    /**
     * Tag for the request-URL log line in requestList.
     */
    private final String TAG = "TabGoodsFragment"; // DEBUG Tag
    private Boolean mServerConnectionError = false;// 标识网络出错，界面显示点击重新加载，主要是网络出错0页特殊处理
    private final String mPageName = this.getClass().getName();

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The host context must be a FragmentActivity; any other context throws ClassCastException
        // here.
        mActivity = (FragmentActivity) activity;
        mLoginHelper = new LoginHelper(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_no_title, container, false);
        initView();
        return mView;
    }

    private void initView() {
        viewContainer = (ViewGroup) mView.findViewById(R.id.content);
        mQRHhelper = new QuickReturnHeaderHelperOfPTRListView(mActivity, R.layout.fragment_home_content_qrh, R.id.adBannerView);
        View view = mQRHhelper.createView();
        viewContainer.addView(view);
        mListView = mQRHhelper.getListView();
        // No pull or scroll loading flags are set here, so pull-up loading follows the
        // PullToRefreshListView2 settings and reaches refreshPush through the callback below.
        mPullListView = mQRHhelper.getPullListView();
        // PTR refresh callback
        mQRHhelper.setCallback(new ListViewPTRCallback() {
            @Override
            public void onPullDownToRefresh() {
                refreshPull();
            }

            @Override
            public void onPullUpToRefresh() {
                refreshPush();
            }
        });
        mLoadingDialog = LoadingDialog.createLoadingDialog(mActivity);
        // list background
        mListView.setBackgroundColor(getResources().getColor(R.color.backgroundColor));
        // First load, for page 0, as soon as the view is built.
        refreshPull();
    }

    // 下拉刷新
    private void refreshPull() {
        // The reset comes before the request so formatJSON replaces the held goods instead of
        // appending page 0 after them.
        resetList();
        requestData();
    }

    // 上移加载下一页
    private void refreshPush() {
        // iPage is raised before the request so getUrl picks up the next page; formatJSON undoes
        // the increase if that page brings no data.
        iPage += 1;
        requestData();
    }

    private void resetList() {
        mInfoList = null;
        mAdapter = null;
        iPage = iPageDefault;
    }

    @Override
    public void onClick(View v) {
        if (FastClickUtil.isFastClick())
            return;
        switch (v.getId()) {
        }
    }

    private void getUrl() {
        mRequstUrl = "https://m.mall.example/mallapp/api/v1/eshop/goods/list?sortby=&discount=false&needprice=false";
        // Example: the base URL already holds "?", so with iPage 2 this appends
        // "&page=2&pagesize=20&type=0"; the else branch would start the query with "?" instead.
        if (mRequstUrl.contains("?")) {
            mRequstUrl += "&page=" + iPage + "&pagesize=" + iPageSize + "&type=0";
        } else {
            mRequstUrl += "?page=" + iPage + "&pagesize=" + iPageSize + "&type=0";
        }
    }

    private void requestData() {
        // getUrl writes mRequstUrl as a side effect, so it must run before requestList reads that
        // field.
        getUrl();
        requestList(mRequstUrl);
    }

    private void showLoading() {
        if (null != mLoadingDialog) {
            mLoadingDialog.show();
        }
    }

    private void hideLoading() {
        if (null != mLoadingDialog && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    private void requestList(String url) {
        showLoading();
        // 获取网络数据，使用xUtils网络请求
        HttpGetCacheHelper httpGetCacheHelper = new HttpGetCacheHelper(mActivity);
        httpGetCacheHelper.loadFromHttpFirst(url, new HttpGetCacheCallback<String>() {

            @Override
            public void onHttpSuccess(ResponseInfo<String> responseInfo) {
                hideLoading();
                mServerConnectionError = false;
                // ErrorCodeHelper decides from the body whether the API call succeeded; a rejected
                // body is passed on as null and treated like a missing page.
                Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(mActivity, responseInfo.result, false);
                if (isSuccess) {
                    mDataListJson = responseInfo.result;
                } else {
                    mDataListJson = null;
                }
                formatJSON(mDataListJson);
            }

            @Override
            public void onHttpFailure(HttpException error, String msg) {
                hideLoading();
                mDataListJson = null;
                // The flag is set before formatJSON so the footer and the no-data view can show a
                // network error instead of plain end-of-data.
                mServerConnectionError = true;
                formatJSON(mDataListJson);
            }

            @Override
            public void onCacheSuccess(String responseInfo) {
                // Cached text goes through the same check as a live response; the dialog is
                // cancelled here directly rather than through hideLoading.
                mServerConnectionError = false;
                Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(mActivity, responseInfo, false);
                if (isSuccess) {
                    mDataListJson = responseInfo;
                } else {
                    mDataListJson = null;
                }
                mLoadingDialog.cancel();
                formatJSON(mDataListJson);
            }

        });
        // Logged right after the request is handed to HttpGetCacheHelper; the callbacks may run
        // after this line.
        Log.i(TAG, "request url:" + url);
    }

    // 解析列表JSON数据
    private void formatJSON(String mJSON) {
        // A null mJSON skips parsing, steps a later page back and redraws what is held. A parse error is
        // printed and swallowed, which leaves the list and page index as they were.
        try {
            if (mJSON != null) {
                Gson gson = new Gson();
                // Gson needs the TypeToken to keep the generic List<Goods> item type; the schema,
                // host and context path go to the adapter through apiHostInfo.
                APIResultInfo<List<Goods>> apiInfo = gson.fromJson(mJSON, new TypeToken<APIResultInfo<List<Goods>>>() {}.getType());
                apiHostInfo = new APIHostInfo(apiInfo.getSchema(), apiInfo.getHost(), apiInfo.getContextPath());
                List<Goods> list = apiInfo.getItems();
                if (list != null) {
                    // Example: page 0 returns 20 goods and becomes mInfoList; page 1 returns 5,
                    // which are appended to give 25, and the adapter is then notified.
                    if (mInfoList == null) {
                        mInfoList = list;
                    } else {
                        mInfoList.addAll(list);
                    }
                }
                // A non-empty page keeps loading more enabled; an empty later page ends it, and an
                // empty page 0 leaves the footer alone.
                if (list != null && list.size() > 0) {
                    mPullListView.setHasMoreData(true);
                } else if (iPage > iPageDefault) {
                    mPullListView
                            .setHasMoreData(false, mServerConnectionError);
                } // else iPage == 0
            } else if (iPage > iPageDefault) {
                // Example: page 1 fails, so the footer is marked with the error flag, iPage
                // returns to 0, and the page-0 goods held so far are redrawn.
                mPullListView.setHasMoreData(false, mServerConnectionError);
                iPage--;
            }
            // When goods are held, the adapter is built on first use and notified after that; when
            // none are held, the no-data view is shown with the error flag.
            if ((mInfoList != null) && (mInfoList.size() > 0)) {
                if (mAdapter == null) {
                    mAdapter = new GroupBuyAdapter(mActivity, mInfoList, apiHostInfo);
                    mListView.setAdapter(mAdapter);
                } else {
                    mAdapter.notifyDataSetChanged();
                }
                mQRHhelper.hideNoDataView();
            } else {
                mQRHhelper.showNoDataView(mServerConnectionError);
            }
        } catch (Exception e) {
            // The exception is printed and not rethrown, so any append that ran before it stays in
            // mInfoList.
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The analytics page-end event is sent only when LifeCycleManager.checkLifeCycle accepts
        // this class and event name.
        if (LifeCycleManager.checkLifeCycle(getClass().getName(), "onPause")) {
            MobclickAgent.onPageEnd(mPageName);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page-start event follows the same LifeCycleManager gate as the page-end event in
        // onPause.
        if (LifeCycleManager.checkLifeCycle(getClass().getName(), "onResume")) {
            MobclickAgent.onPageStart(mPageName);
        }
    }
}
