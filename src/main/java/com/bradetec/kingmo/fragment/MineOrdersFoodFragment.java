/*
 * Shows food-plaza orders as three swipeable pages: all, awaiting payment and awaiting pickup. A
 * row of three tappable labels sits above the pages, each with an indicator under it. initData
 * builds one argument Bundle per page, and the adapter hands each new page fragment the Bundle for
 * its position. onPageSelected keeps the label colors and indicators in step with the current
 * page. Label taps only move the pager, so swipes and taps share one highlight path. onCreateView
 * must run initView, then initData, then initViewPager, because the adapter needs both the pager
 * and the bundles.
 */
package com.bradetec.kingmo.fragment;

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
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.library.utils.FastClickUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单列表
 *
 */
public class MineOrdersFoodFragment extends Fragment {

    //全部
    public static final String MEMBER_ORDER_QUERY_STAUTS_ALL = "all";
    //待付款
    public static final String MEMBER_ORDER_QUERY_STAUTS_WAIT_PAY = "waitpay";
    //待取餐
    public static final String MEMBER_ORDER_QUERY_STAUTS_WAIT_TAKE = "waittake";
    //未使用
    public static final String MEMBER_ORDER_QUERY_STAUTS_UNUSED = "unused";
    //待评价
    public static final String MEMBER_ORDER_QUERY_STAUTS_WAIT_COMMNET = "waitcomment";
    //退款
    public static final String MEMBER_ORDER_QUERY_STAUTS_REFUND = "refund";

    /**
     * Host activity, captured in onAttach before onCreateView runs; the page highlight methods
     * read colors through it.
     */
    private FragmentActivity mActivity;
    private View mView;
    private ViewPager vp_container;
    /**
     * Indicator and label pairs by page: Viewed is position 0, Purchased is 1 and PendingPickup is
     * 2, the same order as mBundles.
     */
    private View indicatorViewed;
    private View indicatorPurchased;
    private View indicatorPendingPickup;
    private TextView tabLabelViewed;
    private TextView tabLabelPurchased;
    private TextView tabLabelPendingPickup;
    private LayoutInflater mLayoutInflater;
    /**
     * One argument Bundle per pager page, indexed by position; the adapter's page count is its
     * size, three here.
     */
    private List<Bundle> mBundles;
    /**
     * Runtime class name, used as the page key in the Umeng start and end calls.
     */
    private final String mPageName = getClass().getName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mLayoutInflater = inflater;
        mView = inflater.inflate(R.layout.fragment_mine_orders_eshop, container, false);
        initView();
        initData();
        initViewPager();
        // The listener is only told about changes of page, and position 0 is already current, so
        // the first highlight is set here directly.
        page1Selected();
        vp_container.setCurrentItem(0);
        return mView;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires a FragmentActivity host; any other Context throws ClassCastException
        // here.
        mActivity = (FragmentActivity) context;
    }

    private void initView() {


        vp_container = (ViewPager) mView.findViewById(R.id.vp_container);
        indicatorViewed = mView.findViewById(R.id.v_yiguankan);
        indicatorPurchased = mView.findViewById(R.id.v_yigoumai);
        indicatorPendingPickup = mView.findViewById(R.id.v_daitihuo);
        tabLabelViewed = (TextView) mView.findViewById(R.id.tv_yiguankan);
        tabLabelPurchased = (TextView) mView.findViewById(R.id.tv_yigoumai);
        tabLabelPendingPickup = (TextView) mView.findViewById(R.id.tv_daitihuo);
        // Only the third label's text is set in code, to awaiting pickup, which matches the
        // waittake status of the third page.
        tabLabelPendingPickup.setText("待取餐");
        // One listener serves all three labels and tells them apart by view id.
        ClickListener clickListener = new ClickListener();
        tabLabelViewed.setOnClickListener(clickListener);
        tabLabelPurchased.setOnClickListener(clickListener);
        tabLabelPendingPickup.setOnClickListener(clickListener);
    }

    private void initData() {

        // Insertion order fixes page order: 0 is all, 1 is waitpay and 2 is waittake.
        // ClickListener and onPageSelected rely on the same numbering.
        mBundles = new ArrayList<Bundle>();

        Bundle mBundle1 = new Bundle();
        mBundle1.putString("orderStatus", MEMBER_ORDER_QUERY_STAUTS_ALL);
        // Every page asks for the same order type, the foodplaza constant; only the status
        // differs.
        mBundle1.putString("orderType", MineOrdersInnerFragment.ORDER_TYPE_FOOD);
        mBundles.add(mBundle1);

        Bundle mBundle2 = new Bundle();
        mBundle2.putString("orderStatus", MEMBER_ORDER_QUERY_STAUTS_WAIT_PAY);
        mBundle2.putString("orderType", MineOrdersInnerFragment.ORDER_TYPE_FOOD);
        mBundles.add(mBundle2);

        Bundle mBundle3 = new Bundle();
        mBundle3.putString("orderStatus", MEMBER_ORDER_QUERY_STAUTS_WAIT_TAKE);
        mBundle3.putString("orderType", MineOrdersInnerFragment.ORDER_TYPE_FOOD);
        mBundles.add(mBundle3);
    }


    /**
     * 初始化viewpager切换效果和接口
     */
    private void initViewPager() {


        vp_container.setAdapter(new MyFragmentAdapter(getChildFragmentManager(), mBundles));
        vp_container.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Only positions 0 to 2 change the highlight; with three bundles the pager offers
                // no other position.
                if (position == 0) {
                    page1Selected();
                } else if (position == 1) {
                    page2Selected();
                } else if (position == 2) {
                    page3Selected();
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Highlights page 0: its indicator is visible and its label black, while the other two
     * indicators are gone and their labels use the subtitle color. Each page method sets all six
     * views, so the result does not depend on the page shown before.
     */
    private void page1Selected() {

        indicatorViewed.setVisibility(View.VISIBLE);
        indicatorPurchased.setVisibility(View.GONE);
        indicatorPendingPickup.setVisibility(View.GONE);
        tabLabelViewed.setTextColor(mActivity.getResources().getColor(R.color.black));
        tabLabelPurchased.setTextColor(mActivity.getResources().getColor(R.color.textColorContentSubTitle));
        tabLabelPendingPickup.setTextColor(mActivity.getResources().getColor(R.color.textColorContentSubTitle));
    }

    private void page2Selected() {

        indicatorPurchased.setVisibility(View.VISIBLE);
        indicatorViewed.setVisibility(View.GONE);
        indicatorPendingPickup.setVisibility(View.GONE);
        tabLabelPurchased.setTextColor(mActivity.getResources().getColor(R.color.black));
        tabLabelViewed.setTextColor(mActivity.getResources().getColor(R.color.textColorContentSubTitle));
        tabLabelPendingPickup.setTextColor(mActivity.getResources().getColor(R.color.textColorContentSubTitle));

    }

    private void page3Selected() {

        indicatorPendingPickup.setVisibility(View.VISIBLE);
        indicatorViewed.setVisibility(View.GONE);
        indicatorPurchased.setVisibility(View.GONE);
        tabLabelPendingPickup.setTextColor(mActivity.getResources().getColor(R.color.black));
        tabLabelPurchased.setTextColor(mActivity.getResources().getColor(R.color.textColorContentSubTitle));
        tabLabelViewed.setTextColor(mActivity.getResources().getColor(R.color.textColorContentSubTitle));

    }

    /**
     * State pager adapter over the bundle list: pages away from the current one are destroyed with
     * their state saved, and getItem together with instantiateItem supplies the fragment for each
     * position.
     */
    class MyFragmentAdapter extends FragmentStatePagerAdapter {

        List<Bundle> mBundles;

        public MyFragmentAdapter(FragmentManager fm, List<Bundle> bs) {
            super(fm);

            mBundles = bs;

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
            // Each call returns a new fragment with no arguments; instantiateItem attaches the
            // Bundle for its position.
            return new MIneFoodOrderInnerFragment();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns either a live, restored or newly created fragment. Arguments
            // are set when the fragment has none; restored fragments keep their saved bundle.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // For example, a freshly created page at position 1 receives mBundles.get(1), with
            // status waitpay and type foodplaza.
            if (fragment.getArguments() == null) {
                fragment.setArguments(mBundles.get(position));
            }
            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // Keeps the superclass default, which reports each page as unchanged, so
            // notifyDataSetChanged does not rebuild existing pages.
            return super.getItemPosition(object);
        }
    }

    /**
     * 控件监听
     *
     */
    class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // Taps that FastClickUtil reports as too quick are dropped before the pager moves.
            if (FastClickUtil.isFastClick()) {//防连击
                return;
            }

            switch (v.getId()) {
                case R.id.tv_yiguankan:
                    // Changing the item fires onPageSelected, which updates the highlight, so the
                    // click path does not call the page methods itself.
                    vp_container.setCurrentItem(0);
                    break;
                case R.id.tv_yigoumai:
                    vp_container.setCurrentItem(1);
                    break;
                case R.id.tv_daitihuo:
                    vp_container.setCurrentItem(2);
                    break;

                default:
                    break;
            }
        }
    }
    
    /**
     * Umeng page end, paired with onPageStart in onResume under the same mPageName.
     */
    @Override
    public void onPause() {
        super.onPause();
        //友盟统计
        MobclickAgent.onPageEnd(mPageName);
    }
    @Override
    public void onResume() {
        super.onResume();
        //友盟统计
        MobclickAgent.onPageStart(mPageName);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
