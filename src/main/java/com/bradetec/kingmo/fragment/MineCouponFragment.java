/*
 * Shows the user's coupons on two swipeable pages, usable coupons and all others, both filled from
 * one unpaged server request. onCreateView builds the pages and pager, wires a pull-to-refresh
 * list on each page and sends the request; pulling down on either page repeats that same request.
 * resolveData empties both coupon lists in place, sorts each returned coupon into one of them,
 * then creates or notifies the adapter and sets the empty view for each page. Since the whole set
 * arrives at once, reaching the end of a list only tells it there is no more data.
 */
package com.bradetec.kingmo.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.adapter.MineCouponAdapter;
import com.bradetec.kingmo.bean.APIHostInfo;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.MineCoupon;
import com.bradetec.kingmo.helper.api.ApiGetHelper;
import com.bradetec.kingmo.helper.api.ApiGetResultCallback;
import com.bradetec.kingmo.manager.ToolBarManager;
import com.bradetec.library.utils.FastClickUtil;
import com.bradetec.library.view.ptr.ListViewPTRCallback;
import com.bradetec.library.view.ptr.PullToRefreshListView2;
import com.bradetec.library.view.ptr.quickreturn.QuickReturnHeaderHelperOfPTRListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的优惠券页面
 */
public class MineCouponFragment extends Fragment {
    /**
     * Status a coupon must have to count as usable; any other value sends it to the history page.
     */
    public static final int COUPON_STATUS_NORMAL = 0;

    private FragmentActivity mActivity;
    private View mView;
    private ViewPager vp_container;

    private TextView tv_avalible, tv_history;
    private View v_avalible, v_history;
    private View page_avalible, page_history;

    private ListView lv_coupon_avalible, lv_coupon_history;
    private List<View> mPageList;

    private ApiGetHelper mApiGetHelper;
    private LayoutInflater mLayoutInflater;
    /**
     * Created once in initData and afterwards only cleared and refilled, so each adapter keeps
     * being notified about the same list object across refreshes.
     */
    private List<MineCoupon> normalCouponList;
    private List<MineCoupon> invalidCouponList;
    private MineCouponAdapter normalCouponAdapter;
    private MineCouponAdapter invalidCouponAdapter;
    /**
     * Set to false on each non-null response and passed to the empty and end-of-data views as
     * their error flag.
     */
    private boolean mServerConnectionError;

    private QuickReturnHeaderHelperOfPTRListView mQRHhelper1, mQRHhelper2;
    private PullToRefreshListView2 mPullListView1, mPullListView2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_mine_coupon, container, false);
        mLayoutInflater = inflater;

        // initView must run before initData, which puts the inflated pages into mPageList and
        // attaches the pager; both lists must exist before requestDataList can resolve into them.
        initView();
        initData();
        initListView1();
        initListView2();
        requestDataList();
        setToolBar();

        return mView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (FragmentActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void initView() {
        ClickListener clickListener = new ClickListener();

        vp_container = (ViewPager) mView.findViewById(R.id.vp_container);
        // Both pages come from the same layout but are separate inflated views, each receiving its
        // own list below.
        page_avalible = mLayoutInflater.inflate(R.layout.layout_coupon_list_page, null);
        page_history = mLayoutInflater.inflate(R.layout.layout_coupon_list_page, null);

        v_avalible = mView.findViewById(R.id.v_avalible);
        v_history = mView.findViewById(R.id.v_used);

        tv_avalible = (TextView) mView.findViewById(R.id.tv_avalible);
        tv_history = (TextView) mView.findViewById(R.id.tv_used);

        tv_avalible.setOnClickListener(clickListener);
        tv_history.setOnClickListener(clickListener);
    }

    private void initData() {
        mApiGetHelper = new ApiGetHelper(mActivity);

        mPageList = new ArrayList<>();
        mPageList.add(page_avalible);
        mPageList.add(page_history);

        normalCouponList = new ArrayList<>();
        invalidCouponList = new ArrayList<>();

        vp_container.setAdapter(new MyPagerAdapter());
        vp_container.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // The position here is the page at the left edge of the visible area, so the usable
            // tab stays lit until the history page has fully arrived.
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (position == 0) {
                    avalibleSelected();

                } else if (position == 1) {
                    historySelected();
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * 初始化可用优惠券列表界面
     */
    private void initListView1() {
        mQRHhelper1 = new QuickReturnHeaderHelperOfPTRListView(mActivity, R.layout.fragment_home_content_qrh, 0);
        View view = mQRHhelper1.createView();
        ViewGroup listViewContainer = (ViewGroup) page_avalible.findViewById(R.id.rl_list_container);
        listViewContainer.addView(view);
        lv_coupon_avalible = mQRHhelper1.getListView();
        mPullListView1 = mQRHhelper1.getPullListView();
        mPullListView1.setPullLoadEnabled(false);
        mPullListView1.setScrollLoadEnabled(true);
        mPullListView1.setPullRefreshEnabled(true);
        // Neither direction pages: pull-down reloads the full coupon set for both pages, and
        // reaching the end reports straight away that nothing more exists.
        mQRHhelper1.setCallback(new ListViewPTRCallback() {
            @Override
            public void onPullDownToRefresh() {
                requestDataList();
            }

            @Override
            public void onPullUpToRefresh() {
                mPullListView1.setHasMoreData(false, mServerConnectionError);
            }
        });
    }

    /**
     * 初始化历史优惠券列表界面
     */
    private void initListView2() {
        mQRHhelper2 = new QuickReturnHeaderHelperOfPTRListView(mActivity, R.layout.fragment_home_content_qrh, 0);
        View view = mQRHhelper2.createView();
        ViewGroup listViewContainer = (ViewGroup) page_history.findViewById(R.id.rl_list_container);
        listViewContainer.addView(view);
        lv_coupon_history = mQRHhelper2.getListView();
        mPullListView2 = mQRHhelper2.getPullListView();
        mPullListView2.setPullLoadEnabled(false);
        mPullListView2.setScrollLoadEnabled(true);
        mPullListView2.setPullRefreshEnabled(true);
        // Same behaviour for the history list, reusing the shared request and error flag.
        mQRHhelper2.setCallback(new ListViewPTRCallback() {
            @Override
            public void onPullDownToRefresh() {
                requestDataList();
            }

            @Override
            public void onPullUpToRefresh() {
                mPullListView2.setHasMoreData(false, mServerConnectionError);
            }
        });
    }

    /**
     * Loads all coupons in one call. A null result shows the error form of the empty view on both
     * pages; the coupon lists and the shared error flag are not touched in that case.
     */
    private void requestDataList() {
        mApiGetHelper.getMemberCoupons(new ApiGetResultCallback() {
            @Override
            public void onResult(Object object) {
                if (object != null) {
                    mServerConnectionError = false;
                    APIResultInfo<List<MineCoupon>> apiResult = (APIResultInfo<List<MineCoupon>>) object;
                    resolveData(apiResult);
                } else {
                    mQRHhelper1.showNoDataView(true);
                    mQRHhelper2.showNoDataView(true);
                }
            }
        });
    }

    private void resolveData(APIResultInfo<List<MineCoupon>> apiResult) {
        // Clearing first makes every refresh a full replacement rather than an append.
        normalCouponList.clear();
        invalidCouponList.clear();
        List<MineCoupon> couponList = apiResult.getItems();
        if (couponList != null && couponList.size() > 0) {
            //暂定0是可用状态，其他均为不可用状态
            for (MineCoupon coupon : couponList) {
                if (coupon != null) {
                    // A coupon counts as usable only if all three hold: status 0, not used and not
                    // expired. A status-0 coupon that has expired goes to history, as does any
                    // coupon with status 1 whatever its other flags; null entries are skipped.
                    if (coupon.getStatus() == COUPON_STATUS_NORMAL && !coupon.isUsed() && !coupon.isExpired()) {
                        normalCouponList.add(coupon);
                    } else {
                        invalidCouponList.add(coupon);
                    }
                }
            }

            // Built from the current response, but only handed to an adapter when that adapter is
            // first created.
            APIHostInfo apiHostInfo = new APIHostInfo(apiResult.getSchema(), apiResult.getHost(), apiResult.getContextPath());

            if (normalCouponList.size() > 0) {

            }

            // Create the adapter on the first non-empty result; afterwards notify it, since
            // normalCouponList, the list it was built with, has been refilled in place.
            if (normalCouponList.size() > 0) {
                if (normalCouponAdapter == null) {
                    normalCouponAdapter = new MineCouponAdapter(mActivity, normalCouponList, apiHostInfo);
                    lv_coupon_avalible.setAdapter(normalCouponAdapter);
                } else {
                    normalCouponAdapter.notifyDataSetChanged();
                }
                mQRHhelper1.hideNoDataView();
            } else {
                // An adapter built earlier is still notified when its list is now empty, so it can
                // drop rows that were cleared.
                if (normalCouponAdapter != null) {
                    normalCouponAdapter.notifyDataSetChanged();
                }
                mQRHhelper1.showNoDataView(mServerConnectionError);
            }

            // Same handling for the history page, which receives every coupon that failed the
            // usability test.
            if (invalidCouponList.size() > 0) {
                if (invalidCouponAdapter == null) {
                    invalidCouponAdapter = new MineCouponAdapter(mActivity, invalidCouponList, apiHostInfo);
                    lv_coupon_history.setAdapter(invalidCouponAdapter);
                } else {
                    invalidCouponAdapter.notifyDataSetChanged();
                }
                mQRHhelper2.hideNoDataView();
            } else {
                if (invalidCouponAdapter != null) {
                    invalidCouponAdapter.notifyDataSetChanged();
                }
                mQRHhelper2.showNoDataView(mServerConnectionError);
            }

        } else {
            // the lists were cleared above, so the adapters must be told
            if (normalCouponAdapter != null) {
                normalCouponAdapter.notifyDataSetChanged();
            }
            if (invalidCouponAdapter != null) {
                invalidCouponAdapter.notifyDataSetChanged();
            }
            mQRHhelper1.showNoDataView(mServerConnectionError);
            mQRHhelper2.showNoDataView(mServerConnectionError);
        }
    }

    /**
     * Binds the shared toolbar to this fragment's view with the coupon title; the left chevron
     * closes the host activity.
     */
    private void setToolBar() {
        ToolBarManager.getInstance().init(mActivity, mView);
        ToolBarManager.getInstance().setTitle(mActivity.getString(R.string
                .fragment_title_wodequanbao));
        ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left, "", new View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });
    }

    /**
     * Lights the usable tab and dims the history tab; historySelected does the reverse.
     */
    private void avalibleSelected() {
        v_history.setVisibility(View.GONE);
        tv_history.setTextColor(getResources().getColor(R.color.textColorHint));
        v_avalible.setVisibility(View.VISIBLE);
        tv_avalible.setTextColor(getResources().getColor(R.color.textColorContent));
    }

    private void historySelected() {
        v_avalible.setVisibility(View.GONE);
        tv_avalible.setTextColor(getResources().getColor(R.color.textColorHint));
        v_history.setVisibility(View.VISIBLE);
        tv_history.setTextColor(getResources().getColor(R.color.textColorContent));
    }

    /**
     * Serves the fixed page views from mPageList, detaching a view on destroy and adding the same
     * view back on instantiate.
     */
    class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mPageList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mPageList.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = mPageList.get(position);
            container.addView(view);
            return view;
        }
    }

    /**
     * Drops taps flagged by FastClickUtil, then moves the pager to page 0 for the usable tab or
     * page 1 for the history tab.
     */
    class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (FastClickUtil.isFastClick()) {
                return;
            }
            switch (v.getId()) {
                case R.id.tv_avalible:
                    vp_container.setCurrentItem(0);
                    break;
                case R.id.tv_used:
                    vp_container.setCurrentItem(1);
                    break;
            }
        }
    }
}
