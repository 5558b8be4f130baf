/*
 * Shows the signed-in member's bar bookings in a pull-to-refresh list placed inside a quick-return
 * header container, loading them page by page from the API. onCreateView builds the helpers, wires
 * the list, resets paging, fetches the first page, sets up the toolbar and registers a broadcast
 * receiver. Every response passes through resolveData, which grows the shared mInfoList and
 * creates or refreshes the adapter; pull-down starts over from page zero while scroll-load asks
 * for the next page. A broadcast naming a booking serial number changes that booking's status in
 * place.
 */
package com.bradetec.kingmo.fragment.jiuba;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.adapter.MineBarBookAdapter;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.MineBarBook;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.kingmo.helper.api.ApiGetHelper;
import com.bradetec.kingmo.helper.api.ApiGetResultCallback;
import com.bradetec.kingmo.helper.common.ToastHelper;
import com.bradetec.kingmo.manager.ToolBarManager;
import com.bradetec.library.view.ptr.ListViewPTRCallback;
import com.bradetec.library.view.ptr.PullToRefreshListView2;
import com.bradetec.library.view.ptr.quickreturn.QuickReturnHeaderHelperOfPTRListView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class MineBarFragment extends Fragment {

    private FragmentActivity mActivity;
    private BaseAdapter mAdapter;

    private View mView;
    private LinearLayout mViewContainer;
    private ListView mListView;
    private List<MineBarBook> mInfoList;
    private QuickReturnHeaderHelperOfPTRListView mQRHhelper;
    private PullToRefreshListView2 mPullListView;

    /**
     * Page zero is the first page; mPage is rolled back after a failed load but never below this
     * value.
     */
    private final int iPageDefault = 0;
    /**
     * Current page index. It is incremented before a scroll-load request and decremented again if
     * that request fails.
     */
    private int mPage = iPageDefault;

    private Integer mMemberId;
    /**
     * Stays null until the first response arrives, then records whether the last request got no
     * result object; it is passed on to the no-data and has-more views.
     */
    private Boolean mServerConnectionError;

    private ApiGetHelper mApiGetHelper;
    private LoginHelper mLoginHelper;

    private final String mPageName = this.getClass().getName();

    public MineBarFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a FragmentActivity, otherwise this cast throws a ClassCastException.
        this.mActivity = (FragmentActivity)context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_mine_bar, container, false);
        // initData and initView must run before requestList, because the request uses
        // mApiGetHelper and resolveData uses the list views.
        initData();
        initView();
        resetRequest();
        requestList();
        setToolBar();
        registerReceiver();
        return mView;
    }

    private void initData() {
        mApiGetHelper = new ApiGetHelper(mActivity);
        mLoginHelper = new LoginHelper(mActivity);
        // When not logged in, mMemberId stays null and is still handed to the adapter; the list
        // request is made anyway.
        if (mLoginHelper.isLogin()) {
            mMemberId = mLoginHelper.getUserID();
        } else {
            ToastHelper.showToastShort(mActivity, R.string.string_not_login);
        }
    }

    private void setToolBar() {
        ToolBarManager.getInstance().init(mActivity, mView);
        ToolBarManager.getInstance().setTitle(mActivity.getString(R.string.fragment_title_wodejiubapaihao));
        ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });
    }

    private void initView() {
        mViewContainer = (LinearLayout) mView.findViewById(R.id.content);

        mQRHhelper = new QuickReturnHeaderHelperOfPTRListView(mActivity, R.layout.fragment_home_content_qrh, 0);
        View view = mQRHhelper.createView();
        mViewContainer.addView(view);

        mListView = mQRHhelper.getListView();
        mPullListView = mQRHhelper.getPullListView();
        mPullListView.setPullLoadEnabled(false);
        mPullListView.setScrollLoadEnabled(true);
        mPullListView.setPullRefreshEnabled(true);
        mListView.setBackgroundColor(getResources().getColor(R.color.backgroundContentColor));

        mQRHhelper.setCallback(new ListViewPTRCallback() {
            @Override
            public void onPullDownToRefresh() {
                // Clearing the list and the adapter here makes the next non-empty response build a
                // fresh adapter instead of appending to old rows.
                resetRequest();
                requestList();
            }

            @Override
            public void onPullUpToRefresh() {
                // The page is advanced before the request, and the callback undoes this if nothing
                // came back.
                mPage += 1;
                requestList();
            }
        });
    }

    private void requestList() {
        mApiGetHelper.getMineBarBooks(mPage, new ApiGetResultCallback() {
            @Override
            public void onResult(Object object) {
                List<MineBarBook> list = null;
                if (object != null) {
                    mServerConnectionError = false;
                    // Unchecked cast: any non-null result is assumed to be an APIResultInfo
                    // holding a list of bookings.
                    APIResultInfo<List<MineBarBook>> apiResult = (APIResultInfo<List<MineBarBook>>) object;
                    list = apiResult.getItems();
                } else {
                    mServerConnectionError = true;
                }
                resolveData(list);
                // Example: a scroll-load for page 2 fails, so resolveData gets a null list, sees
                // mPage 2 > 0 and marks no more data with the error flag set. mPage then drops
                // back to 1, so the next scroll-load asks for page 2 again.
                if (object == null && mPage > iPageDefault) {
                    mPage -= 1;
                }
            }
        });
    }

    private void resolveData(List<MineBarBook> list) {
        // An empty page leaves mInfoList untouched. The first non-empty page becomes mInfoList
        // itself, and later pages are appended to it.
        if (list != null && list.size() > 0) {
            if (mInfoList == null) {
                mInfoList = list;
            } else {
                mInfoList.addAll(list);
            }
        }

        // On page zero an empty result does not change the has-more state.
        if (list != null && list.size() > 0) {
            mPullListView.setHasMoreData(true);
        } else if (mPage > iPageDefault) {
            mPullListView.setHasMoreData(false, mServerConnectionError);
        }

        if (mInfoList != null && mInfoList.size() > 0) {
            // The adapter keeps a reference to mInfoList, so notifyDataSetChanged is enough to
            // show the appended rows. After resetRequest, mInfoList is a new list, so a new
            // adapter is created and set.
            if (mAdapter == null) {
                mAdapter = new MineBarBookAdapter(mActivity, mInfoList, mMemberId);
                mListView.setAdapter(mAdapter);
            } else {
                mAdapter.notifyDataSetChanged();
            }
            mQRHhelper.hideNoDataView();
        } else {
            mQRHhelper.showNoDataView(mServerConnectionError);
        }
    }

    /**
     * The adapter that is already attached stays on the ListView until the next non-empty response
     * replaces it.
     */
    private void resetRequest() {
        mInfoList = null;
        mPage = iPageDefault;
        mAdapter = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onPageStart in onResume, so analytics times this screen by its class name.
        MobclickAgent.onPageEnd(mPageName);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy keeps the activity receiver from outliving this
        // fragment.
        unregisterReceiver();
        super.onDestroy();
    }

    private FlagReceiver receiver1;

    private void registerReceiver() {
        // Guards against registering twice when onCreateView runs again for the same fragment
        // instance.
        if (receiver1 != null) {
            return;
        }
        receiver1 = new FlagReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("broadcast_refresh_mine_bar_book");
        mActivity.registerReceiver(receiver1, filter);
    }

    private void unregisterReceiver() {
        mActivity.unregisterReceiver(receiver1);
    }

    /**
     * Updates the status of a booking in the list when its state changes elsewhere.
     */
    public class FlagReceiver extends BroadcastReceiver {
        private final static String TAG = "FlagReceiver";
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action must match the one added to the filter in registerReceiver.
            if (intent.getAction().equals("broadcast_refresh_mine_bar_book")) {
                String bookSn = intent.getStringExtra("bookSn");
                if (StringUtils.isNotEmpty(bookSn)) {
                    // A missing status extra defaults to 0.
                    int status = intent.getIntExtra("bookStatus", 0);
                    if (mInfoList != null) {
                        for (int i=0;i<mInfoList.size();i++) {
                            MineBarBook info = mInfoList.get(i);
                            // Every entry is checked, so all bookings with a matching serial
                            // number are updated, and the adapter is notified once per match.
                            if (info != null && info.getSn().equals(bookSn)) {
                                mInfoList.get(i).setStatus(status);
                                if (mAdapter != null) {
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
