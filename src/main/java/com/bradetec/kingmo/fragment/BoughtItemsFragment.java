/*
 * Shows a member's bought coupons on four swipeable pages (available, used, expired, refunded),
 * with a row of tab labels above them. onAttach stores the host activity, and onCreateView then
 * builds the pages, the pager, and one quick-return pull-to-refresh list per page before it sends
 * a single request. resolveData sorts the response into four lists, which the per-page adapters
 * display. The setup calls must run in the order shown: initData needs the pages from initView,
 * and resolveData needs the list views and helpers from the initListView methods. Page index 0 to
 * 3 means the same tab everywhere: in mPageList, in the page-change listener and in the click
 * listener.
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
import com.bradetec.kingmo.adapter.BoughtItemAdapter;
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

public class BoughtItemsFragment extends Fragment {

    private View mView;

    private LayoutInflater mLayoutInflater;

    private FragmentActivity mActivity;

    private ViewPager vp_container;

    private ListView lv_coupon_avalible;

    private ListView lv_coupon_used;

    private ListView lv_coupon_expired;

    private ListView lv_coupon_refund;

    private View page_avalible;

    private View page_used;

    private View page_expired;

    private View page_refund;

    private View v_avalible;

    private View v_used;

    private View v_expired;

    private View v_refund;

    private TextView tv_avalible;

    private TextView tv_used;

    private TextView tv_expired;

    private TextView tv_refund;

    /**
     * The four page views in tab order; the pager adapter reads pages from this list by position,
     * so the order of adds in initData fixes which tab each index means.
     */
    private List<View> mPageList;

    /**
     * Each of these lists is created once and cleared on every response. Its adapter is handed the
     * same list object, so later responses update it through notifyDataSetChanged.
     */
    private List<MineCoupon> normalCouponList;

    private List<MineCoupon> usedCouponList;

    private List<MineCoupon> expiredCouponList;

    private List<MineCoupon> refundCouponList;

    private BoughtItemAdapter normalCouponAdapter;

    private BoughtItemAdapter usedCouponAdapter;

    private BoughtItemAdapter expiredCouponAdapter;

    private BoughtItemAdapter refundCouponAdapter;

    private String mTitle;

    private String mTypeId;

    private PullToRefreshListView2 mPullListView1;

    private PullToRefreshListView2 mPullListView2;

    private PullToRefreshListView2 mPullListView3;

    private PullToRefreshListView2 mPullListView4;

    private QuickReturnHeaderHelperOfPTRListView mQRHhelper1;

    private QuickReturnHeaderHelperOfPTRListView mQRHhelper2;

    private QuickReturnHeaderHelperOfPTRListView mQRHhelper3;

    private QuickReturnHeaderHelperOfPTRListView mQRHhelper4;

    /**
     * Passed to showNoDataView and setHasMoreData; a non-null response sets it to false.
     */
    private boolean mServerConnectionError;

    private ApiGetHelper mApiGetHelper;

    /**
     * 票券初始状态
     */
    public static final int COUPON_STATUS_NORMAL = 0;

    /**
     * 票券已退款
     */
    public static final int COUPON_STATUS_REFUND = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_bought_items, container, false);
        mLayoutInflater = inflater;
        // mActivity is already set here because onAttach runs before onCreateView, and
        // getParamater may need it to finish the activity.
        getParamater();
        initView();
        initData();
        // The four list setups must come before requestDataList, because its callback uses the
        // list views and quick-return helpers they create.
        initListView1();
        initListView2();
        initListView3();
        initListView4();
        requestDataList();
        setToolBar();
        return mView;
    }

    /**
     * 获取传参
     */
    private void getParamater() {
        // Reads title and type from a Bundle nested under the "bundle" key, not from the arguments
        // themselves. Any exception is only printed, so a bad argument leaves the fields null
        // instead of crashing.
        try {
            if (getArguments() != null) {
                Bundle bundle = getArguments().getBundle("bundle");
                if (bundle != null) {
                    mTitle = bundle.getString("title");
                    mTypeId = bundle.getString("type");
                }
                // The host activity is closed only when arguments exist but give no type. With no
                // arguments at all, mTypeId stays null and the fragment carries on.
                if (mTypeId == null) {
                    mActivity.finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 初始化 View
     */
    private void initView() {
        // One listener serves all four tab labels and picks the page by view id.
        ClickListener clickListener = new ClickListener();
        vp_container = (ViewPager) mView.findViewById(R.id.vp_container);

        // The pages are inflated with no parent so that they stay detached until the pager adapter
        // adds them. All four share one layout, and each gets its list from initListView1 to
        // initListView4.
        page_avalible = mLayoutInflater.inflate(R.layout.layout_coupon_list_page, null);
        page_used = mLayoutInflater.inflate(R.layout.layout_coupon_list_page, null);
        page_expired = mLayoutInflater.inflate(R.layout.layout_coupon_list_page, null);
        page_refund = mLayoutInflater.inflate(R.layout.layout_coupon_list_page, null);

        // The v_ views are the tab indicators that the select methods show or hide; the tv_ labels
        // change colour to match.
        v_avalible = mView.findViewById(R.id.v_avalible);
        v_used = mView.findViewById(R.id.v_used);
        v_expired = mView.findViewById(R.id.v_expired);
        v_refund = mView.findViewById(R.id.v_refund);

        tv_avalible = (TextView) mView.findViewById(R.id.tv_avalible);
        tv_used = (TextView) mView.findViewById(R.id.tv_used);
        tv_expired = (TextView) mView.findViewById(R.id.tv_expired);
        tv_refund = (TextView) mView.findViewById(R.id.tv_refund);

        tv_avalible.setOnClickListener(clickListener);
        tv_used.setOnClickListener(clickListener);
        tv_expired.setOnClickListener(clickListener);
        tv_refund.setOnClickListener(clickListener);
    }

    /**
     * 初始化 data
     */
    private void initData() {
        // Built here, after onAttach has supplied mActivity; requestDataList depends on it.
        mApiGetHelper = new ApiGetHelper(mActivity);
        mPageList = new ArrayList<>();
        mPageList.add(page_avalible);
        mPageList.add(page_used);
        mPageList.add(page_expired);
        mPageList.add(page_refund);

        normalCouponList = new ArrayList<>();
        usedCouponList = new ArrayList<>();
        expiredCouponList = new ArrayList<>();
        refundCouponList = new ArrayList<>();

        // The adapter only reads mPageList when it is queried, but the four adds above must finish
        // before any page is instantiated.
        vp_container.setAdapter(new MyPagerAdapter());
        vp_container.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The highlight is set on every scroll callback, so the tab updates while the user
                // is still dragging. ViewPager reports the leftmost visible page here. For
                // example, while swiping from page 1 to page 2 the position stays 1, so the "used"
                // tab stays lit until the move completes.
                if (position == 0) {
                    avalibleSelected();
                } else if (position == 1) {
                    usedSelected();
                } else if (position == 2) {
                    expiredSelected();
                } else if (position == 3) {
                    refundSelected();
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

    private void initListView1() {
        // The helper creates the pull-to-refresh list with its quick-return header; its view is
        // then placed inside this page's rl_list_container.
        mQRHhelper1 = new QuickReturnHeaderHelperOfPTRListView(mActivity, R.layout.fragment_home_content_qrh, 0);
        View v = mQRHhelper1.createView();
        ViewGroup rl_list_container = (ViewGroup) page_avalible.findViewById(R.id.rl_list_container);
        rl_list_container.addView(v);

        lv_coupon_avalible = mQRHhelper1.getListView();
        mPullListView1 = mQRHhelper1.getPullListView();
        // Pull-up loading is off and scroll-to-bottom loading is on. Because one request returns
        // every coupon, reaching the bottom just reports that there is no more data.
        mPullListView1.setPullLoadEnabled(false);
        mPullListView1.setScrollLoadEnabled(true);
        mPullListView1.setPullRefreshEnabled(true);

        mQRHhelper1.setCallback(new ListViewPTRCallback() {
            @Override
            public void onPullDownToRefresh() {
                // A pull-down on any page sends the full request again and refills all four pages,
                // not only this one.
                requestDataList();
            }

            @Override
            public void onPullUpToRefresh() {
                mPullListView1.setHasMoreData(false, mServerConnectionError);
            }
        });

    }

    private void initListView2() {
        // Same setup as initListView1, for the "used" page.
        mQRHhelper2 = new QuickReturnHeaderHelperOfPTRListView(mActivity, R.layout.fragment_home_content_qrh, 0);
        View v = mQRHhelper2.createView();
        ViewGroup rl_list_container = (ViewGroup) page_used.findViewById(R.id.rl_list_container);
        rl_list_container.addView(v);

        lv_coupon_used = mQRHhelper2.getListView();
        mPullListView2 = mQRHhelper2.getPullListView();
        mPullListView2.setPullLoadEnabled(false);
        mPullListView2.setScrollLoadEnabled(true);
        mPullListView2.setPullRefreshEnabled(true);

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

    private void initListView3() {
        // Same setup as initListView1, for the "expired" page.
        mQRHhelper3 = new QuickReturnHeaderHelperOfPTRListView(mActivity, R.layout.fragment_home_content_qrh, 0);
        View v = mQRHhelper3.createView();
        ViewGroup rl_list_container = (ViewGroup) page_expired.findViewById(R.id.rl_list_container);
        rl_list_container.addView(v);

        lv_coupon_expired = mQRHhelper3.getListView();
        mPullListView3 = mQRHhelper3.getPullListView();
        mPullListView3.setPullLoadEnabled(false);
        mPullListView3.setScrollLoadEnabled(true);
        mPullListView3.setPullRefreshEnabled(true);

        mQRHhelper3.setCallback(new ListViewPTRCallback() {
            @Override
            public void onPullDownToRefresh() {
                requestDataList();
            }

            @Override
            public void onPullUpToRefresh() {
                mPullListView3.setHasMoreData(false, mServerConnectionError);
            }
        });
    }

    private void initListView4() {
        // Same setup as initListView1, for the "refund" page.
        mQRHhelper4 = new QuickReturnHeaderHelperOfPTRListView(mActivity, R.layout.fragment_home_content_qrh, 0);
        View v = mQRHhelper4.createView();
        ViewGroup rl_list_container = (ViewGroup) page_refund.findViewById(R.id.rl_list_container);
        rl_list_container.addView(v);

        lv_coupon_refund = mQRHhelper4.getListView();
        mPullListView4 = mQRHhelper4.getPullListView();
        mPullListView4.setPullLoadEnabled(false);
        mPullListView4.setScrollLoadEnabled(true);
        mPullListView4.setPullRefreshEnabled(true);

        mQRHhelper4.setCallback(new ListViewPTRCallback() {
            @Override
            public void onPullDownToRefresh() {
                requestDataList();
            }

            @Override
            public void onPullUpToRefresh() {
                mPullListView4.setHasMoreData(false, mServerConnectionError);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is not a FragmentActivity. Every later
        // call that needs mActivity relies on this field being set here.
        mActivity = (FragmentActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void requestDataList() {
        // mTypeId is sent as given and may be null if the arguments did not supply it. The
        // callback handles both a result and no result.
        mApiGetHelper.getMemberBoughtItems(mTypeId, new ApiGetResultCallback() {
            @Override
            public void onResult(Object result) {
                if (result != null) {
                    mServerConnectionError = false;

                    // Unchecked cast: the helper's callback hands back a plain Object, and the
                    // code assumes it is an APIResultInfo wrapping a list of MineCoupon.
                    APIResultInfo<List<MineCoupon>> resultInfo = (APIResultInfo<List<MineCoupon>>) result;

                    // resolve data
                    resolveData(resultInfo);
                } else {
                    // A null result means no data was received, so every page shows its empty view
                    // with the flag set to true.
                    mQRHhelper1.showNoDataView(true);
                    mQRHhelper2.showNoDataView(true);
                    mQRHhelper3.showNoDataView(true);
                    mQRHhelper4.showNoDataView(true);
                }
            }
        });
    }

    private void resolveData(APIResultInfo<List<MineCoupon>> resultInfo) {
        // Clearing first stops repeated refreshes from adding the same coupons twice. Because the
        // adapters were given these same lists, the new contents replace the old ones in place.
        normalCouponList.clear();
        usedCouponList.clear();
        expiredCouponList.clear();
        refundCouponList.clear();

        List<MineCoupon> resultList = resultInfo.getItems();
        if (resultList != null && resultList.size() > 0) {
            for (MineCoupon info : resultList) {
                if (info != null) {
                    // The checks run in order, so each coupon lands in at most one list. A
                    // status-0 coupon that is neither used nor expired is available. A used coupon
                    // goes to "used" whatever its status, even when it is also expired. A coupon
                    // that is expired but not used goes to "expired", even with status 1. Status 1
                    // with neither flag goes to "refund". Any other status with neither flag is
                    // left out of every list.
                    if (info.getStatus() == COUPON_STATUS_NORMAL && !info.isUsed() && !info.isExpired()) {
                        normalCouponList.add(info);
                    } else if (info.isUsed()) {
                        usedCouponList.add(info);
                    } else if (info.isExpired()) {
                        expiredCouponList.add(info);
                    } else if (info.getStatus() == COUPON_STATUS_REFUND) {
                        refundCouponList.add(info);
                    }
                }
            }

            // 设置Host信息
            APIHostInfo hostInfo = new APIHostInfo(resultInfo.getSchema(), resultInfo.getHost(),
                    resultInfo.getContextPath());
            // An adapter is created the first time its list is non-empty, using the hostInfo from
            // that response. Later responses only call notifyDataSetChanged, so the existing
            // adapter keeps its first hostInfo.
            if (normalCouponList.size() > 0) {
                if (normalCouponAdapter == null) {
                    normalCouponAdapter = new BoughtItemAdapter(mActivity, normalCouponList, hostInfo);
                    lv_coupon_avalible.setAdapter(normalCouponAdapter);
                } else {
                    normalCouponAdapter.notifyDataSetChanged();
                }
                mQRHhelper1.hideNoDataView();
            } else {
                // An empty category hides nothing from the other pages; only this page switches to
                // its empty view.
                mQRHhelper1.showNoDataView(mServerConnectionError);
            }
            if (usedCouponList.size() > 0) {
                if (usedCouponAdapter == null) {
                    usedCouponAdapter = new BoughtItemAdapter(mActivity, usedCouponList, hostInfo);
                    lv_coupon_used.setAdapter(usedCouponAdapter);
                } else {
                    usedCouponAdapter.notifyDataSetChanged();
                }
                mQRHhelper2.hideNoDataView();
            } else {
                mQRHhelper2.showNoDataView(mServerConnectionError);
            }

            if (expiredCouponList.size() > 0) {
                if (expiredCouponAdapter == null) {
                    expiredCouponAdapter = new BoughtItemAdapter(mActivity, expiredCouponList, hostInfo);
                    lv_coupon_expired.setAdapter(expiredCouponAdapter);
                } else {
                    expiredCouponAdapter.notifyDataSetChanged();
                }
                mQRHhelper3.hideNoDataView();
            } else {
                mQRHhelper3.showNoDataView(mServerConnectionError);
            }

            if (refundCouponList.size() > 0) {
                if (refundCouponAdapter == null) {
                    refundCouponAdapter = new BoughtItemAdapter(mActivity, refundCouponList, hostInfo);
                    lv_coupon_refund.setAdapter(refundCouponAdapter);
                } else {
                    refundCouponAdapter.notifyDataSetChanged();
                }
                mQRHhelper4.hideNoDataView();
            } else {
                mQRHhelper4.showNoDataView(mServerConnectionError);
            }

        } else {
            // A null or empty item list shows the empty view on all four pages.
            mQRHhelper1.showNoDataView(mServerConnectionError);
            mQRHhelper2.showNoDataView(mServerConnectionError);
            mQRHhelper3.showNoDataView(mServerConnectionError);
            mQRHhelper4.showNoDataView(mServerConnectionError);
        }
    }

    private void setToolBar() {
        // ToolBarManager is a shared singleton, so it has to be bound to this fragment's view
        // before the title and left button are set.
        ToolBarManager.getInstance().init(mActivity, mView);
        if (mTitle != null) {
            ToolBarManager.getInstance().setTitle(mTitle);
        }
        // The left button shows only an icon with empty text, and tapping it closes the host
        // activity.
        ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left, "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });
    }

    /**
     * 可用票券标题
     */
    private void avalibleSelected() {
        // Each of the four select methods shows the chosen tab's indicator and gives its label the
        // content colour. The other three indicators are hidden and their labels get the hint
        // colour.
        v_used.setVisibility(View.GONE);
        tv_used.setTextColor(getResources().getColor(R.color.textColorHint));

        v_avalible.setVisibility(View.VISIBLE);
        tv_avalible.setTextColor(getResources().getColor(R.color.textColorContent));

        v_expired.setVisibility(View.GONE);
        tv_expired.setTextColor(getResources().getColor(R.color.textColorHint));

        v_refund.setVisibility(View.GONE);
        tv_refund.setTextColor(getResources().getColor(R.color.textColorHint));
    }

    /**
     * 已用票券标题
     */
    private void usedSelected() {
        // Same pattern as avalibleSelected, with the "used" tab chosen.
        v_avalible.setVisibility(View.GONE);
        tv_avalible.setTextColor(getResources().getColor(R.color.textColorHint));

        v_expired.setVisibility(View.GONE);
        tv_expired.setTextColor(getResources().getColor(R.color.textColorHint));


        v_refund.setVisibility(View.GONE);
        tv_refund.setTextColor(getResources().getColor(R.color.textColorHint));


        v_used.setVisibility(View.VISIBLE);
        tv_used.setTextColor(getResources().getColor(R.color.textColorContent));
    }

    /**
     * 过期票券标题
     */
    private void expiredSelected() {
        // Same pattern, with the "expired" tab chosen.
        v_avalible.setVisibility(View.GONE);
        tv_avalible.setTextColor(getResources().getColor(R.color.textColorHint));

        v_used.setVisibility(View.GONE);
        tv_used.setTextColor(getResources().getColor(R.color.textColorHint));

        v_refund.setVisibility(View.GONE);
        tv_refund.setTextColor(getResources().getColor(R.color.textColorHint));

        v_expired.setVisibility(View.VISIBLE);
        tv_expired.setTextColor(getResources().getColor(R.color.textColorContent));
    }

    /**
     * 已退款票券标题
     */
    private void refundSelected() {
        // Same pattern, with the "refund" tab chosen.
        v_avalible.setVisibility(View.GONE);
        tv_avalible.setTextColor(getResources().getColor(R.color.textColorHint));

        v_used.setVisibility(View.GONE);
        tv_used.setTextColor(getResources().getColor(R.color.textColorHint));

        v_expired.setVisibility(View.GONE);
        tv_expired.setTextColor(getResources().getColor(R.color.textColorHint));

        v_refund.setVisibility(View.VISIBLE);
        tv_refund.setTextColor(getResources().getColor(R.color.textColorContent));
    }


    /**
     * Shows the four prebuilt views from mPageList rather than creating new ones. Each view is
     * added when instantiated and removed when destroyed, and it stays in the list so it can be
     * added again later.
     */
    class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mPageList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so a plain identity check
            // is enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes only the view; the list keeps it, together with its list view and adapter,
            // for when the page comes back.
            container.removeView(mPageList.get(position));

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = mPageList.get(position);
            container.addView(view);
            return view;
        }
    }


    class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // FastClickUtil drops taps that come too quickly after the previous one, so a burst of
            // taps switches pages only once.
            if (!FastClickUtil.isFastClick()) {
                switch (v.getId()) {
                    // The ids map to page indices 0 to 3 in mPageList order. The highlight is not
                    // set here; it follows from onPageScrolled as the pager moves.
                    case R.id.tv_avalible:
                        vp_container.setCurrentItem(0);
                        break;
                    case R.id.tv_used:
                        vp_container.setCurrentItem(1);
                        break;
                    case R.id.tv_expired:
                        vp_container.setCurrentItem(2);
                        break;
                    case R.id.tv_refund:
                        vp_container.setCurrentItem(3);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
