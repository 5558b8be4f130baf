/*
 * Shows one filtered, paged list of the user's food orders and keeps it current. Order status and
 * type come from the fragment arguments and go into each request URL together with the page index.
 * Every response goes through formatJSON, which appends the items to mInfoList and then either
 * creates the adapter or refreshes it. Creating the view, pulling down or becoming visible again
 * resets paging to page 0 and reloads, while scrolling to the end asks for the next page. A
 * receiver registered in onCreateView and removed in onDestroy updates a listed order's status in
 * place when a refresh broadcast names its id.
 */
package com.bradetec.kingmo.fragment;

import android.app.Dialog;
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.adapter.OrderFoodAdapter;
import com.bradetec.kingmo.bean.APIHostInfo;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.FoodOrderInfo;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.kingmo.helper.http.HttpGetCacheCallback;
import com.bradetec.kingmo.helper.http.HttpGetCacheHelper;
import com.bradetec.library.view.LoadingDialog;
import com.bradetec.library.view.ptr.ListViewPTRCallback;
import com.bradetec.library.view.ptr.PullToRefreshListView2;
import com.bradetec.library.view.ptr.quickreturn.QuickReturnHeaderHelperOfPTRListView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class MIneFoodOrderInnerFragment extends Fragment {

    private View mView;
    private FragmentActivity mActivity;

    private final String mPageName = this.getClass().getName();
    private Dialog mLoadingDialog;
    /**
     * Both HTTP callbacks set this just before formatJSON runs, so the no-data and no-more-data
     * views can tell whether emptiness came from a failed request.
     */
    private Boolean mServerConnectionError;

    private LoginHelper mLoginHelper;
    private QuickReturnHeaderHelperOfPTRListView mQRHhelper;
    private PullToRefreshListView2 mPullListView;
    private ListView mListView;
    private BaseAdapter mAdapter;
    private List<FoodOrderInfo> mInfoList;

    private FlagReceiver receiver;
    /**
     * Page index sent to the server. Page 0 is the first page, the only one that shows the loading
     * dialog, and the one every reset returns to.
     */
    private final int iPageDefault = 0;
    private int iPage = iPageDefault;

    private LinearLayout mViewContainer;
    /**
     * Becomes true only after the first load in onCreateView, so setUserVisibleHint cannot start a
     * request before the views and arguments exist.
     */
    private boolean isLife = false;
    private String mStatus,mType;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be a FragmentActivity. The helper and dialog are built
        // here because requestList and showLoading depend on them.
        mActivity = (FragmentActivity) context;
        mLoginHelper = new LoginHelper(mActivity);
        mLoadingDialog = LoadingDialog.createLoadingDialog(mActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_mine_order_list, container, false);

        // Views must exist before the request, because formatJSON writes to the pull list and the
        // list adapter. Arguments must be read before the URL is built.
        initView();
        getParamater();
        resetRequest();
        requestList();
        isLife = true;

        // The receiver is registered on the activity rather than the fragment, so it must be
        // matched by the unregister call in onDestroy.
        registerReceiver();
        return mView;
    }

    /**
     * Leaves mStatus and mType null when there are no arguments, and String.format then writes the
     * text null into the query.
     */
    private void getParamater(){
       try {
           Bundle bundle = getArguments();
           if (bundle != null) {
               mStatus = bundle.getString("orderStatus");
               mType = bundle.getString("orderType");
           }
       }catch (Exception e){
           e.printStackTrace();
       }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Skips any call made before onCreateView. After that, each time the page becomes visible
        // the list is rebuilt from page 0.
        if (isVisibleToUser&&isLife)
        {
            resetRequest();
            requestList();
        }
    }

    private void initView() {
        mViewContainer = (LinearLayout) mView.findViewById(R.id.content);
        mQRHhelper = new QuickReturnHeaderHelperOfPTRListView(mActivity, R.layout.fragment_home_content_qrh, 0);
        View view = mQRHhelper.createView();
        mViewContainer.addView(view);

        mListView = mQRHhelper.getListView();
        mPullListView = mQRHhelper.getPullListView();
        mPullListView.setPullLoadEnabled(false); // hide Pull to get more
        mPullListView.setScrollLoadEnabled(true); // enable friction scroll to
        // get more(automatic
        // load more)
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
                // Advances the page before requesting so the result is appended. iPage goes back
                // to 0 only through resetRequest.
                iPage++;
                requestList();

            }

        });

    }

    private void requestList() {
        // A request is made only when the login check returns true; otherwise the list and page
        // are left as they are.
        if (mLoginHelper.checkLoginAndShowdialogifnotlogin(true)) {
            int userId = mLoginHelper.getUserID();
            // Later pages show no dialog and rely on the list's own load-more state.
            if (iPage == iPageDefault) {
                showLoading();
            }

            HttpGetCacheHelper cacheHelper = new HttpGetCacheHelper(mActivity);
            // For example, user 7, status 1, page 2 and type 3 give
            // .../orders/7/orderinfo?status=1&page=2&type=3&pagesize=20.
            String url = String.format("https://m.mall.example/mall/api/v1/foodplaza/orders/%1$s/orderinfo?status=%2$s&page=%3$s&type=%4$s&pagesize=20",userId,mStatus,iPage,mType);

            cacheHelper.loadFromHttpOnly(url, new HttpGetCacheCallback<String>() {
                @Override
                public void onHttpSuccess(ResponseInfo<String> entity) {
                    hideLoading();
                    mServerConnectionError = false;
                    String result = entity.result;
                    formatJSON(result);
                }

                @Override
                public void onHttpFailure(HttpException error, String msg) {
                    // An empty body adds no items, but it still updates the no-data and
                    // no-more-data views, now with the error flag set.
                    mServerConnectionError = true;
                    hideLoading();
                    formatJSON("");
                }

                @Override
                public void onCacheSuccess(String entity) {
                    hideLoading();
                }

            });

        }
    }

    /**
     * Merges one page into mInfoList and updates the list views. For example, page 0 returns 20
     * orders, so mInfoList becomes that list and a new adapter is set. Page 1 returns 5, which are
     * appended to make 25, and the adapter is notified. Page 2 returns none, so
     * setHasMoreData(false, error flag) stops further loading.
     */
    private void formatJSON(String mJSON) {
        try {
            try {
                Gson gson = new Gson();
                APIResultInfo<List<FoodOrderInfo>> result = gson.fromJson(mJSON,
                        new TypeToken<APIResultInfo<List<FoodOrderInfo>>>() {
                        }.getType());
                // Every response carries host details, but they reach only an adapter created
                // here, so only the first non-empty response after a reset supplies them.
                APIHostInfo apiHostInfo = (result == null) ? null : new APIHostInfo(result.getSchema(), result.getHost(), result.getContextPath());
                List<FoodOrderInfo> dataList = (result == null) ? null : result.getItems();

                if (dataList != null) {
                    if (mInfoList == null) {
                        // After a reset, the first page's list object becomes the accumulated
                        // list, and later pages are added to it.
                        mInfoList = dataList;
                    } else {
                        mInfoList.addAll(dataList);
                    }
                }

                if ((dataList != null) && (dataList.size() > 0)) {
                    mPullListView.setHasMoreData(true);
                } else {
                    // An empty first page changes nothing here; only an empty later page marks the
                    // end of the data.
                    if (iPage > iPageDefault) {
                        mPullListView.setHasMoreData(false, mServerConnectionError);
                    }
                }

                // The check uses the whole accumulated list, so an empty later page keeps the
                // earlier rows visible.
                if ((mInfoList == null) || (mInfoList.size() <= 0)) {
                    mQRHhelper.showNoDataView(mServerConnectionError);
                } else {
                    // mAdapter is null after resetRequest, so a reload builds a new adapter on the
                    // new list instead of notifying the old one.
                    if (mAdapter == null) {
                        mAdapter = new OrderFoodAdapter(mActivity, mInfoList,apiHostInfo);
                        mListView.setAdapter(mAdapter);
                    } else {
                        mAdapter.notifyDataSetChanged();
                    }
                    mQRHhelper.hideNoDataView();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showLoading() {
        mLoadingDialog.show();
    }

    private void hideLoading() {
        // hide keeps the dialog for reuse; it is dismissed and dropped only in onDestroy.
        mLoadingDialog.hide();
    }

    /**
     * Must run before any requestList that starts over. Clearing the list and the adapter makes
     * formatJSON replace the rows rather than append to them.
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

    @Override
    public void onDestroy() {

        unregisterReceiver();

        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
        super.onDestroy();
    }

    private void registerReceiver() {
        receiver = new FlagReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("broadcast_refresh_mine_food_orders");
        mActivity.registerReceiver(receiver, intentFilter);
    }

    private void unregisterReceiver() {
        mActivity.unregisterReceiver(receiver);
    }


    public class FlagReceiver extends BroadcastReceiver {
        private static final String TAG = "FlagReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("broadcast_refresh_mine_food_orders")) {
                // orderId defaults to 0 when absent, and any non-negative id, including that 0, is
                // matched against the list.
                int orderId = intent.getIntExtra("orderId", 0);
                if (orderId >= 0) {
                    int status = intent.getIntExtra("orderStatus", 0);

                    // Every listed order with that id gets the new status, and a missing
                    // orderStatus extra sets it to 0. The adapter is notified once for each match.
                    if (mInfoList != null) {
                        for (int i = 0; i < mInfoList.size(); i++) {
                            FoodOrderInfo info = mInfoList.get(i);
                            if (info != null) {
                                if (info.getId() == orderId) {
                                    mInfoList.get(i).setOrderStatus(status);
                                    if (mAdapter != null)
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
