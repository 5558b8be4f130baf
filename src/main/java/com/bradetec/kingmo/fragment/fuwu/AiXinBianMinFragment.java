/*
 * Builds the convenience-service page: a pull-to-refresh list whose single content view is an
 * inner layout holding an ad banner, a description, a service phone row and a list of service
 * locations. onCreateView wires it in a fixed order. The list and inner view are created first,
 * then the inner widgets are looked up and filled from FuWuHelper and MapOidHelper, then the phone
 * listener is set, the ad is loaded and the toolbar is set. Pulling down reloads only the ad
 * banner. Tapping a location opens a map for that row's fid and oid, and tapping the phone row
 * dials the shown number.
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

/**
 * 爱心便民
 */
public class AiXinBianMinFragment extends Fragment {
    /**
     * Ad category passed to AdHelper.loadCommonAd every time the banner loads.
     */
    private static final String AD_TYPE = "convenience";
    private View mView;
    private FragmentActivity mActivity;
    private LayoutInflater mLayoutInflater;

    private ApiGetHelper mApiGetHelper;

    private TextView tv_service_line;
    private TextView tv_notice;
    private AdBannerScroller adBannerView;
    private LinearLayout ll_phone;
    private View innerView;

    private LinearLayout ll_position_form;
    private LinearLayout ll_position_list;

    //定义下拉刷新组合控件，简称PTR
    private PullToRefreshListView2 mPullListView;
    private QuickReturnHeaderHelperOfPTRListView mQRHhelper;
    private ListView mListView;
    // 伸缩区域括起来的内容页面
    private ViewGroup homeViewContentContainer;

    /**
     * One shared instance that dispatches by view id, so it can serve any clickable view on this
     * page.
     */
    private  ClickListener clickListener=  new ClickListener();

    // 当前页面名称
    private final String mPageName =getClass().getName();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_container, container, false);
        mLayoutInflater = inflater;
        // The order matters. initView inflates innerView, which initInnerView searches.
        // initListener needs ll_phone from initInnerView, and initData loads the ad into
        // adBannerView, which initInnerView also looks up.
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
        // 使用伸缩助手
        mQRHhelper = new QuickReturnHeaderHelperOfPTRListView(mActivity, R.layout.fragment_null, 0);
        View view = mQRHhelper.createView();
        // 伸缩区域括起来的内容页面
        homeViewContentContainer = (ViewGroup) mView.findViewById(R.id.content);
        homeViewContentContainer.addView(view);
        mQRHhelper.hideNoDataView();

        mListView = mQRHhelper.getListView();
        mPullListView = mQRHhelper.getPullListView();

        // Only pull-down refresh is enabled; load-more by pulling up or scrolling is off, which is
        // why onPullUpToRefresh has no body.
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
        innerView = mLayoutInflater.inflate(R.layout.fragment_aixinbianmin_inner,null,false);
        // The inner layout is handed to HomeAdapter, so its widgets must be looked up from
        // innerView, not from mView.
        mListView.setAdapter(new HomeAdapter(mActivity,innerView));
        mListView.setBackgroundColor(getResources().getColor(R.color.backgroundColor));
    }

    /**
     * A refresh reloads only the ad banner; the description, phone and locations are filled once
     * in initInnerView and are not read again.
     */
    private void refreshPull(){
        loadAd();
    }

    private void initInnerView(){
        adBannerView = (AdBannerScroller)innerView.findViewById(R.id.adBannerView);

        tv_notice = (TextView)innerView.findViewById(R.id.tv_notice);
        String description = FuWuHelper.getAxbmDescription();
        if(StringUtils.isNotEmpty(description)){
            tv_notice.setText(description);
        }else {
            // Falls back to a fixed placeholder string when FuWuHelper returns an empty or null
            // description.
            tv_notice.setText(R.string.string_zanwujieshao);
        }

        ll_phone = (LinearLayout)innerView.findViewById(R.id.ll_phone);
        tv_service_line = (TextView)innerView.findViewById(R.id.tv_service_line);
        String tel = MapOidHelper.getPhoneAXBM();
        // Without a phone number the TextView keeps its layout text, and the click handler dials
        // whatever non-empty text it shows.
        if(StringUtils.isNotEmpty(tel)){
            tv_service_line.setText(tel);
        }

        ll_position_form = (LinearLayout)innerView.findViewById(R.id.ll_position_form);
        ll_position_list = (LinearLayout)innerView.findViewById(R.id.ll_position_list);
        String addressString = MapOidHelper.getAddressAXBM();
        String fidString = MapOidHelper.getFidAXBM();
        String oidString = MapOidHelper.getOidAXBM();
        // All three comma-separated values must be non-empty, or the whole location section is
        // hidden.
        if(StringUtils.isNotEmpty(addressString)&&StringUtils.isNotEmpty(fidString)&&StringUtils.isNotEmpty(oidString)){
            String[] addresses = addressString.split(",");
            String[] fids = fidString.split(",");
            String[] oids = oidString.split(",");
            // Entries are paired by index only up to the shortest list, and extras are dropped.
            // For example, addresses "A,B,C", fids "1,2" and oids "x,y,z" give two rows.
            // String.split also drops trailing empty entries, which can shorten a list.
            int minLength = findMinLength(addresses.length,fids.length,oids.length);
            // Cleared first so rows are not duplicated if this runs again on the same inner view.
            ll_position_list.removeAllViews();
            for(int i=0;i<minLength;i++){
                View viewPosition = mLayoutInflater.inflate(R.layout.layout_service_position,null,false);
                TextView tv_position_item = (TextView) viewPosition.findViewById(R.id.tv_position_item);
                tv_position_item.setText(addresses[i]);
                // Copied into final locals so each row's listener captures its own fid and oid.
                final String oid = oids[i];
                final String fid = fids[i];
                viewPosition.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new BrowserJSInterface(mActivity).gotoBradetecMap(fid, oid,false);
                    }
                });
                ll_position_list.addView(viewPosition);
            }
            ll_position_form.setVisibility(View.VISIBLE);
        }else {
            ll_position_form.setVisibility(View.GONE);
        }
    }

    private int findMinLength(int length1,int length2,int length3){
        int min = length1;
        if(length2<min){
            min = length2;
        }
        if(length3<min){
            min = length3;
        }
        return min;
    }

    private void initData() {
        mApiGetHelper = new ApiGetHelper(mActivity);
        refreshPull();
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

    private void setToolBar() {
        ToolBarManager.getInstance().init(mActivity, mView);
        ToolBarManager.getInstance().setTitle(mActivity.getString(R.string.fragment_title_fuwuxiangqing));
        ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });
    }


    class ClickListener implements View.OnClickListener{
        public void onClick(View v) {
            // Clicks that FastClickUtil reports as too quick after the previous one are ignored.
            if (!FastClickUtil.isFastClick()) {
                switch (v.getId()) { // 判断是那个控件发生了点击
                    case R.id.ll_phone:
                        // The number is read back from the TextView, so it is either the
                        // MapOidHelper value or the layout's default text.
                        String telNo = tv_service_line.getText().toString();
                        if(StringUtils.isNotEmpty(telNo)){
                            CallHelper.dialPhoneNumber(mActivity,telNo);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }




    private void loadAd(){
        // Null only before initInnerView has found the banner, in which case the load is skipped.
        if(adBannerView!=null){
            // The callbacks are empty, so banner start, show and end need no action on this page.
            new AdHelper(mActivity, adBannerView).loadCommonAd(AD_TYPE,true, new AdHelper.AdCallback() {
                @Override
                public void adShow() {

                };

                @Override
                public void adStart() {

                }

                @Override
                public void adEnd() {

                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Page end is reported to Umeng analytics only when LifeCycleManager.checkLifeCycle
        // accepts this class name and event.
        if (LifeCycleManager.checkLifeCycle(this.getClass().getName(), "onPause")) {
            MobclickAgent.onPageEnd(mPageName);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Page start is reported to Umeng analytics only when LifeCycleManager.checkLifeCycle
        // accepts this class name and event.
        if (LifeCycleManager.checkLifeCycle(this.getClass().getName(), "onResume")) {
            MobclickAgent.onPageStart(mPageName);
        }

    }



}
