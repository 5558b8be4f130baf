/*
 * Shows a pull-to-refresh list of coupons for the fitness coupon type, fetched ten per page.
 * initData picks the type id from the mall's properties and falls back to TYPE, then initView
 * builds the list and requests page 0. Each result from ApiGetHelper goes through
 * toCouponInfoList, which appends items to mCouponList, updates the footer and creates the adapter
 * on the first non-empty page. A pull-down calls resetRequest before requesting so the list is
 * rebuilt from page 0, while a pull-up advances pageNumber. A LocationReceiver is registered on
 * the activity in onCreateView and unregistered in onDestroy.
 */
package com.bradetec.kingmo.fragment.fitness;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.adapter.BuyingItemAdapter;
import com.bradetec.kingmo.bean.APIHostInfo;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.CouponInfo;
import com.bradetec.kingmo.bean.MallInfo;
import com.bradetec.kingmo.helper.MallHelper;
import com.bradetec.kingmo.helper.api.ApiGetHelper;
import com.bradetec.kingmo.helper.api.ApiGetResultCallback;
import com.bradetec.kingmo.manager.ToolBarManager;
import com.bradetec.library.view.ptr.ListViewPTRCallback;
import com.bradetec.library.view.ptr.PullToRefreshListView2;
import com.bradetec.library.view.ptr.quickreturn.QuickReturnHeaderHelperOfPTRListView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 健身课程购买列表
 */
public class BuyFitnessCourseFragment extends Fragment {
    private static final int DEFAULT_PAGE_NUMBER = 0;
    private static final String TYPE = "8";
    /**
     * Zero-based page number. A pull-up increments it, a failed request steps it back, and
     * resetRequest returns it to DEFAULT_PAGE_NUMBER.
     */
    private int pageNumber = DEFAULT_PAGE_NUMBER;
    /**
     * Sent as the "type" query value, and never null once initData has run.
     */
    private String mTypeId;

    private FragmentActivity mActivity;
    private ApiGetHelper mApiGetHelper;
    /**
     * Items of every page loaded since the last reset. The first non-empty page's list object is
     * kept, and later pages are appended to it.
     */
    private List<CouponInfo> mCouponList;

    private View mView;
    private LayoutInflater mLayoutInflater;
    /**
     * Null until the first callback, and set there before every read.
     */
    private Boolean mServerConnectionError;

    private ListView mListView;
    private PullToRefreshListView2 mPullListView;
    private QuickReturnHeaderHelperOfPTRListView mQRHhelper;
    private BaseAdapter mAdapter;

    private final String mPageName = getClass().getName();

    /**
     * Non-null once registered, so the check in registerReceiver prevents a second onCreateView
     * from registering a second receiver.
     */
    private LocationReceiver receiver1;
    public static String BROADCAST_ACTION_NAME = "android.intent.action.ManagerFinanceListInnerFragment.LocationReceiver";

    public BuyFitnessCourseFragment() {
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The cast requires the host to be a FragmentActivity; any other Context throws
        // ClassCastException here.
        this.mActivity = (FragmentActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mLayoutInflater = inflater;
        mView = inflater.inflate(R.layout.fragment_buying_item_list, container,
                false);

        // initData must come before initView, because initView sends the first request, which
        // needs mApiGetHelper and mTypeId.
        initData();
        initView();
        setToolBar();

        // 注册广播
        registerReceiver();

        return mView;
    }

    private void setToolBar() {
        ToolBarManager.getInstance().init(mActivity, mView);
        ToolBarManager.getInstance().setTitle(mActivity.getString(R.string.fragment_title_kechenggoumai));
        ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left,
                null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivity.finish();
                    }
                });
    }

    private void initData() {
        mApiGetHelper = new ApiGetHelper(mActivity);
        MallInfo mallInfo = MallHelper.getMall(mActivity);
        // Missing mall info or properties leave mTypeId null, and so does a property returning
        // null; all of these cases take the fallback below.
        if (mallInfo != null){
            if (mallInfo.getMallProperties() != null){
                mTypeId = mallInfo.getMallProperties().getFitnessCouponType();
            }
        }

        if (mTypeId == null){
            mTypeId = TYPE;
        }
    }

    private void initView() {
        initListView();
        requestList();
    }

    private void initListView() {
        mQRHhelper = new QuickReturnHeaderHelperOfPTRListView(mActivity,
                R.layout.fragment_home_content_qrh, 0);
        View view = mQRHhelper.createView();
        ViewGroup listViewContainer = (ViewGroup) mView
                .findViewById(R.id.rl_list_container);
        listViewContainer.addView(view);

        mListView = mQRHhelper.getListView();
        mPullListView = mQRHhelper.getPullListView();

        mPullListView.setPullLoadEnabled(false);
        // Scroll loading is on and pull loading is off; onPullUpToRefresh below is the path that
        // loads the next page.
        mPullListView.setScrollLoadEnabled(true);
        mPullListView.setPullRefreshEnabled(true);
        mQRHhelper.setCallback(new ListViewPTRCallback() {
            @Override
            public void onPullDownToRefresh() {
                // Resetting first makes toCouponInfoList replace the list and adapter instead of
                // appending to the old ones.
                resetRequest();
                requestList();
            }

            @Override
            public void onPullUpToRefresh() {
                pageNumber++;
                requestList();
            }
        });

        Drawable divider = new ColorDrawable(getResources().getColor(
                R.color.dividerColor));
        mListView.setDivider(divider);
        mListView.setDividerHeight(1);
    }

    private void resetRequest() {
        mCouponList = null;
        mAdapter = null;
        pageNumber = DEFAULT_PAGE_NUMBER;
    }

    private void requestList() {
        String type = mTypeId;
        String category = "";
        String sort = "";

        // Category and sort are always empty. For example, pageNumber 2 with type "8" gives
        // "...list?page=2&pagesize=10&type=8&category=&sortby=".
        String url = String .format("https://m.mall.example/shop/api/v1/coupon/list?page=%1$s&pagesize=10&type=%2$s&category=%3$s&sortby=%4$s", pageNumber, type, category,sort);
        mApiGetHelper.getCouponList(pageNumber, url,
                new ApiGetResultCallback() {
                    @Override
                    public void onResult(Object object) {
                        // A null result marks a failed request.
                        if (object != null) {
                            mServerConnectionError = false;

                            @SuppressWarnings("unchecked")
                            APIResultInfo<List<CouponInfo>> apiResult = (APIResultInfo<List<CouponInfo>>) object;

                            toCouponInfoList(apiResult);
                        } else {
                            mServerConnectionError = true;
                            // Stepping back makes the next pull-up ask for the same page again.
                            // For example, a failed page 2 leaves pageNumber at 1, and the next
                            // pull-up requests page 2 again; page 0 never goes below zero.
                            if (pageNumber > DEFAULT_PAGE_NUMBER) {
                                pageNumber--;
                            }
                            mQRHhelper.showNoDataView(mServerConnectionError);
                        }
                    }
                });
    }

    /**
     * A new apiHostInfo is built on each call, but only the first adapter after a reset receives
     * it; later pages reuse that adapter.
     */
    private void toCouponInfoList(APIResultInfo<List<CouponInfo>> apiResult) {
        final APIHostInfo apiHostInfo = new APIHostInfo(apiResult.getSchema(),
                apiResult.getHost(), apiResult.getContextPath());
        // 列表
        List<CouponInfo> list = apiResult.getItems();
        // An empty or null page leaves mCouponList unchanged.
        if (list != null && list.size() > 0) {
            if (mCouponList == null) {
                mCouponList = list;
            } else {
                mCouponList.addAll(list);
            }
        }

        // 页码
        if (list != null && list.size() > 0) {
            mPullListView.setHasMoreData(true);
        } else {
            // An empty page after page 0 marks the end of data. An empty page 0 leaves the footer
            // alone and relies on the no-data view below.
            if (pageNumber > DEFAULT_PAGE_NUMBER) {
                mPullListView.setHasMoreData(false, mServerConnectionError);
            }
        }

        // The no-data view appears only while nothing at all is loaded. For example, ten coupons
        // on page 0 followed by an empty page 1 stay visible.
        if (mCouponList != null && mCouponList.size() > 0) {
            if (mAdapter == null) {
                String headerTitle = mActivity.getString(R.string.fragment_course_detail_title);
                // The adapter holds mCouponList itself, so later addAll calls appear through
                // notifyDataSetChanged.
                mAdapter = new BuyingItemAdapter(mActivity, mCouponList, apiHostInfo, headerTitle);
                mListView.setAdapter(mAdapter);
            } else {
                mAdapter.notifyDataSetChanged();
            }
            mQRHhelper.hideNoDataView();
        } else {
            mQRHhelper.showNoDataView(mServerConnectionError);
        }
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
        super.onDestroy();
        unregisterReceiver();
    }

    /**
     * Registered on the host activity for BROADCAST_ACTION_NAME for as long as the fragment lives.
     */
    public class LocationReceiver extends BroadcastReceiver {
        private static final String TAG = "LocationReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    // 注册广播
    private void registerReceiver() {
        IntentFilter filter1;
        // Returning early when a receiver already exists means repeated onCreateView calls
        // register only one receiver.
        if (receiver1 != null) {
            return;
        }
        receiver1 = new LocationReceiver();
        filter1 = new IntentFilter();
        filter1.addAction(BROADCAST_ACTION_NAME);
        mActivity.registerReceiver(receiver1, filter1);
    }

    // 取消注册广播
    private void unregisterReceiver() {
        // Pairs with registerReceiver from onCreateView and uses the same activity that registered
        // the receiver.
        mActivity.unregisterReceiver(receiver1);
    }

}
