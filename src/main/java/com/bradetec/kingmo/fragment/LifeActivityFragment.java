/*
 * Shows a paged, pull-to-refresh activity list, requested with type=5 and titled 生活: a single
 * shop's list when a positive shopId is passed in the arguments, or the general list otherwise.
 * onCreateView reads the shop id, sets up the toolbar and the list, then requests the first page
 * after 500 ms. requestList fetches one page over HTTP, and both outcomes pass through formatJSON,
 * which appends the items to mInfoList and creates or refreshes the adapter, or shows the no-data
 * view. Pull-down clears the shared paging state through resetRequest; pull-up advances iPage, and
 * a failed request steps it back.
 */
package com.bradetec.kingmo.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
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
import com.bradetec.kingmo.activity.MainActivity;
import com.bradetec.kingmo.adapter.LifeHuoDongListAdapter;
import com.bradetec.kingmo.bean.APIHostInfo;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.ListItemActivity;
import com.bradetec.kingmo.helper.http.HttpGetCacheCallback;
import com.bradetec.kingmo.helper.http.HttpGetCacheHelper;
import com.bradetec.kingmo.manager.ToolBarManager;
import com.bradetec.library.view.LoadingDialog;
import com.bradetec.library.view.ptr.ListViewPTRCallback;
import com.bradetec.library.view.ptr.PullToRefreshListView2;
import com.bradetec.library.view.ptr.quickreturn.QuickReturnHeaderHelperOfPTRListView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class LifeActivityFragment extends BaseFragment {

    /**
     * Page name reported to MobclickAgent analytics in onResume and onPause.
     */
    private final String mPageName = getClass().getName();

    private FragmentActivity mActivity;
    /**
     * Created in onAttach, shown before each request, hidden in every HTTP callback and dismissed
     * in onDestroy.
     */
    private Dialog mLoadingDialog;

    private View mView;
    private LinearLayout mViewContainer;

    private ListView mListView;
    private BaseAdapter mAdapter;
    /**
     * Items from all pages loaded since the last reset; null until the first non-null item list
     * arrives.
     */
    private List<ListItemActivity> mInfoList;
    private PullToRefreshListView2 mPullListView;
    private QuickReturnHeaderHelperOfPTRListView mQRHhelper;
    /**
     * True after the latest request failed, false after it succeeded; passed to showNoDataView and
     * setHasMoreData.
     */
    private Boolean mServerConnectionError;

    /**
     * iPage is the page to request next. A pull-up increments it before requesting, a failed
     * request steps it back, and a pull-down resets it to iPageDefault.
     */
    private final int iPageDefault = 0;
    private int iPage = 0;
    private int iPageSize = 20;

    /**
     * A positive value selects that shop's own activity list; the default 0 means the general
     * list.
     */
    private int mShopId = 0;

    /**
     * Schema, host and context path of the latest parsed response, handed to the adapter when it
     * is created.
     */
    APIHostInfo apiHostInfo;

    public LifeActivityFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (FragmentActivity) context;
        mLoadingDialog = LoadingDialog.createLoadingDialog(mActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_datalist_container, container, false);

        getParamater();
        setToolBar();
        initView();

        // The runnable requests the first page 500 ms after the view is created, with no further
        // condition.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                requestList();
            }
        }, 500);

        return mView;
    }

    private void getParamater() {
        try {
            // Reads shopId from a nested Bundle stored under "bundle" in the arguments; without it
            // mShopId stays 0. Exceptions are only printed.
            if (this.getArguments() != null) {
                Bundle bundle = this.getArguments().getBundle("bundle");
                if (bundle != null) {
                    mShopId = bundle.getInt("shopId", 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setToolBar() {
        ToolBarManager.getInstance().init(mActivity, mView);
        ToolBarManager.getInstance().setTitle("生活");

        // The back arrow, which finishes the activity, appears only when the host is not
        // MainActivity.
        if (!(mActivity instanceof MainActivity)) {
            ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left, "", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.finish();
                }
            });
        }
    }

    private void initView() {
        mViewContainer = (LinearLayout) mView.findViewById(R.id.content);

        mQRHhelper = new QuickReturnHeaderHelperOfPTRListView(mActivity, R.layout.fragment_home_content_qrh, 0);
        View view = mQRHhelper.createView();
        mViewContainer.addView(view);

        mListView = mQRHhelper.getListView();
        mPullListView = mQRHhelper.getPullListView();
        // Further pages load by scrolling to the end rather than by a pull-up gesture; a pull-down
        // refreshes from the first page.
        mPullListView.setPullLoadEnabled(false);
        mPullListView.setScrollLoadEnabled(true);
        mPullListView.setPullRefreshEnabled(true);
        mQRHhelper.setCallback(new ListViewPTRCallback() {
            @Override
            public void onPullDownToRefresh() {
                resetRequest();
                requestList();
            }

            @Override
            public void onPullUpToRefresh() {
                // iPage advances on every pull-up, even before any list has loaded. If that
                // request fails, the failure callback steps it back, for example from 1 to 0.
                iPage++;
                requestList();
            }
        });
    }

    private void requestList() {
        showLoading();
        String url;
        if (mShopId > 0) {
            url = String.format("https://api.mall.example/app/api/v1/shop/%1$s/activities", mShopId);
        } else {
            url = "https://api.mall.example/app/api/v1/activity/list";
        }
        // Neither base URL has a query, so the "?" branch is taken. For shop 7 on page 0, the path
        // shop/7/activities gets ?page=0&pagesize=20&type=5.
        if (url.contains("?")) {
            url += "&page=" + iPage + "&pagesize=" + iPageSize + "&type=5";
        } else {
            url += "?page=" + iPage + "&pagesize=" + iPageSize + "&type=5";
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
                mServerConnectionError = true;
                // Undoes the advance made by a failed pull-up, so the next pull-up asks for the
                // same page again.
                if (iPage > iPageDefault) {
                    iPage--;
                }
                hideLoading();
                // Passing null makes formatJSON skip parsing and only redraw: existing items stay
                // visible, or the no-data view appears with the error flag set.
                formatJSON(null);
            }

            @Override
            public void onCacheSuccess(String responseInfo) {
                hideLoading();
            }
        });
    }

    /**
     * Parses the envelope with Gson, records its host info and appends its items. A non-empty page
     * keeps more data enabled, and an empty page after a pull-up marks the end of the list. The
     * adapter is created on first data or after resetRequest, and refreshed otherwise. A parse
     * exception is caught and printed, leaving the view unchanged.
     */
    private void formatJSON(String mJSON) {
        try {
            if (mJSON != null) {
                Gson gson = new Gson();
                APIResultInfo<List<ListItemActivity>> apiInfo = gson.fromJson(mJSON,
                        new TypeToken<APIResultInfo<List<ListItemActivity>>>() {
                        }.getType());
                apiHostInfo = new APIHostInfo(apiInfo.getSchema(), apiInfo.getHost(), apiInfo.getContextPath());
                List<ListItemActivity> list = apiInfo.getItems();
                if (list != null) {
                    // The first page's list object becomes mInfoList itself; later pages are added
                    // to it with addAll.
                    if (mInfoList == null) {
                        mInfoList = list;
                    } else {
                        mInfoList.addAll(list);
                    }
                }
                // An empty first page leaves the more-data state unchanged and ends in the no-data
                // view below.
                if (list != null && list.size() > 0) {
                    mPullListView.setHasMoreData(true);
                } else if (iPage > iPageDefault) {// 进行过上拉刷新且无数据，禁止上拉刷新
                    mPullListView.setHasMoreData(false, mServerConnectionError);
                }
            }
            if (mInfoList != null && mInfoList.size() > 0) {
                if (mAdapter == null) {
                    mAdapter = new LifeHuoDongListAdapter(mActivity, mInfoList, apiHostInfo);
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        mLoadingDialog.dismiss();
    }

    private void hideLoading() {
        mLoadingDialog.hide();
    }

    /**
     * Clears the list, the page and the adapter, so the next successful response starts from page
     * 0 and formatJSON creates and sets a new adapter.
     */
    private void resetRequest() {
        mInfoList = null;
        iPage = iPageDefault;
        mAdapter = null;
    }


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
}
