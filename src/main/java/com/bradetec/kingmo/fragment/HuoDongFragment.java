/*
 * Shows a paged, pull-to-refresh list of activities: a single shop's list when a positive shopId
 * is passed in the arguments, or the general list otherwise. onCreateView reads the shop id, sets
 * up the toolbar and the list, then requests the first page after a short delay. requestList
 * builds the paged URL and fetches it over HTTP. Both outcomes go through formatJSON, which
 * appends the parsed items to mInfoList and either creates or refreshes the adapter, or shows the
 * no-data view. iPage, mInfoList, mAdapter and mServerConnectionError are shared by the pull
 * callbacks, the HTTP callbacks and formatJSON; resetRequest clears them for a pull-down.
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
import com.bradetec.kingmo.adapter.HuoDongListAdapter;
import com.bradetec.kingmo.bean.APIHostInfo;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.ListItemActivity;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.kingmo.helper.http.HttpGetCacheCallback;
import com.bradetec.kingmo.helper.http.HttpGetCacheHelper;
import com.bradetec.kingmo.manager.ToolBarManager;
import com.bradetec.library.view.LoadingDialog;
import com.bradetec.library.view.ptr.ListViewPTRCallback;
import com.bradetec.library.view.ptr.PullToRefreshListView2;
import com.bradetec.library.view.ptr.quickreturn.QuickReturnHeaderHelperOfPTRListView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class HuoDongFragment extends BaseFragment {

    /**
     * Page name reported to MobclickAgent analytics in onResume and onPause.
     */
    private final String mPageName = getClass().getName();

    private FragmentActivity mActivity;
    /**
     * Created in onAttach, shown before each request, hidden in every HTTP callback and dismissed
     * in onDestroyView.
     */
    private Dialog mLoadingDialog;

    private View mView;
    private LinearLayout mViewContainer;

    private ListView mListView;
    private BaseAdapter mAdapter;
    /**
     * Items from all pages loaded since the last reset. It stays null until the first non-null
     * item list arrives, and while it is null a pull-up does not advance iPage.
     */
    private List<ListItemActivity> mInfoList;
    private PullToRefreshListView2 mPullListView;
    private QuickReturnHeaderHelperOfPTRListView mQRHhelper;
    /**
     * Outcome of the latest request, true after a failure; formatJSON passes it to showNoDataView
     * and setHasMoreData.
     */
    private Boolean mServerConnectionError;

    /**
     * iPage is the page to request next. Once a list is loaded, a pull-up increments it before
     * requesting and steps it back if that request fails. A pull-down resets it to iPageDefault.
     */
    private final int iPageDefault = 0;
    private int iPage = 0;
    private int iPageSize = 20;

    /**
     * A positive value selects that shop's own activity list and hides the search button; the
     * default 0 means the general list.
     */
    private int mShopId = 0;

    /**
     * Schema, host and context path of the latest parsed response, handed to the adapter when it
     * is created.
     */
    APIHostInfo apiHostInfo;

    public HuoDongFragment() {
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

        // The first page is requested 500 ms after the view is created; the check skips the
        // request if the view has been destroyed or the activity is finishing by then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getView() != null && !mActivity.isFinishing()) {
                    requestList();
                }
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
        ToolBarManager.getInstance().setTitle(mActivity.getString(R.string.fragment_activity_title));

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
        if (mShopId <= 0) {
            ToolBarManager.getInstance().setRight(R.mipmap.ic_title_search, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityStartHelper.goActivitySearch(mActivity, 3, null);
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
                // iPage advances only once a list exists, so if the first load failed a pull-up
                // requests page 0 again.
                if (mInfoList != null) {
                    iPage++;
                }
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
        // Neither base URL has a query, so the "?" branch is taken. For shop 7 on the first page,
        // the path shop/7/activities gets ?page=0&pagesize=20&type=1.
        if (url.contains("?")) {
            url += "&page=" + iPage + "&pagesize=" + iPageSize + "&type=1";
        } else {
            url += "?page=" + iPage + "&pagesize=" + iPageSize + "&type=1";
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
                // Undoes the advance made by a failed pull-up, so the next pull-up retries the
                // same page. For example, if page 2 fails, iPage returns to 1 and the next pull-up
                // asks for 2 again.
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
     * Parses the response envelope with Gson, records its host info and appends its items. A
     * non-empty page keeps more data enabled, while an empty page after a pull-up marks the end of
     * the list. The adapter is then created on first data (or after resetRequest) and refreshed
     * otherwise. A parse exception is caught and printed, leaving the view as it was.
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
                    mAdapter = new HuoDongListAdapter(mActivity, mInfoList, apiHostInfo);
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
    public void onDestroyView() {
        super.onDestroyView();
        mLoadingDialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
    }
}
