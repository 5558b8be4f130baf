/*
 * Shows the growing bay home page inside a pull-to-refresh list whose content is one inflated
 * inner layout: an ad banner, an introduction summary that expands into a WebView, shortcut
 * buttons, and phone and map entries. onAttach stores the activity and mall properties.
 * onCreateView then builds the views, wires one shared ClickListener and runs refreshPull, which
 * is also the pull-down handler. refreshPull fires independent requests for ads, introduction
 * text, shop detail and shop location, and their callbacks fill mShop and mShopNumber for the
 * share, phone and map actions. Until that data arrives, those actions do nothing or show a toast,
 * and page analytics start and end in onResume and onPause.
 */
package com.bradetec.kingmo.fragment.chengzhangwan;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.adapter.HomeAdapter;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.AppTextInfo;
import com.bradetec.kingmo.bean.MallInfo;
import com.bradetec.kingmo.bean.OneKeyShareBean;
import com.bradetec.kingmo.bean.Shop;
import com.bradetec.kingmo.bean.ShopLocation;
import com.bradetec.kingmo.bean.ShopNumber;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.kingmo.helper.AdHelper;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.kingmo.helper.MallHelper;
import com.bradetec.kingmo.helper.ShareSDKHelper;
import com.bradetec.kingmo.helper.api.ApiGetHelper;
import com.bradetec.kingmo.helper.api.ApiGetResultCallback;
import com.bradetec.kingmo.helper.common.ToastHelper;
import com.bradetec.kingmo.javascript.BrowserJSInterface;
import com.bradetec.kingmo.manager.LifeCycleManager;
import com.bradetec.kingmo.manager.ToolBarManager;
import com.bradetec.kingmo.view.AdBannerScroller;
import com.bradetec.library.utils.FastClickUtil;
import com.bradetec.library.utils.UnitUtil;
import com.bradetec.library.view.ptr.ListViewPTRCallback;
import com.bradetec.library.view.ptr.PullToRefreshListView2;
import com.bradetec.library.view.ptr.quickreturn.QuickReturnHeaderHelperOfPTRListView;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 成长湾首页
 */
public class GrowingBayFragment extends Fragment {
    /**
     * Holds the runtime class name, the same string the lifecycle checks use, so analytics page
     * start and end events are reported under one key.
     */
    private final String mPageName = getClass().getName();

    private View mView;
    private FragmentActivity mActivity;

    private ListView mListView;
    private ViewGroup homeViewContentContainer;
    private LayoutInflater mLayoutInflater;
    private View innerView;//中间部分区域布局

    private QuickReturnHeaderHelperOfPTRListView mQRHhelper;
    private PullToRefreshListView2 mPullListView;

    private AdBannerScroller adBannerView;//广告view
    private TextView tv_outline;

    private WebView mWebView;//中间部分详情
    private RelativeLayout rl_outline;//省略内容分
    private LinearLayout ll_btn1, ll_btn2, ll_btn3, ll_btn4, ll_phone, ll_position;
    /**
     * One listener instance serves every clickable inner view and the summary panel; onClick
     * dispatches on the view id.
     */
    private ClickListener clickListener = new ClickListener();

    private static final String TYPE = "KIDSWORLD";//app文本详情 json type
    private static final String SUBTYPE = "Intro";//app文本详情 json subtype
    private static final String SUBTYPE_SUBJECT = "Subject";//app文本详情 subject
    private static final String SUBTYPE_TICKETS = "Tickets";//app文本详情 tickets
    private static final String AD_TYPE = "childcenter";//成长湾广告
    private LinearLayout ll_show_all;
    /**
     * Set to true at the start of each introduction callback and cleared by showIntroduction only
     * when both summary and HTML text exist; it decides whether the summary panel can be expanded.
     */
    private boolean showNodata;

    /**
     * First shop number from the latest location response; it stays null until that request
     * returns at least one entry, and the map entry shows a failure toast while it is null.
     */
    private ShopNumber mShopNumber;
    private LoginHelper mLoginHelper;

    private String mShopId;
    /**
     * Filled by the shop detail request; while it is null the share button does nothing and the
     * phone entry shows its no-number toast.
     */
    private Shop mShop;
    private ApiGetHelper mApiGetHelper;
    private String mTypeId;//成长湾门票的type

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Order matters: initView inflates innerView, initInnerView looks up its children,
        // initListener needs those children, and initData must create mApiGetHelper before
        // refreshPull uses it. getShopId runs first because refreshPull sends mShopId.
        mView = inflater.inflate(R.layout.fragment_container, container, false);
        mLayoutInflater = inflater;
        getShopId();
        initView();
        initInnerView();
        initListener();
        initData();
        setToolBar();
        return mView;
    }

    /**
     * 获取shopid
     */
    public void getShopId() {
        // Relies on mActivity already being set in onAttach, which runs before onCreateView.
        MallInfo mallInfo = MallHelper.getMall(mActivity);
        if (mallInfo != null && mallInfo.getMallProperties() != null) {
            mShopId = mallInfo.getMallProperties().getGrowingBayShopId();//成长湾对应的shopid
        }
        // Falls back to "0" when no mall or property value is available; refreshPull parses this
        // id with Integer.valueOf, so it must stay a decimal integer string.
        if (mShopId == null) {
            mShopId = "0";
        }
    }

    private void initListener() {
        ll_btn1.setOnClickListener(clickListener);
        ll_btn2.setOnClickListener(clickListener);
        ll_btn3.setOnClickListener(clickListener);
        ll_btn4.setOnClickListener(clickListener);
        ll_phone.setOnClickListener(clickListener);
        ll_position.setOnClickListener(clickListener);

    }

    private void initView() {
        mQRHhelper = new QuickReturnHeaderHelperOfPTRListView(mActivity, R.layout.fragment_null, 0);
        View view = mQRHhelper.createView();
        homeViewContentContainer = (ViewGroup) mView.findViewById(R.id.content);
        homeViewContentContainer.addView(view);
        mQRHhelper.hideNoDataView();

        mListView = mQRHhelper.getListView();
        mPullListView = mQRHhelper.getPullListView();

        // Only pull-down refresh is enabled, so onPullUpToRefresh below is left empty.
        mPullListView.setPullLoadEnabled(false);
        mPullListView.setScrollLoadEnabled(false);
        mPullListView.setPullRefreshEnabled(true);
        ListViewPTRCallback callback = new ListViewPTRCallback() {
            public void onPullDownToRefresh() {
                refreshPull();
            }

            public void onPullUpToRefresh() {
            }
        };
        mQRHhelper.setCallback(callback);

        //插入多布局，第二部分 listView
        innerView = mLayoutInflater.inflate(R.layout.fragment_chengzhangwan_inner, null, false);
        // The adapter receives the whole inner layout, so the list hosts this fragment's fixed
        // content rather than data rows; all widget lookups in initInnerView go through innerView.
        mListView.setAdapter(new HomeAdapter(mActivity, innerView));
        mListView.setBackgroundColor(getResources().getColor(R.color.backgroundColor));
    }

    private void refreshPull() {
        // The ad, introduction, shop detail and location loads run independently and their
        // callbacks may arrive in any order; none of them reads a field set by another.
        loadAd();//加载广告
        //加载简介内容
        mApiGetHelper.getAppText(TYPE, SUBTYPE, new ApiGetResultCallback() {
            @Override
            public void onResult(Object o) {
                // Each result first resets the panel to the collapsed summary state, so a refresh
                // after the user expanded the text collapses it again.
                showNodata = true;
                rl_outline.setVisibility(View.VISIBLE);
                mWebView.setVisibility(View.GONE);
                if (o != null) {
                    APIResultInfo<AppTextInfo> result = (APIResultInfo<AppTextInfo>) o;
                    showIntroduction(result);
                }
                // Example: a summary present but text null leaves showNodata true, so the summary
                // written by showIntroduction is overwritten by the no-introduction string and
                // expanding is disabled.
                if (showNodata) {
                    tv_outline.setText(R.string.string_zanwujieshao);
                    ll_show_all.setVisibility(View.GONE);//无数据的时候隐藏 展开全部
                    rl_outline.setOnClickListener(null);
                } else {
                    ll_show_all.setVisibility(View.VISIBLE);
                    // The summary only becomes clickable ("show all") when content exists. With no
                    // data, its listener is removed.
                    rl_outline.setOnClickListener(clickListener);
                }
            }
        });

        //加载商铺详情， 因为需要分享成长湾app
        mApiGetHelper.getShopDetail(mShopId, new ApiGetResultCallback() {
            @Override
            public void onResult(Object o) {
                if (o != null) {
                    APIResultInfo<Shop> apiResult = (APIResultInfo<Shop>) o;
                    // mShop is replaced only on a non-null result, so a failed refresh keeps the
                    // previous shop; getItem may still yield null.
                    mShop = apiResult.getItem();
                }
            }
        });

        //查看成长湾详细地址
        mApiGetHelper.getShopLocation(Integer.valueOf(mShopId), new ApiGetResultCallback() {
            @Override
            public void onResult(Object o) {
                // This casts the result and calls getItem only when the result is not null, like
                // the other two callbacks.
                APIResultInfo<ShopLocation> apiResultInfo = (APIResultInfo<ShopLocation>) o;
                ShopLocation mShopLocation = apiResultInfo == null ? null : apiResultInfo.getItem();
                if (mShopLocation != null) {
                    List<ShopNumber> shopNumbers = mShopLocation.getShopNumbers();
                    // Only the first shop number is used; a null or empty list keeps any value
                    // from an earlier refresh.
                    if (shopNumbers != null && shopNumbers.size() > 0) {
                        mShopNumber = shopNumbers.get(0);
                    }
                }
            }
        });

    }

    /**
     * 显示简介内容
     *
     * @param result
     */
    private void showIntroduction(APIResultInfo<AppTextInfo> result) {
        // Called only with a non-null result; the item itself may be null, in which case nothing
        // changes and showNodata stays true.
        AppTextInfo item = result.getItem();
        if (item != null) {
            String summary = item.getSummary();//摘要文本
            //显示简介
            if (summary != null) {
                tv_outline.setText(summary);
            }
            String text = item.getText();
            if (text != null) {
                //webview加载html
                mWebView.loadDataWithBaseURL(null, text, "text/html", "utf-8", null);
                // JavaScript and the chrome client are set after the load call, again on every
                // refresh that returns text.
                mWebView.getSettings().setJavaScriptEnabled(true);
                mWebView.setWebChromeClient(new WebChromeClient());//辅助 WebView 处理 Javascript 的对话框，网站图标，网站标题等等
            }
            // Both parts are required: a summary alone cannot be expanded because the WebView
            // would have nothing to show.
            if (summary != null && text != null) {
                showNodata = false;
            }
        }
    }

    private void initInnerView() {
        // Lookups use innerView, not mView, because these widgets live in the inner layout handed
        // to the list adapter.
        adBannerView = (AdBannerScroller) innerView.findViewById(R.id.adBannerView);
        mWebView = (WebView) innerView.findViewById(R.id.wv_detail);
        tv_outline = (TextView) innerView.findViewById(R.id.tv_outline);
        rl_outline = (RelativeLayout) innerView.findViewById(R.id.rl_outline);
        ll_show_all = (LinearLayout) innerView.findViewById(R.id.ll_show_all);

        ll_btn1 = (LinearLayout) innerView.findViewById(R.id.ll_btn1);
        ll_btn2 = (LinearLayout) innerView.findViewById(R.id.ll_btn2);
        ll_btn3 = (LinearLayout) innerView.findViewById(R.id.ll_btn3);
        ll_btn4 = (LinearLayout) innerView.findViewById(R.id.ll_btn4);

        ll_phone = (LinearLayout) innerView.findViewById(R.id.ll_phone);
        ll_position = (LinearLayout) innerView.findViewById(R.id.ll_position);
    }

    private void initData() {
        mApiGetHelper = new ApiGetHelper(mActivity);
        refreshPull();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be a FragmentActivity; the activity is stored here, before
        // onCreateView, so getShopId, the helpers and the toolbar can use it.
        this.mActivity = (FragmentActivity) context;
        mLoginHelper = new LoginHelper(mActivity);
        MallInfo mallInfo = MallHelper.getMall(mActivity);
        if (mallInfo != null && mallInfo.getMallProperties() != null) {
            // mTypeId stays null when mall properties are missing; it is passed unchanged to the
            // my tickets page.
            mTypeId = mallInfo.getMallProperties().getGrowingBayCouponType();
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void setToolBar() {
        // The toolbar singleton is bound to this fragment's root view before the title and buttons
        // are set.
        ToolBarManager.getInstance().init(mActivity, mView);
        ToolBarManager.getInstance().setTitle(mActivity.getString(R.string.fragment_title_chengzhangwan));

        ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button finishes the whole host activity, not only this fragment.
                mActivity.finish();
            }
        });
        ToolBarManager.getInstance().setRight(R.drawable.ic_share_white_24dp, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing does nothing until the shop detail request has returned a shop.
                if (mShop != null) {
                    OneKeyShareBean onkBean = new OneKeyShareBean();
                    String name = mShop.getName();
                    if (name != null) {
                        onkBean.setDesc(name);
                        onkBean.setName(name);
                    }
                    String url = mShop.getPromotionUrl();
                    if (url != null) {
                        onkBean.setUrl(url);
                    }
                    String img = mShop.getIcon();
                    if (img != null && (img.contains("http://") || img.contains("https://"))) {
                        onkBean.setImageurl(img);
                    }
                    //调用分享
                    ShareSDKHelper.showShare(mActivity, onkBean.getName(), onkBean.getUrl(), onkBean.getUrl(), onkBean.getDesc(), onkBean.getImageurl(), getString(R.string.app_name), onkBean.getUrl());
                }
            }
        });
        // The right padding is 12 dp converted to pixels for the current screen by
        // UnitUtil.dip2px.
        ToolBarManager.getInstance().setRightPadding(UnitUtil.dip2px(mActivity, 12));
    }

    private void loadAd() {
        // The null check covers a layout without the banner view; a new AdHelper is created on
        // every refresh and its callbacks are left empty.
        if (adBannerView != null) {
            AdHelper helper = new AdHelper(mActivity, adBannerView);
            helper.loadCommonAd(AD_TYPE, true, new AdHelper.AdCallback() {
                @Override
                public void adStart() {
                }

                @Override
                public void adEnd() {
                }

                @Override
                public void adShow() {
                }
            });
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        //页面统计
        if (LifeCycleManager.checkLifeCycle(getClass().getName(), "onPause")) {
            MobclickAgent.onPageEnd(mPageName);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //页面统计
        if (LifeCycleManager.checkLifeCycle(getClass().getName(), "onResume")) {
            MobclickAgent.onPageStart(mPageName);
        }
    }

    class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Clicks that FastClickUtil reports as too quick are ignored for every button.
            if (!FastClickUtil.isFastClick()) {
                switch (v.getId()) {
                    case R.id.rl_outline://点击全部显示
                        // Expanding hides the summary and shows the WebView that showIntroduction
                        // already loaded; this case fires only when content existed, since the
                        // listener is removed otherwise.
                        rl_outline.setVisibility(View.GONE);
                        mWebView.setVisibility(View.VISIBLE);
                        //根据屏幕密度设置网页默认缩放
                        Resources resources = getResources();
                        DisplayMetrics dm = resources.getDisplayMetrics();
                        int densityDpi = dm.densityDpi;
                        // Zoom follows the exact density value: 240 dpi gives FAR, 160 dpi gives
                        // MEDIUM, and any other value, such as 320 or 120, gives CLOSE.
                        if (densityDpi == 240) {
                            mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
                        } else if (densityDpi == 160) {
                            mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
                        } else {
                            mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
                        }

                        break;
                    case R.id.ll_btn1://主题介绍
                        // Both info buttons open a nested HTML page of the same TYPE, differing
                        // only in subtype and title.
                        ActivityStartHelper.goNestHtmlFragment(mActivity, getString(R.string.string_title_zhutijieshao), TYPE, SUBTYPE_SUBJECT, v);
                        break;
                    case R.id.ll_btn2://门票介绍
                        ActivityStartHelper.goNestHtmlFragment(mActivity, getString(R.string.string_title_menpiaojieshao), TYPE, SUBTYPE_TICKETS, v);
                        break;
                    case R.id.ll_btn3://购买门票 -->登录
                        // Ticket purchase and my tickets open only when
                        // mLoginHelper.isLoginDialog() returns true.
                        if (mLoginHelper.isLoginDialog()) {
                            ActivityStartHelper.goActivityWhickNestSomefragment(mActivity, BuyGrowingBayTicketFragment.class, v);
                        }
                        break;
                    case R.id.ll_btn4://我的门票-->登录
                        if (mLoginHelper.isLoginDialog()) {
                            ActivityStartHelper.goMemberBoughtItemsFragment(mActivity, mActivity.getString(R.string.string_title_wodemenpiao), mTypeId, v);
                        }
                        break;
                    case R.id.ll_phone://拨打电话
                        //1判断这个电话不为空
                        if (mShop != null && StringUtils.isNotEmpty(mShop.getShopTele())) {
                            //2.获取电话号码
                            final String phoneno = mShop.getShopTele();
                            SweetAlertDialog sa = new SweetAlertDialog(mActivity, SweetAlertDialog.NORMAL_TYPE)
                                    .setTitleText("拨打电话提示")
                                    .setContentText("是否拨打：" + phoneno + "?")
                                    .showCancelButton(true)
                                    .setCancelText("取消")
                                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.dismiss();
                                        }
                                    })
                                    .setConfirmText("拨打")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            // The confirm dialog is dismissed before the
                                            // permission request, and the call starts only after
                                            // CALL_PHONE is granted.
                                            sDialog.dismiss();
                                            //权限判断
                                            AcpOptions options = new AcpOptions.Builder()
                                                    .setPermissions(Manifest.permission.CALL_PHONE)//拨打电话权限
                                                    .build();
                                            Acp.getInstance(mActivity).request(options, new AcpListener() {
                                                @Override
                                                public void onGranted() {
                                                    try {
                                                        // ACTION_CALL starts the call directly rather than
                                                        // opening the dialer; a SecurityException is caught
                                                        // and only printed.
                                                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneno));
                                                        mActivity.startActivity(intent);
                                                    } catch (SecurityException e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                                @Override
                                                public void onDenied(List<String> permissions) {
                                                    // On denial a short toast is shown and no call is
                                                    // made.
                                                    ToastHelper.showToastShort(mActivity, "权限获取失败");
                                                }
                                            });

                                        }
                                    });
                            sa.show();
                        } else {
                            //3.电话号码为空
                            ToastHelper.showToastShort(mActivity, R.string.string_no_shop_phone);
                        }
                        break;
                    case R.id.ll_position://查看位置
                        // The map needs the shop number from the location request; its floor id
                        // and object id are passed to the map view as strings.
                        if (mShopNumber != null) {
                            String floorId = String.valueOf(mShopNumber.getFloorId());
                            String mapSid = String.valueOf(mShopNumber.getObjectId());
                            BrowserJSInterface browserJSInterface = new BrowserJSInterface(mActivity);
                            browserJSInterface.gotoBradetecMap(floorId, mapSid, false);
                        } else {
                            ToastHelper.showToastShort(mActivity, R.string.fragment_map_location_address_fail);
                        }
                        break;
                }
            }
        }
    }

}
