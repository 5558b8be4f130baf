/*
 * Shows a paged list of gift suits with pull-to-refresh, load-on-scroll and an ad banner in a
 * quick-return header. requestList appends the current page and page size to the URL, shows the
 * loading dialog and issues a network-only GET. Its callbacks hide the dialog, record whether the
 * server failed, and pass the body to formatJSON. formatJSON appends the items to mInfoList,
 * updates the footer's more-data state, and either creates the adapter once or notifies it.
 * Pulling down clears the list and adapter and restarts at page 0; scrolling to the end requests
 * the next page and steps back if that request fails. The banner is reloaded on resume when it has
 * stopped and paused on pause.
 */
package com.bradetec.kingmo.fragment.jifen;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.adapter.jifen.ZuHeDuiAdapter;
import com.bradetec.kingmo.bean.APIHostInfo;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.GiftSuit;
import com.bradetec.kingmo.fragment.BaseFragment;
import com.bradetec.kingmo.helper.AdHelper;
import com.bradetec.kingmo.helper.http.HttpGetCacheCallback;
import com.bradetec.kingmo.helper.http.HttpGetCacheHelper;
import com.bradetec.kingmo.manager.ToolBarManager;
import com.bradetec.kingmo.view.AdBannerScroller;
import com.bradetec.library.view.LoadingDialog;
import com.bradetec.library.view.ptr.ListViewPTRCallback;
import com.bradetec.library.view.ptr.PullToRefreshListView2;
import com.bradetec.library.view.ptr.quickreturn.QuickReturnHeaderHelperOfPTRListView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class ZuHeDuiFragment extends BaseFragment {

    private FragmentActivity mActivity;
    private View mView;

    private QuickReturnHeaderHelperOfPTRListView mQRHhelper;
    private LinearLayout mViewContainer;
    private PullToRefreshListView2 mPullListView;
    private ListView mListView;

    private AdBannerScroller adBannerView;
    private LinearLayout adContainer;

    private Dialog mLoadingDialog;
    /**
     * Null until the first request returns; true after an HTTP failure and false after a success.
     * It controls the error state of the footer and of the no-data view.
     */
    private Boolean mServerConnectionError;
    private APIHostInfo apiHostInfo;

    private List<GiftSuit> mInfoList;
    private BaseAdapter mAdapter;

    /**
     * Pages are numbered from 0, with 20 items requested per page.
     */
    private final int iPageDefault = 0;
    private int iPage = iPageDefault;
    private int iPageSize = 20;
    private final String mPageName = this.getClass().getName();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (FragmentActivity) context;
        mLoadingDialog = LoadingDialog.createLoadingDialog(mActivity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dismisses the dialog so it does not outlive the host once the fragment detaches.
        mLoadingDialog.dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_datalist_container, container, false);

        setToolBar();

        initView();

        requestList();

        return mView;
    }

    /**
     * 初始化View NOTE:添加listView的headView,必须在setAdapter之前
     *
     */
    private void initView() {
        mViewContainer = (LinearLayout) mView.findViewById(R.id.content);

        // The helper builds the pull-to-refresh list with the fragment_zuhedui_top header, which
        // holds the ad banner, and the header is added before any adapter is set.
        mQRHhelper = new QuickReturnHeaderHelperOfPTRListView(mActivity, R.layout.fragment_zuhedui_top, R.id.adBannerView);
        View view = mQRHhelper.createView();
        mViewContainer.addView(view);
        mListView = mQRHhelper.getListView();
        mPullListView = mQRHhelper.getPullListView();
        // New pages load when the list is scrolled to its end rather than by a pull-up gesture;
        // pull-down still triggers a refresh.
        mPullListView.setPullLoadEnabled(false);
        mPullListView.setScrollLoadEnabled(true);
        mPullListView.setPullRefreshEnabled(true);

        mQRHhelper.setCallback(new ListViewPTRCallback() {
            @Override
            public void onPullDownToRefresh() {
                // Resetting first makes the response build a new list and adapter starting from
                // page 0.
                resetRequest();
                requestList();
            }

            @Override
            public void onPullUpToRefresh() {
                // The page is advanced before the request. If the response body is null,
                // formatJSON steps it back so the same page is asked for again.
                iPage += 1;
                requestList();
            }
        });

        //广告位
        adBannerView = (AdBannerScroller) mView.findViewById(R.id.adBannerView);
        adContainer = (LinearLayout) mView.findViewById(R.id.adContainer);

    }

    /**
     * 重置网络请求<br>
     */
    private void resetRequest() {
        mInfoList = null;
        iPage = iPageDefault;
        // With mAdapter null, the next formatJSON creates a new adapter and calls setAdapter,
        // instead of notifying the old one.
        mAdapter = null;
    }

    /**
     * 获取数据<br>
     */
    private void requestList() {
        showLoading();
        String url = "https://m.mall.example/jingfeng/api/v1/cshop/gifts/suits";
        // The base URL has no '?', so page 2 gives ".../suits?page=2&pagesize=20". The branch
        // still builds a valid URL if the base ever carries a query.
        if (url.contains("?")) {
            url = url + "&page=" + iPage + "&pagesize=" + iPageSize;
        } else {
            url = url + "?page=" + iPage + "&pagesize=" + iPageSize;
        }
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

                // Set before formatJSON so the footer and no-data view can show the connection
                // error state.
                mServerConnectionError = true;
                hideLoading();
                formatJSON(null);
            }

            @Override
            public void onCacheSuccess(String responseInfo) {

                // A cached body only hides the dialog; it is not parsed or shown.
                hideLoading();
            }
        });
    }

    /**
     * 解析JSON并展示列表
     *
     * @param mJSON
     *            需要解析的数据
     */
    private void formatJSON(String mJSON) {
        try {
            if (mJSON != null) {

                Gson gson = new Gson();
                APIResultInfo<List<GiftSuit>> apiInfo = gson.fromJson(mJSON, new TypeToken<APIResultInfo<List<GiftSuit>>>() {
                }.getType());

                // Rebuilt from each response's schema, host and context path, but handed to the
                // adapter only when the adapter is created.
                apiHostInfo = new APIHostInfo(apiInfo.getSchema(), apiInfo.getHost(), apiInfo.getContextPath());

                List<GiftSuit> list = apiInfo.getItems();

                if (list != null) {
                    // The first page's list becomes mInfoList itself, and later pages are appended
                    // to it.
                    if (mInfoList == null) {
                        mInfoList = list;
                    } else {
                        mInfoList.addAll(list);
                    }
                }

                // A non-empty page means more may follow. An empty page after page 0 ends loading,
                // while an empty first page leaves the footer unchanged.
                if (list != null && list.size() > 0) {
                    mPullListView.setHasMoreData(true);
                } else {
                    if (iPage > iPageDefault) {
                        mPullListView.setHasMoreData(false, mServerConnectionError);
                    }
                }

            } else if (iPage > iPageDefault) {
                mPullListView.setHasMoreData(false, mServerConnectionError);
                iPage -= 1;
            }

            // Runs for every response, so an empty result, or a failed first load with no earlier
            // items, shows the no-data view with the error flag.
            if (mInfoList != null && mInfoList.size() > 0) {
                if (mAdapter == null) {
                    mAdapter = new ZuHeDuiAdapter(mActivity, mInfoList, apiHostInfo);
                    mListView.setAdapter(mAdapter);
                } else {
                    mAdapter.notifyDataSetChanged();
                }
                mQRHhelper.hideNoDataView();
            } else {
                mQRHhelper.showNoDataView(mServerConnectionError);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showLoading() {
        mLoadingDialog.show();
    }

    private void hideLoading() {
        // Only hides the dialog so it can be shown again for the next request; onDetach dismisses
        // it.
        mLoadingDialog.hide();
    }

    /**
     * 设置头部标题栏信息及事件<br>
     */
    private void setToolBar() {

        ToolBarManager.getInstance().init(mActivity, mView);
        ToolBarManager.getInstance().setTitle(mActivity.getString(R.string.fragment_zuhedui_title));
        ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left, "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });
    }


    /*************************************************************************
     *广告
     *************************************************************************/

    /**
     * 加载广告
     */
    private void loadAd() {

        if (adBannerView != null) {
            // adShow reveals the ad container. adStart and adEnd do nothing.
            new AdHelper(mActivity, adBannerView).loadGiftSuitAd(true, new AdHelper.AdCallback() {

                @Override
                public void adStart() {

                }

                @Override
                public void adEnd() {

                }

                @Override
                public void adShow() {
                    adContainer.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /*************************************************************************
     * 友盟统计
     *************************************************************************/
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        if (adBannerView != null) {
            adBannerView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        // adBannerView is assigned in initView during onCreateView, which runs before onResume.
        // The ad is requested again only when the banner reports that it has stopped.
        if (adBannerView.isStop()) {
            loadAd();
        }
    }

}
