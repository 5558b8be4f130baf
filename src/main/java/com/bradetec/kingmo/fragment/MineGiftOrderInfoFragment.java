/*
 * Loads a paged list of gift orders for the logged-in user, filtered by the status and type in its
 * arguments, into a pull-to-refresh list with a quick-return header. requestList fetches one page
 * over the network, and formatJSON parses the reply, appends it to mInfoList and creates or
 * refreshes the adapter. resetRequest returns to page 0 and bumps mRequestSeq, so replies to
 * earlier requests are ignored. Loads start 500 ms after the view is created, whenever the tab
 * becomes visible and on pull-down, and reaching the list end asks for the next page. A broadcast
 * receiver updates the status of already-loaded orders in place.
 */
package com.bradetec.kingmo.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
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
import com.bradetec.kingmo.adapter.GiftOrderInfoAdapter;
import com.bradetec.kingmo.bean.APIHostInfo;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.GiftOrderInfo;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.kingmo.helper.http.HttpGetCacheCallback;
import com.bradetec.kingmo.helper.http.HttpGetCacheHelper;
import com.bradetec.library.view.LoadingDialog;
import com.bradetec.library.view.ptr.ListViewPTRCallback;
import com.bradetec.library.view.ptr.PullToRefreshListView2;
import com.bradetec.library.view.ptr.quickreturn.QuickReturnHeaderHelperOfPTRListView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class MineGiftOrderInfoFragment extends Fragment {
    /**
     * Order type put into the host's tab bundles and sent as the URL's type parameter.
     */
    public static final String ORDER_TYPE_CREDIT_SHOP = "creditshop";
    private FragmentActivity mActivity;

    private final int iPageDefault = 0;
    /**
     * Zero-based page number sent to the server; on page 0 the loading dialog is shown, and
     * failures never move it below 0.
     */
    private int iPage = iPageDefault;
    private final String mPageName = getClass().getName();
    private List<GiftOrderInfo> mInfoList;
    private BaseAdapter mAdapter;
    /**
     * Set in each HTTP callback before formatJSON runs, so it is never null when passed to
     * setHasMoreData or showNoDataView.
     */
    private Boolean mServerConnectionError;
    private LoginHelper mLoginHelper;
    private Dialog mLoadingDialog;
    /**
     * Generation counter; each request captures the current value, and resetRequest increments it
     * so late replies to older requests are discarded.
     */
    private int mRequestSeq;


    private View mView;
    private LinearLayout mViewContainer;
    // for listview
    private ListView mListView;
    private PullToRefreshListView2 mPullListView;
    private QuickReturnHeaderHelperOfPTRListView mQRHhelper;


    private String mStatus; // 状态
    private String mType; // 类型

    /**
     * setUserVisibleHint can be called before onCreateView; this flag stops it from requesting
     * before the views and arguments exist.
     */
    private boolean isLife = false;
    public MineGiftOrderInfoFragment() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (FragmentActivity) context;
        mLoginHelper = new LoginHelper(mActivity);
        mLoadingDialog = LoadingDialog.createLoadingDialog(mActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_mine_order_list, container, false);
        initView();
        getParamater();
        resetRequest();
        // Runs the first load after 500 ms; a null dialog means onDestroy has already run, so the
        // request is skipped.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mLoadingDialog != null) {
                    resetRequest();
                    requestList();
                }
            }
        }, 500);

        isLife = true;
        // Registers only once per instance; the guard in registerReceiver ignores repeat calls
        // when the view is recreated.
        registerReceiver();
        return mView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the pager makes this page visible after its view exists, the list restarts
        // from page 0.
        if(isVisibleToUser && isLife){
            resetRequest();
            requestList();
        }
    }

    private void getParamater(){
        try {
            if (getArguments() != null) {
                Bundle bundle = getArguments();
                mStatus = bundle.getString("orderStatus");
                mType = bundle.getString("orderType");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The quick-return helper builds the pull list and adds it to the content container; pull-up
     * loading is off and scroll loading is on, so the next page loads when the list end is
     * reached.
     */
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
        mListView.setBackgroundColor(getResources().getColor(R.color.backgroundColor));
        mQRHhelper.setCallback(new ListViewPTRCallback() {
            @Override
            public void onPullDownToRefresh() {
                resetRequest();
                requestList();
            }

            @Override
            public void onPullUpToRefresh() {
                // The page is advanced before the request; onHttpFailure moves it back so the same
                // page is retried.
                iPage++;
                requestList();
            }
        });
    }

    private void requestList() {
        // Does nothing unless the user is logged in; the helper shows its dialog otherwise.
        if (mLoginHelper.checkLoginAndShowdialogifnotlogin(true)) {
            int userID = mLoginHelper.getUserID();

            if (iPage == iPageDefault) {
                showLoading();
            }

            HttpGetCacheHelper httpHelper = new HttpGetCacheHelper(mActivity);
            final int requestSeq = mRequestSeq;
            // For user 42, status "waitpay", page 0 and type "creditshop" this gives
            // .../member/42/orders?status=waitpay&page=0&type=creditshop&pagesize=20.
            String urlAll = String.format("https://mall.example/mall/api/v1/member/%1$s/orders?status=%2$s&page=%3$s&type=%4$s&pagesize=20",
                    userID, mStatus, iPage, mType);
            httpHelper.loadFromHttpOnly(urlAll, new HttpGetCacheCallback<String>() {
                @Override
                public void onCacheSuccess(String cachedJson) {
                    hideLoading();
                }

                @Override
                public void onHttpSuccess(ResponseInfo<String> _result) {
                    // The dialog is hidden even for a stale reply, then the reply is dropped so it
                    // cannot add rows to a list that has since been reset.
                    hideLoading();
                    if (requestSeq != mRequestSeq) {
                        return;
                    }

                    // 标识网络连接成功
                    mServerConnectionError = false;

                    formatJSON(_result.result);
                }

                @Override
                public void onHttpFailure(HttpException _httpException, String _s) {
                    // 标识服务器连接问题
                    mServerConnectionError = true;
                    hideLoading();
                    if (requestSeq != mRequestSeq) {
                        return;
                    }
                    // Gson parses an empty string to null, so the failure path adds no rows and
                    // shows the no-data view with the error flag if nothing is loaded. Then a
                    // failed page is rolled back, e.g. page 2 fails, iPage returns to 1, and the
                    // next scroll asks for page 2 again.
                    formatJSON("");
                    if (iPage > iPageDefault) {
                        iPage--;
                    }
                }
            });
        }
    }

    /**
     * Parses the reply into APIResultInfo and builds host info from its schema, host and context
     * path; that host info reaches the adapter only when the adapter is created.
     */
    private void formatJSON(String _json) {
        try {
            // 获取订单信息集合
            try {
                Gson gson = new Gson();
                APIResultInfo<List<GiftOrderInfo>> aArrayResultInfo = gson.fromJson(_json, new TypeToken<APIResultInfo<List<GiftOrderInfo>>>() {
                }.getType());

                APIHostInfo aHostInfo = aArrayResultInfo == null ? null : new APIHostInfo(
                        aArrayResultInfo.getSchema(),
                        aArrayResultInfo.getHost(),
                        aArrayResultInfo.getContextPath());


                List<GiftOrderInfo> aInfoList = aArrayResultInfo == null ? null : aArrayResultInfo.getItems();
                if (aInfoList != null) {
                    // The first page's list object is adopted, and later pages are appended into
                    // it; the adapter holds this same list, so notifyDataSetChanged shows the
                    // appended rows.
                    if (mInfoList == null) {
                        mInfoList = aInfoList;
                    } else {
                        mInfoList.addAll(aInfoList);
                    }
                }

                // 是否显示更多按钮
                if (aInfoList != null && aInfoList.size() > 0) {
                    mPullListView.setHasMoreData(true);
                } else if (iPage > iPageDefault) {
                    mPullListView.setHasMoreData(false, mServerConnectionError);
                }

                if (mInfoList != null && mInfoList.size() > 0) {
                    // 初始化适配器
                    if (mAdapter == null) {
                        // A null adapter, after resetRequest, means a new adapter replaces the
                        // list view's current one.
                        mAdapter = new GiftOrderInfoAdapter(mActivity, mInfoList, aHostInfo);
                        mListView.setAdapter(mAdapter);
                    } else {
                        mAdapter.notifyDataSetChanged();
                    }

                    mQRHhelper.hideNoDataView();
                } else {
                    mQRHhelper.showNoDataView(mServerConnectionError);
                }
            } catch (Exception _ex) {
                _ex.printStackTrace();
            }
        } catch (Exception _ex) {
            _ex.printStackTrace();
        }
    }
    private void showLoading() {
        mLoadingDialog.show();
    }

    /**
     * Null-checked because onDestroy clears the dialog while an HTTP reply may still arrive.
     */
    private void hideLoading() {
        if (mLoadingDialog != null) {
            mLoadingDialog.hide();
        }
    }


    /**
     * Clears the list, page and adapter so the next reply starts a fresh list, and bumps the
     * sequence to discard replies already in flight.
     */
    private void resetRequest() {
        mInfoList = null;
        iPage = iPageDefault;
        mAdapter = null;
        mRequestSeq++;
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

    @Override
    public void onDestroy() {
        // The receiver is unregistered and the dialog dismissed before super.onDestroy; the dialog
        // is then set to null, which the delayed first load and hideLoading check.
        unregisterReceiver();
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
        super.onDestroy();
    }

    private FlagReceiver receiver1;
    //注册广播
    private void registerReceiver() {
        if (receiver1 != null) {
            return;
        }
        receiver1 = new FlagReceiver();
        IntentFilter filter1 = new IntentFilter();
        // 根据action添加广播标记
        filter1.addAction("broadcast_refresh_mine_orders");
        mActivity.registerReceiver(receiver1, filter1);
    }
    //反注册广播
    private void unregisterReceiver() {
        mActivity.unregisterReceiver(receiver1);
    }
    /**
     * On the refresh action, reads orderId and orderStatus, both 0 when absent. Every loaded order
     * with that id gets the new status and the adapter is refreshed. Orders not loaded yet are
     * left alone.
     */
    public class FlagReceiver extends BroadcastReceiver {
        private static final String TAG = "FlagReceiver";
        public FlagReceiver() {
        }
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("broadcast_refresh_mine_orders")) {
                int orderId = intent.getIntExtra("orderId", 0);
                if (orderId >= 0) {
                    int orderStatus = intent.getIntExtra("orderStatus", 0);

                    // 修改数据
                    if (mInfoList != null) {
                        for (int i = 0; i < mInfoList.size(); i++) {
                            GiftOrderInfo aOrderInfo = mInfoList.get(i);
                            if (aOrderInfo != null && aOrderInfo.getId() == orderId) {
                                mInfoList.get(i).setOrderStatus(orderStatus);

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
