/*
 * Shows a paged list of fans or followed accounts for a member or a shop, chosen by the memberId,
 * managerId and type extras. getData builds the URL with getURL and fetches it over HTTP. It hands
 * the body, or null on failure, to formatJSON, which appends the page to mInfoList and creates or
 * refreshes the ShowPeopelAdapter. Pull-up advances iPage before fetching, and formatJSON steps it
 * back if that fetch fails. Pull-down clears the list, page and adapter through resetRequest, so
 * the next result is built from scratch.
 */
package com.bradetec.weibo.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.bradetec.library.view.ptr.ListViewPTRCallback;
import com.bradetec.library.view.ptr.PullToRefreshListView2;
import com.bradetec.library.view.ptr.quickreturn.QuickReturnHeaderHelperOfPTRListView;
import com.bradetec.weibo.ConfigAPI;
import com.bradetec.weibo.R;
import com.bradetec.weibo.adapter.ShowPeopelAdapter;
import com.bradetec.weibo.bean.APIHostInfo;
import com.bradetec.weibo.bean.APIResultInfo;
import com.bradetec.weibo.bean.FollowInfoResult;
import com.bradetec.weibo.helper.http.HttpGetCacheCallback;
import com.bradetec.weibo.helper.http.HttpGetCacheHelper;
import com.bradetec.weibo.manager.ToolBarManager;

import java.util.List;

/**
 * 粉丝、关注列表
 */

public class FocusListActivity extends BaseActivity {
    /**
     * Pages are numbered from 0; iPage returns here on pull-down and never drops below it.
     */
    private final int iPageDefault = 0;
    private ListView listView;
    private LinearLayout mViewContainer;
    private QuickReturnHeaderHelperOfPTRListView mQRHhelper;
    private PullToRefreshListView2 mPullListView;
    private ListView mListView;

    private FocusListActivity mActivity;
    /**
     * Boxed and null until the first response; each callback sets it before calling formatJSON,
     * which unboxes it when passing it to setHasMoreData.
     */
    private Boolean mServerConnectionError;
    private int iPage = iPageDefault;
    private int iPageSize = 20;
    private APIHostInfo apiHostInfo;
    private BaseAdapter mAdapter;

    private List<FollowInfoResult> mInfoList;

    private int memberId;
    private int managerId;
    private int type;//1粉丝 2关注

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_title_list);
        mActivity = this;

        getArg();
        initView();
        setToolBar();

        getData();

    }

    private void getArg() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Missing extras stay 0. With type 0, getURL matches neither branch and leaves an
            // empty base URL.
            memberId = bundle.getInt("memberId", 0);
            managerId = bundle.getInt("managerId", 0);
            type = bundle.getInt("type", 0);
        }

    }

    private void setToolBar() {
        ToolBarManager.getInstance().init(mActivity, findViewById(R.id.view));
        if (type == 1)
            ToolBarManager.getInstance().setTitle(getString(R.string.title_fans_list));
        else if (type == 2)
            ToolBarManager.getInstance().setTitle(getString(R.string.title_focus_list));
        ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left, null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivity.finish();
                    }
                });
    }

    private void initView() {
        mViewContainer = (LinearLayout) findViewById(R.id.ll_content);

        mQRHhelper = new QuickReturnHeaderHelperOfPTRListView(this, R.layout.activity_null, R.id.ll_count);
        View view = mQRHhelper.createView();
        mViewContainer.addView(view);

        mListView = mQRHhelper.getListView();
        mListView.setBackgroundResource(R.color.backgroundColor);
        mPullListView = mQRHhelper.getPullListView();

        mQRHhelper.setCallback(new ListViewPTRCallback() {

            @Override
            public void onPullUpToRefresh() {
                // Advanced before the request so that getURL asks for the next page; formatJSON
                // undoes this if the request fails or parsing throws.
                iPage++;
                getData();
            }

            @Override
            public void onPullDownToRefresh() {
                // Also clears mAdapter, so formatJSON builds a new adapter over the fresh list
                // instead of notifying the old one, which still holds the discarded list.
                resetRequest();
                getData();
            }
        });
    }

    private void resetRequest() {
        mInfoList = null;
        iPage = iPageDefault;
        mAdapter = null;
    }

    private void getData() {
        showLoading();

        String url = getURL();

        // Fetches over HTTP only; the cache callback here just hides the loading indicator and
        // parses nothing.
        new HttpGetCacheHelper(this).loadFromHttpOnly(url,
                new HttpGetCacheCallback<String>() {

                    @Override
                    public void onHttpSuccess(ResponseInfo<String> responseInfo) {
                        hideLoading();
                        mServerConnectionError = false;

                        String result = responseInfo.result;
                        formatJSON(result);
                    }

                    @Override
                    public void onHttpFailure(HttpException error, String msg) {
                        hideLoading();
                        mServerConnectionError = true;

                        formatJSON(null);
                    }

                    @Override
                    public void onCacheSuccess(String responseInfo) {
                        hideLoading();
                    }
                });
    }

    private String getURL() {
        String url = "";
        // The member id takes precedence; managerId is used only when memberId is 0 or negative.
        if (type == 1) {
            if (memberId > 0)
                url = String.format(ConfigAPI.API_GET_USER_FANS_LIST, memberId);
            else if (managerId > 0)
                url = String.format(ConfigAPI.API_GET_SHOP_FANS_LIST, managerId);
        } else if (type == 2) {
            if (memberId > 0)
                url = String.format(ConfigAPI.API_GET_USER_FOCUS_LIST, memberId);
            else if (managerId > 0)
                url = String.format(ConfigAPI.API_GET_SHOP_FOCUS_LIST, managerId);
        }

        // Example: type 1, memberId 7 and iPage 2 give WEIBO_PATH +
        // "/fans/list?memberId=7&page=2&pagesize=20".
        if (url.contains("?"))
            url = url + "&page=" + iPage + "&pagesize=" + iPageSize;
        else
            url = url + "?page=" + iPage + "&pagesize=" + iPageSize;

        return url;

    }

    /**
     * A null argument means the request failed. Parsing is skipped and a later page steps back,
     * but any list already held is still shown.
     */
    private void formatJSON(String mJSON) {
        try {
            if (mJSON != null) {
                Gson gson = new Gson();
                APIResultInfo<List<FollowInfoResult>> apiInfo = gson.fromJson(mJSON,
                        new TypeToken<APIResultInfo<List<FollowInfoResult>>>() {
                        }.getType());

                apiHostInfo = new APIHostInfo(apiInfo.getSchema(), apiInfo.getHost(),
                        apiInfo.getContextPath());
                List<FollowInfoResult> list = apiInfo.getItems();
                if (list != null) {
                    // After a reset, the first parsed list itself becomes mInfoList, so later
                    // pages are added into that same list object, which the adapter also holds.
                    if (mInfoList == null)
                        mInfoList = list;
                    else
                        mInfoList.addAll(list);
                }

                //pull view
                if (list != null && list.size() > 0) {
                    // A non-empty page says more may follow; an empty page after the first marks
                    // the end, with the error flag false.
                    mPullListView.setHasMoreData(true);
                } else if (iPage > iPageDefault) {//没有更多
                    mPullListView.setHasMoreData(false, mServerConnectionError);
                }
            } else if (iPage > iPageDefault) {
                // A failed later page shows no more data with the error flag true, and iPage steps
                // back so the next pull-up retries it. Example: page 1 fails, iPage goes back to
                // 0, and the next pull-up requests page 1 again.
                mPullListView.setHasMoreData(false, mServerConnectionError);
                iPage--;
            }

            // With no items, no adapter is set and hideNoDataView is not called.
            if (mInfoList != null && mInfoList.size() > 0) {
                if (mAdapter == null) {
                    mAdapter = new ShowPeopelAdapter(this, mInfoList,
                            type);

                    mListView.setAdapter(mAdapter);
                } else {
                    mAdapter.notifyDataSetChanged();
                }

                mQRHhelper.hideNoDataView();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A parsing error rolls the page back like a failed request but leaves the footer
            // state unchanged.
            if (iPage > iPageDefault)
                iPage--;
        }
    }
}
