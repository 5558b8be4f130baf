/*
 * Shows the user's gift orders as four swipeable tabs, each page being a MineGiftOrderInfoFragment
 * configured by an argument bundle holding an order status and the credit-shop order type.
 * onCreateView sets up the toolbar, finds the tab views, builds the bundles, attaches the pager
 * adapter and highlights the first tab. Tapping a tab label moves the pager, and the pager's
 * page-change callback restyles the tab strip, so the highlight follows both taps and swipes. Page
 * start and end are reported to analytics from onResume and onPause.
 */
package com.bradetec.kingmo.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.OrderInfo;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.kingmo.manager.ToolBarManager;
import com.bradetec.library.utils.FastClickUtil;
import com.bradetec.library.view.LoadingDialog;
import com.bradetec.library.view.ptr.PullToRefreshListView2;
import com.bradetec.library.view.ptr.quickreturn.QuickReturnHeaderHelperOfPTRListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MineGiftFragment extends Fragment {

    /**
     * API 中的订单查询状态
     */
    public static final String MEMBER_ORDER_QUERY_STAUTS_ALL = "all";
    /**
     * Status values sent as the "orderStatus" argument; the tab bundles use "all", "waitpay",
     * "waittake" and "waitcomment" in that order, matching pager positions 0 to 3.
     */
    public static final String MEMBER_ORDER_QUERY_STAUTS_WAIT_PAY = "waitpay";
    public static final String MEMBER_ORDER_QUERY_STAUTS_WAIT_TAKE = "waittake";
    public static final String MEMBER_ORDER_QUERY_STAUTS_WAIT_COMMNET = "waitcomment";
    public static final String MEMBER_ORDER_QUERY_STAUTS_UNUSED = "unused";
    public static final String MEMBER_ORDER_QUERY_STAUTS_REFUND = "refund";

    /**
     * Host activity, cast in onAttach; used for resources, the support fragment manager, the
     * toolbar and finishing the screen.
     */
    private FragmentActivity mActivity;

    private final int iPageDefault = 0;
    private int iPage = iPageDefault;
    /**
     * Runtime class name, used as the analytics page name so onResume and onPause report the same
     * key.
     */
    private final String mPageName = getClass().getName();
    private List<OrderInfo> mInfoList;
    private BaseAdapter mAdapter;
    private Boolean mServerConnectionError;
    private LoginHelper mLoginHelper;
    private Dialog mLoadingDialog;


    private View mView;
    private LinearLayout mViewContainer;
    private LayoutInflater mLayoutInflater;
    // for listview
    private ListView mListView;
    private PullToRefreshListView2 mPullListView;
    private QuickReturnHeaderHelperOfPTRListView mQRHhelper;

    private String mStatus; // 状态
    private String mType; // 类型

    public MineGiftFragment() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The cast requires the host to be a FragmentActivity; any other Context throws
        // ClassCastException here.
        mActivity = (FragmentActivity) context;


        mLoginHelper = new LoginHelper(mActivity);
        mLoadingDialog = LoadingDialog.createLoadingDialog(mActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayoutInflater = inflater;
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mView = inflater.inflate(R.layout.fragment_mine_gift_order, container, false);

        // Toolbar
        setToolBar();

        // Layout & others
        initView();
        // initData must run before initViewPager, because the adapter keeps the mBundles list and
        // takes its page count from it; initView must run first because page1Selected uses the tab
        // views.
        initData();
        initViewPager();
        // The pager already starts at item 0, so setCurrentItem(0) does not change the page and
        // does not fire onPageSelected; page1Selected styles the first tab directly.
        page1Selected();
        vp_container.setCurrentItem(0);

        return mView;
    }

    /**
     * One argument bundle per tab, indexed by pager position; its size is the adapter's page
     * count.
     */
    private List<Bundle> mBundles;
    private ViewPager vp_container;

    /**
     * Indicator views under each tab; the pageNSelected methods keep exactly one of them visible.
     */
    private View v1, v2, v3, v4;
    /**
     * Tab labels; the selected one is black and the others use the subtitle colour.
     */
    private TextView tv1, tv2, tv3, tv4;

    /**
     * A single ClickListener handles all four labels and tells them apart by view id.
     */
    private void initView() {
        vp_container = (ViewPager) mView.findViewById(R.id.vp_container);
        v1 = mView.findViewById(R.id.v_all);
        v2 = mView.findViewById(R.id.v_daifukuan);
        v3 = mView.findViewById(R.id.v_daitihuo);
        v4 = mView.findViewById(R.id.v_daipingjia);
        tv1 = (TextView) mView.findViewById(R.id.tv_all);
        tv2 = (TextView) mView.findViewById(R.id.tv_daifukuan);
        tv3 = (TextView) mView.findViewById(R.id.tv_daitihuo);
        tv4 = (TextView) mView.findViewById(R.id.tv_daipingjia);
        ClickListener cl = new ClickListener();
        tv1.setOnClickListener(cl);
        tv2.setOnClickListener(cl);
        tv3.setOnClickListener(cl);
        tv4.setOnClickListener(cl);
    }

    /**
     * The page listener maps positions 0 to 3 onto page1Selected to page4Selected; any other
     * position changes nothing, which matches the four bundles.
     */
    private void initViewPager() {
        vp_container.setAdapter(new MyFragmentAdapter(mActivity.getSupportFragmentManager(), mBundles));
        vp_container.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    page1Selected();
                } else if (position == 1) {
                    page2Selected();
                } else if (position == 2) {
                    page3Selected();
                } else if (position == 3) {
                    page4Selected();
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Drops taps that FastClickUtil reports as too quick, then only moves the pager; the tab strip
     * is restyled by the pager's onPageSelected callback, not here.
     */
    class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (FastClickUtil.isFastClick()) {
                return;
            }
            switch (v.getId()) {
                case R.id.tv_all:
                    vp_container.setCurrentItem(0);
                    break;
                case R.id.tv_daifukuan:
                    vp_container.setCurrentItem(1);
                    break;
                case R.id.tv_daitihuo:
                    vp_container.setCurrentItem(2);
                    break;
                case R.id.tv_daipingjia:
                    vp_container.setCurrentItem(3);
                    break;
            }
        }
    }

    /**
     * Pager adapter over the argument bundles; getCount returns the bundle count and each page is
     * a MineGiftOrderInfoFragment.
     */
    class MyFragmentAdapter extends FragmentStatePagerAdapter {
        List<Bundle> mBundles;

        public MyFragmentAdapter(FragmentManager fm, List<Bundle> bundles) {
            super(fm);
            mBundles = bundles;

        }


        @Override
        public int getCount() {
            return mBundles.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns a fresh fragment with no arguments; instantiateItem attaches the bundle for
            // the position.
            return new MineGiftOrderInfoFragment();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super.instantiateItem returns a fragment from getItem or one restored from saved
            // state. Its arguments are set from the bundle at the same index. The transaction is
            // committed later in finishUpdate, so the child's onCreateView can already read
            // orderStatus and orderType.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragment.setArguments(mBundles.get(position));
            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }
    }


    /**
     * Sets up the shared ToolBarManager singleton on this fragment's view before setting the
     * title; the back arrow finishes the whole activity.
     */
    private void setToolBar() {
        ToolBarManager.getInstance().init(mActivity, mView);
        //标题
        ToolBarManager.getInstance().setTitle(mActivity.getString(R.string.fragment_title_WoDeLiPin));

        ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left, null, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mActivity.finish();
            }
        });
    }

    /**
     * Keys "orderStatus" and "orderType" must match what MineGiftOrderInfoFragment reads in
     * getParamater; bundle order fixes tab order.
     */
    private void initData() {
        mBundles = new ArrayList<>();
        Bundle bundle1 = new Bundle();
        bundle1.putString("orderStatus", MEMBER_ORDER_QUERY_STAUTS_ALL);
        bundle1.putString("orderType", MineGiftOrderInfoFragment.ORDER_TYPE_CREDIT_SHOP);
        mBundles.add(bundle1);

        Bundle bundle2 = new Bundle();
        bundle2.putString("orderStatus", MEMBER_ORDER_QUERY_STAUTS_WAIT_PAY);
        bundle2.putString("orderType", MineGiftOrderInfoFragment.ORDER_TYPE_CREDIT_SHOP);
        mBundles.add(bundle2);

        Bundle bundle3 = new Bundle();
        bundle3.putString("orderStatus", MEMBER_ORDER_QUERY_STAUTS_WAIT_TAKE);
        bundle3.putString("orderType", MineGiftOrderInfoFragment.ORDER_TYPE_CREDIT_SHOP);
        mBundles.add(bundle3);

        Bundle bundle4 = new Bundle();
        bundle4.putString("orderStatus", MEMBER_ORDER_QUERY_STAUTS_WAIT_COMMNET);
        bundle4.putString("orderType", MineGiftOrderInfoFragment.ORDER_TYPE_CREDIT_SHOP);
        mBundles.add(bundle4);
    }

    /**
     * Shows indicator 1, hides the other three, turns label 1 black and the rest to the subtitle
     * colour; page2Selected to page4Selected do the same for their own index.
     */
    private void page1Selected() {
        v1.setVisibility(View.VISIBLE);
        v2.setVisibility(View.GONE);
        v3.setVisibility(View.GONE);
        v4.setVisibility(View.GONE);
        tv1.setTextColor(mActivity.getResources().getColor(R.color.black));
        tv2.setTextColor(mActivity.getResources().getColor(R.color.textColorContentSubTitle));
        tv3.setTextColor(mActivity.getResources().getColor(R.color.textColorContentSubTitle));
        tv4.setTextColor(mActivity.getResources().getColor(R.color.textColorContentSubTitle));
    }

    private void page2Selected() {
        v2.setVisibility(View.VISIBLE);
        v1.setVisibility(View.GONE);
        v3.setVisibility(View.GONE);
        v4.setVisibility(View.GONE);
        tv2.setTextColor(mActivity.getResources().getColor(R.color.black));
        tv1.setTextColor(mActivity.getResources().getColor(R.color.textColorContentSubTitle));
        tv3.setTextColor(mActivity.getResources().getColor(R.color.textColorContentSubTitle));
        tv4.setTextColor(mActivity.getResources().getColor(R.color.textColorContentSubTitle));
    }

    private void page3Selected() {
        v3.setVisibility(View.VISIBLE);
        v1.setVisibility(View.GONE);
        v2.setVisibility(View.GONE);
        v4.setVisibility(View.GONE);
        tv3.setTextColor(mActivity.getResources().getColor(R.color.black));
        tv2.setTextColor(mActivity.getResources().getColor(R.color.textColorContentSubTitle));
        tv1.setTextColor(mActivity.getResources().getColor(R.color.textColorContentSubTitle));
        tv4.setTextColor(mActivity.getResources().getColor(R.color.textColorContentSubTitle));
    }

    private void page4Selected() {
        v4.setVisibility(View.VISIBLE);
        v1.setVisibility(View.GONE);
        v2.setVisibility(View.GONE);
        v3.setVisibility(View.GONE);
        tv4.setTextColor(mActivity.getResources().getColor(R.color.black));
        tv2.setTextColor(mActivity.getResources().getColor(R.color.textColorContentSubTitle));
        tv3.setTextColor(mActivity.getResources().getColor(R.color.textColorContentSubTitle));
        tv1.setTextColor(mActivity.getResources().getColor(R.color.textColorContentSubTitle));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics page that onResume started under the same mPageName.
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
    }
}
