/*
 * Builds a service detail screen. A pull-to-refresh list from the quick-return helper is given an
 * inner layout through its adapter, and that layout holds an ad banner, a description notice, a
 * service phone line and a list of location rows. Location rows are built from three
 * comma-separated strings paired by index, and tapping a row opens a map with that row's fid and
 * oid. The first load and each pull-down both call refreshPull, which only reloads the banner ad.
 * onAttach must run before onCreateView, because every init step uses mActivity.
 */
package com.bradetec.kingmo.fragment.fuwu;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.adapter.HomeAdapter;
import com.bradetec.kingmo.helper.AdHelper;
import com.bradetec.kingmo.helper.CallHelper;
import com.bradetec.kingmo.helper.FuWuHelper;
import com.bradetec.kingmo.helper.MapOidHelper;
import com.bradetec.kingmo.helper.api.ApiGetHelper;
import com.bradetec.kingmo.javascript.BrowserJSInterface;
import com.bradetec.kingmo.manager.LifeCycleManager;
import com.bradetec.kingmo.manager.ToolBarManager;
import com.bradetec.kingmo.view.AdBannerScroller;
import com.bradetec.library.utils.FastClickUtil;
import com.bradetec.library.view.ptr.ListViewPTRCallback;
import com.bradetec.library.view.ptr.PullToRefreshListView2;
import com.bradetec.library.view.ptr.quickreturn.QuickReturnHeaderHelperOfPTRListView;
import com.umeng.analytics.MobclickAgent;

import org.apache.commons.lang3.StringUtils;

public class GuangBoXunRenFragment extends Fragment {

    private ClickListener clickListener = new ClickListener();

    class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // A tap that FastClickUtil reports as a rapid repeat is dropped, so a quick double tap
            // does not start dialing twice.
            if(FastClickUtil.isFastClick()){
                return;
            }
            switch (v.getId()) {
                case R.id.ll_phone:
                    // The number comes from the displayed text, which initInnerView filled from
                    // MapOidHelper when it had a value; an empty text skips dialing.
                    String telNo = tv_service_line.getText().toString();
                    if (StringUtils.isNotEmpty(telNo)) {
                        CallHelper.dialPhoneNumber(mActivity, telNo);
                    }
                    break;
            }
        }

    }

    private ListView mListView;
    private PullToRefreshListView2 mPullListView;
    private View mView;
    private View innerView;
    private ViewGroup homeViewContentContainer;
    private LayoutInflater mLayoutInflater;
    private AdBannerScroller adBannerView;
    private TextView tv_notice;
    private LinearLayout ll_phone;
    private TextView tv_service_line;
    private LinearLayout ll_position_form;
    private LinearLayout ll_position_list;
    private static final String AD_TYPE = "broadcasting";
    private QuickReturnHeaderHelperOfPTRListView mQRHhelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_container, container, false);
        mLayoutInflater = inflater;

        // The order matters: initView inflates innerView, initInnerView looks up ll_phone and
        // adBannerView inside it, initListener then needs ll_phone, and initData loads the ad into
        // adBannerView.
        initView();
        initInnerView();
        initListener();
        initData();
        setToolBar();
        return mView;
    }

    private void initListener() {
        ll_phone.setOnClickListener(clickListener);
    }

    private void initView() {
        // Uses mActivity, which is only set in onAttach, so this must not run before the fragment
        // is attached.
        mQRHhelper = new QuickReturnHeaderHelperOfPTRListView(mActivity, R.layout.fragment_null, 0);
        View view = mQRHhelper.createView();
        homeViewContentContainer = (ViewGroup) mView.findViewById(R.id.content);
        homeViewContentContainer.addView(view);
        mQRHhelper.hideNoDataView();

        mListView = mQRHhelper.getListView();
        mPullListView = mQRHhelper.getPullListView();
        // Only pull-down refresh is enabled; loading by pulling up or by scrolling is off, which
        // matches the empty onPullUpToRefresh callback.
        mPullListView.setPullLoadEnabled(false);
        mPullListView.setScrollLoadEnabled(false);

        mPullListView.setPullRefreshEnabled(true);
        mQRHhelper.setCallback(new ListViewPTRCallback() {
            @Override
            public void onPullDownToRefresh() {
                refreshPull();
            }

            @Override
            public void onPullUpToRefresh() {
            }
        });


        // The inner layout is inflated without a parent and handed to HomeAdapter, so the list,
        // not the container, hosts the banner, notice and location rows.
        innerView = mLayoutInflater.inflate(R.layout.fragment_guangboxunren_inner, null, false);
        mListView.setAdapter(new HomeAdapter(mActivity, innerView));
        // getResources needs an attached fragment, which onCreateView guarantees.
        mListView.setBackgroundColor(this.getResources().getColor(R.color.backgroundColor));

    }

    private void refreshPull() {
        loadAd();
    }

    private void initInnerView() {
        adBannerView = (AdBannerScroller) innerView.findViewById(R.id.adBannerView);

        tv_notice = (TextView) innerView.findViewById(R.id.tv_notice);
        String description = FuWuHelper.getGbxrDescription();
        if (StringUtils.isNotEmpty(description)) {
            tv_notice.setText(description);
        } else {
            // A built-in placeholder string is shown when no description is available.
            tv_notice.setText(R.string.string_zanwujieshao);
        }

        ll_phone = (LinearLayout) innerView.findViewById(R.id.ll_phone);
        tv_service_line = (TextView) innerView.findViewById(R.id.tv_service_line);
        String tel = MapOidHelper.getPhoneGBXR();
        if (StringUtils.isNotEmpty(tel)) {
            tv_service_line.setText(tel);
        }


        ll_position_form = (LinearLayout) innerView.findViewById(R.id.ll_position_form);
        ll_position_list = (LinearLayout) innerView.findViewById(R.id.ll_position_list);
        final String addressString = MapOidHelper.getAddressGBXR();
        final String fidString = MapOidHelper.getFidGBXR();
        final String oidString = MapOidHelper.getOidGBXR();
        // If any one of the three strings is empty, the whole location section is hidden and no
        // rows are built.
        if (StringUtils.isEmpty(addressString) || StringUtils.isEmpty(fidString) || StringUtils.isEmpty(oidString)) {
            ll_position_form.setVisibility(View.GONE);
        } else {
            String[] addresses = addressString.split(",");
            String[] fids = fidString.split(",");
            String[] oids = oidString.split(",");
            // Rows are paired by index, so the shortest list sets the count; for example,
            // addresses "A,B,C", fids "1,2" and oids "x,y,z" give two rows, and "C" is dropped.
            // String.split also removes trailing empty entries, so "A,B," counts as two.
            int length = findMinLength(addresses.length, fids.length, oids.length);
            // Clears earlier rows so that building again does not add duplicates.
            ll_position_list.removeAllViews();
            for (int i = 0; i < length; i++) {
                View viewPosition = mLayoutInflater.inflate(R.layout.layout_service_position, null, false);
                TextView tv_position_item = (TextView) viewPosition.findViewById(R.id.tv_position_item);
                tv_position_item.setText(addresses[i]);
                // Copies this row's oid and fid into final locals so that each click handler keeps
                // its own pair.
                final String oid = oids[i];
                final String fid = fids[i];
                viewPosition.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new BrowserJSInterface(mActivity).gotoBradetecMap(fid, oid, false);
                    }
                });
                ll_position_list.addView(viewPosition);
            }
            ll_position_form.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the smallest of the three counts, for example (3, 2, 3) gives 2.
     */
    private int findMinLength(int length1, int length2, int length3) {
        int minLength = length1;
        if (length2 < minLength) {
            minLength = length2;
        }
        if (length3 < minLength) {
            minLength = length3;
        }
        return minLength;
    }

    private ApiGetHelper mApiGetHelper;

    private void initData() {
        mApiGetHelper = new ApiGetHelper(mActivity);
        refreshPull();
    }

    private FragmentActivity mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a FragmentActivity, otherwise this cast throws ClassCastException.
        mActivity = (FragmentActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void setToolBar() {
        ToolBarManager.getInstance().init(mActivity, mView);
        ToolBarManager.getInstance().setTitle(mActivity.getString(R.string.fragment_title_fuwuxiangqing));
        // The back arrow finishes the whole host activity instead of popping this fragment.
        ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });
    }

    private void loadAd() {
        // The banner is looked up in initInnerView, so a pull before that point, or a missing
        // view, loads nothing. The ad type "broadcasting" selects which ads load, and all three
        // callbacks do nothing.
        if (adBannerView != null)
            new AdHelper(mActivity, adBannerView).loadCommonAd(AD_TYPE, true, new AdHelper.AdCallback() {
                @Override
                public void adShow() {

                }

                @Override
                public void adStart() {

                }

                @Override
                public void adEnd() {

                }
            });
    }

    /**
     * The runtime class name is used as the analytics page key for both onPageStart and onPageEnd,
     * so each start and its end report the same page.
     */
    private final String mPageName = this.getClass().getName();

    public void onPause() {
        super.onPause();
        // 统计页面
        if (LifeCycleManager.checkLifeCycle(this.getClass().getName(), "onPause")) {
            MobclickAgent.onPageEnd(mPageName);
        }
    }

    public void onResume() {
        super.onResume();
        // 统计页面
        if (LifeCycleManager.checkLifeCycle(this.getClass().getName(), "onResume")) {
            // The page start is only reported when LifeCycleManager.checkLifeCycle accepts this
            // class and the "onResume" phase, mirroring onPause.
            MobclickAgent.onPageStart(mPageName);
        }
    }

}
