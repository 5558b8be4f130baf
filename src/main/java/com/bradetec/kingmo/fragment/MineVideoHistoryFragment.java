/*
 * Shows a two-tab video history screen in which a ViewPager holds one list fragment per tab, and
 * each fragment learns which history to show, watched or bought, from its arguments bundle.
 * onCreateView sets up the toolbar, finds the tab views, builds the two bundles and then installs
 * the pager adapter, so initData has to run before initViewPager. The tab highlight follows the
 * pager through its page-change listener, and tapping a tab label moves the pager. Analytics page
 * start and end are reported from onResume and onPause.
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

/**
 * 我的->视频记录页（已观看 / 已购买）
 */
public class MineVideoHistoryFragment extends Fragment {
    /**
     * The values stored under the "historyType" key of each page's argument bundle, which the list
     * fragment reads back.
     */
    public static final String HISTORY_WATCHED="watched";
    public static final String HISTORY_BOUGHT="bought";
    // !!!!!!!!!数据!!!!!!!!
    private List<Bundle> mBundles;
    private List<OrderInfo> mInfoList;
    private FragmentActivity mActivity;
    private BaseAdapter mAdapter;
    private LayoutInflater mLayoutInflater;
    private LoginHelper mLoginHelper;
    // !!!!!!!!!相关!!!!!!!!
    // View
    private View mView; // 当前fragment的rootView
    private LinearLayout mViewContainer;
    private ListView mListView;
    private Dialog mLoadingDialog;
    private PullToRefreshListView2 mPullListView; // 下拉列表
    private QuickReturnHeaderHelperOfPTRListView mQRHhelper;
    private Boolean mServerConnectionError; // 是否服务器数据加载失败
    private String mType;

    // 上面tab选项
    private View v1, v2;
    private TextView tv1, tv2;
    private ViewPager vp_container;

    /**
     * getClass().getName() gives the runtime class name, which is used as the page name for the
     * MobclickAgent start and end calls.
     */
    private final String mPageName = getClass().getName(); // 友盟统计使用

    // 分页相关变量
    private final int iPageDefault = 0; // 默认初始值
    private int iPage = iPageDefault; // 是否第一页查询

    private String mStatus;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The cast requires the host to be a FragmentActivity; any other Context throws
        // ClassCastException here.
        mActivity = (FragmentActivity) activity;
        mLoginHelper = new LoginHelper(mActivity);
        mLoadingDialog = LoadingDialog.createLoadingDialog(mActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayoutInflater = inflater;
        // 关联布局
        mView = inflater.inflate(R.layout.fragment_mine_voide, container, false);

        // 加载标题栏
        setToolBar();

        // 加载View
        initView();

        // Must come before initViewPager, because the adapter is handed mBundles and getCount
        // would throw on a null list.
        initData();
        
        initViewPager();

        // Sets the starting highlight directly instead of waiting for the page-change listener to
        // fire for page 0.
        page1Selected();

        vp_container.setCurrentItem(0);

        return mView;
    }

    /**
     * initial views
     */
    private void initView() {
        vp_container = (ViewPager) mView.findViewById(R.id.vp_container);
        
        v1 = mView.findViewById(R.id.v_yiguankan);
        v2 = mView.findViewById(R.id.v_yigoumai);
        
        tv1 = (TextView) mView.findViewById(R.id.tv_yiguankan);
        tv2 = (TextView) mView.findViewById(R.id.tv_yigoumai);
        
        ClickListener clickListener = new ClickListener();
        tv1.setOnClickListener(clickListener);
        tv2.setOnClickListener(clickListener);
    }

    
    private void initViewPager() {
        vp_container.setAdapter(new MyFragmentAdapter(
                getChildFragmentManager(), mBundles));
        vp_container.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Position 0 is the watched tab and 1 the bought tab, matching the order of
                // mBundles; any other position leaves the highlight as it was.
                if (position == 0) {
                    page1Selected();
                } else if (position == 1) {
                    page2Selected();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * 设置标题栏
     */
    private void setToolBar() {
        // Binds the shared ToolBarManager to this activity and root view before the title and back
        // button are set on it.
        ToolBarManager.getInstance().init(mActivity, mView);
        ToolBarManager.getInstance().setTitle(mActivity.getString(R.string.fragment_title_WoDeLiPin));
        ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left, null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The back arrow finishes the whole hosting activity rather than popping
                        // this fragment.
                        mActivity.finish();
                    }
                });
    }

    /**
     * 准备viewpager 数据
     */
    private void initData() {
        mBundles = new ArrayList<Bundle>();
        
        // Insertion order fixes the page order: index 0 is watched and index 1 is bought, which
        // page1Selected, page2Selected and ClickListener all rely on.
        Bundle bundleAll = new Bundle();
        bundleAll.putString("historyType",HISTORY_WATCHED);
        mBundles.add(bundleAll);
        
        Bundle bundleWaitPay = new Bundle();
        bundleWaitPay.putString("historyType",HISTORY_BOUGHT);
        mBundles.add(bundleWaitPay);
        

    }

    /**
     * page1 被选中
     */
    private void page1Selected() {
        // v1 and v2 are the tab indicators: only the selected tab's indicator is visible and only
        // its label is black.
        v1.setVisibility(View.VISIBLE);
        v2.setVisibility(View.GONE);
 
        tv1.setTextColor(mActivity.getResources().getColor(R.color.black));
        tv2.setTextColor(mActivity.getResources().getColor(R.color.textColorContentSubTitle));
      
    }

    /**
     * page2 被选中
     */
    private void page2Selected() {
        v2.setVisibility(View.VISIBLE);
        v1.setVisibility(View.GONE);

        tv2.setTextColor(mActivity.getResources().getColor(R.color.black));
        tv1.setTextColor(mActivity.getResources().getColor(R.color.textColorContentSubTitle));
      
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
    }

    /**
     * 内部class，viewpager 数据适配器
     */
    class MyFragmentAdapter extends FragmentStatePagerAdapter {

        List<Bundle> mBundles;

        /**
         * Keeps the same list reference as the outer fragment, so the page count is the number of
         * bundles built in initData, here 2.
         */
        public MyFragmentAdapter(FragmentManager fm, List<Bundle> mBundles) {
            super(fm);
            this.mBundles = mBundles;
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
        public Fragment getItem(int arg0) {
            // Each call returns a fresh fragment with no arguments; instantiateItem attaches the
            // bundle for that position.
            return new MineVideoHistoryListFragment();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The Bundle at the same position is attached to a fragment just made by getItem; a
            // fragment restored from saved state keeps its saved bundle.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (fragment.getArguments() == null) {
                fragment.setArguments(mBundles.get(position));
            }
            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }
    }

    class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Taps that FastClickUtil reports as too quick are ignored, so a double tap does not
            // switch pages twice.
            if (!FastClickUtil.isFastClick()) {
                // Maps the tapped label's view id to a pager position, for example tv_yigoumai to
                // 1; setCurrentItem then fires onPageSelected, which updates the highlight.
                switch (v.getId()) {
                    case R.id.tv_yiguankan:
                        vp_container.setCurrentItem(0);
                        break;
                    case R.id.tv_yigoumai:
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

    }

}
