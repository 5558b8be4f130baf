/*
 * Shows a hotel page as the single row of a pull-to-refresh list and fills it from several
 * requests. The outer list comes from QuickReturnHeaderHelperOfPTRListView, and the inflated inner
 * layout is handed to HomeAdapter as the list content. On creation and on each pull-down,
 * refreshPull loads an ad banner and issues three independent requests: intro text, shop detail
 * and shop location. Their callbacks store mShop and mShopNumber and set up the intro views, and
 * the click handlers and the toolbar share button later read those fields. onAttach must run first
 * because every step reads mActivity. onCreateView then needs its init calls in the order shown.
 */
package com.bradetec.kingmo.fragment.hotel;

import android.content.Context;
import android.content.Intent;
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
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Each clickable view and the toolbar buttons read state that arrives asynchronously, so every
 * handler null-checks the data it needs.
 */
public class HotelFragment extends Fragment {

    /**
     * Set in onAttach, which the fragment lifecycle runs before onCreateView, so every init step
     * and helper can use it.
     */
    private FragmentActivity mActivity;
    private View mView, innerView;
    private ListView mListView;
    private PullToRefreshListView2 mPullListView;
    private QuickReturnHeaderHelperOfPTRListView mQRHhelper;
    /**
     * One listener instance is shared by all buttons and by rl_outline; it dispatches on the view
     * id.
     */
    private ClickListener clickListener = new ClickListener();
    private LayoutInflater mLayoutInflater;
    /**
     * Stays null until the getShopDetail response arrives; the phone button and the share button
     * both check it before use.
     */
    private Shop mShop;
    private AdBannerScroller adBannerView;
    /**
     * First shop number from the location response; the position button uses its floor and object
     * ids.
     */
    private ShopNumber mShopNumber;
    /**
     * Text subtypes requested under TYPE: "Intro" fills this page, and "RoomIntro" is passed to
     * the nested HTML page for room details.
     */
    private static final String SUBTYPE = "Intro";
    private static final String AD_TYPE = "hotel";
    private static final String SUBTYPE_ROOM = "RoomIntro";
    private static final String TYPE = "HOTEL";

    /**
     * Falls back to "0" when the mall has no hotel shop id; it must parse as an integer because
     * getShopLocation takes Integer.valueOf(mShopId).
     */
    private String mShopId;
    private TextView tv_outline;
    private WebView mWebView;
    private LinearLayout ll_btn1, ll_btn2, ll_btn3, ll_phone, ll_show_all;
    private RelativeLayout rl_outline;
    private LinearLayout ll_position;
    private ApiGetHelper mApiGetHelper;
    private ViewGroup homeViewContentContainer;
    /**
     * Set to true at the start of every intro callback, and cleared only by showIntroduction when
     * both summary and HTML text are present.
     */
    private boolean showNodata;
    /**
     * Same name for onPageStart and onPageEnd so the analytics page start and end pair up.
     */
    private final String mPageName = this.getClass().getName();
    private LoginHelper mLoginHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_container, container, false);
        mLayoutInflater = inflater;
        // mShopId must be set before initData, because initData immediately calls refreshPull,
        // which sends it in two requests.
        getShopId();
        // Order matters: initView inflates innerView, initInnerView looks up its children,
        // initListener attaches to those children, and initData creates mApiGetHelper before
        // refreshPull uses it and the views.
        initView();
        initInnerView();
        initListener();
        initData();
        setToolBar();
        return mView;
    }

    public void getShopId() {
        // Reads the hotel shop id from the current mall's properties; a missing mall or missing
        // properties leaves mShopId null, which the next check replaces with "0".
        MallInfo mallInfo = MallHelper.getMall(mActivity);
        if (mallInfo != null && mallInfo.getMallProperties() != null) {
            mShopId = mallInfo.getMallProperties().getHotelShopId();
        }
        if (mShopId == null) {
            mShopId = "0";
        }
    }

    private void initListener() {
        ll_btn1.setOnClickListener(clickListener);
        ll_btn2.setOnClickListener(clickListener);
        ll_btn3.setOnClickListener(clickListener);
        ll_phone.setOnClickListener(clickListener);
        ll_position.setOnClickListener(clickListener);
    }

    private void initView() {
        // The helper builds the pull-to-refresh list, and its view is added into the R.id.content
        // container of fragment_container.
        mQRHhelper = new QuickReturnHeaderHelperOfPTRListView(mActivity, R.layout.fragment_null, 0);
        View view = mQRHhelper.createView();
        homeViewContentContainer = (ViewGroup) mView.findViewById(R.id.content);
        homeViewContentContainer.addView(view);
        // The page content is always the inner view, so the helper's no-data view stays hidden.
        mQRHhelper.hideNoDataView();
        mListView = mQRHhelper.getListView();
        mPullListView = mQRHhelper.getPullListView();
        // Only pull-down refresh is enabled, so onPullUpToRefresh below never needs to do
        // anything.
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
        // Inflated without a parent and handed to HomeAdapter; initInnerView must run after this
        // line because it searches innerView.
        innerView = mLayoutInflater.inflate(R.layout.fragment_hotel_inner, null, false);
        mListView.setAdapter(new HomeAdapter(mActivity, innerView));
        // 设置背景颜色
        mListView.setBackgroundColor(getResources().getColor(R.color.backgroundColor));
    }


    /**
     * The three requests run independently, and their callbacks may arrive in any order; each
     * updates only its own fields or views.
     */
    private void refreshPull() {
        // 请求广告
        loadAd();
        mApiGetHelper.getAppText(TYPE, SUBTYPE, new ApiGetResultCallback() {
            @Override
            public void onResult(Object object) {
                // Every response resets the intro: summary box visible, web view hidden, and "no
                // data" assumed until showIntroduction finds both parts.
                showNodata = true;
                rl_outline.setVisibility(View.VISIBLE);
                mWebView.setVisibility(View.GONE);
                if (null != object) {
                    APIResultInfo<AppTextInfo> apiResult = (APIResultInfo<AppTextInfo>) object;
                    showIntroduction(apiResult);
                }
                // Example: the summary is present but the HTML text is null. showNodata stays
                // true, so the summary text is overwritten by the placeholder string and expanding
                // is disabled.
                if (showNodata) {
                    tv_outline.setText(R.string.string_zanwujieshao);
                    ll_show_all.setVisibility(View.GONE);
                    // Removing the listener stops a tap on the placeholder from revealing an empty
                    // web view.
                    rl_outline.setOnClickListener(null);
                } else {
                    ll_show_all.setVisibility(View.VISIBLE);
                    rl_outline.setOnClickListener(clickListener);
                }
            }
        });
        mApiGetHelper.getShopDetail(mShopId, new ApiGetResultCallback() {

            @Override
            public void onResult(Object object) {
                if (null != object) {
                    APIResultInfo<Shop> apiResult = (APIResultInfo<Shop>) object;
                    mShop = apiResult.getItem();
                }
            }
        });
        // Integer.valueOf throws NumberFormatException if mShopId is not a decimal integer string;
        // the "0" fallback parses to 0.
        mApiGetHelper.getShopLocation(Integer.valueOf(mShopId), new ApiGetResultCallback() {
            @Override
            public void onResult(Object object) {
                if (null == object) {
                    return;
                }
                APIResultInfo<ShopLocation> apiResult = (APIResultInfo<ShopLocation>) object;
                ShopLocation shopLocation = apiResult.getItem();
                if (shopLocation != null) {
                    List<ShopNumber> shopNumbers = shopLocation.getShopNumbers();
                    // Only the first shop number is used; a null or empty list keeps whatever
                    // mShopNumber held before.
                    if (shopNumbers != null && shopNumbers.size() > 0) {
                        mShopNumber = shopNumbers.get(0);
                    }
                }
            }
        });
    }

    /**
     * Puts the summary into tv_outline and loads the HTML into the still-hidden web view; the web
     * view is only shown when rl_outline is clicked.
     */
    private void showIntroduction(APIResultInfo<AppTextInfo> apiResult) {
        AppTextInfo appTextInfo = apiResult.getItem();
        if (appTextInfo != null) {
            String outline = appTextInfo.getSummary();
            if (outline != null) {
                tv_outline.setText(outline);
            }
            String html = appTextInfo.getText();
            if (html != null) {
                // Loaded as inline HTML with no base URL, so relative links and resources in the
                // text have nothing to resolve against.
                mWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
                mWebView.getSettings().setJavaScriptEnabled(true);
                mWebView.setWebChromeClient(new WebChromeClient());
            }
            // Example: summary "A" with HTML null leaves showNodata true, while both non-null
            // clears it and enables the "show all" expansion.
            if (outline != null && html != null) {
                showNodata = false;
            }
        }
    }

    private void initInnerView() {
        adBannerView = (AdBannerScroller) innerView.findViewById(R.id.adBannerView);
        mWebView = (WebView) innerView.findViewById(R.id.wv_detail);
        tv_outline = (TextView) innerView.findViewById(R.id.tv_outline);
        rl_outline = (RelativeLayout) innerView.findViewById(R.id.rl_outline);
        ll_show_all = (LinearLayout) innerView.findViewById(R.id.ll_show_all);
        ll_btn1 = (LinearLayout) innerView.findViewById(R.id.ll_btn1);
        ll_btn2 = (LinearLayout) innerView.findViewById(R.id.ll_btn2);
        ll_btn3 = (LinearLayout) innerView.findViewById(R.id.ll_btn3);
        ll_phone = (LinearLayout) innerView.findViewById(R.id.ll_phone);
        ll_position = (LinearLayout) innerView.findViewById(R.id.ll_position);
    }

    private void initData() {
        // Must exist before refreshPull, which calls all three requests on it.
        mApiGetHelper = new ApiGetHelper(mActivity);
        refreshPull();
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // The host must be a FragmentActivity, otherwise this cast throws ClassCastException.
        mActivity = (FragmentActivity) context;
        mLoginHelper = new LoginHelper(mActivity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Clicks that FastClickUtil reports as too quick are ignored entirely.
            if (!FastClickUtil.isFastClick()) {
                switch (v.getId()) {
                    case R.id.ll_btn1:
                        ActivityStartHelper.goNestHtmlFragment(mActivity, getString(R.string.string_title_fangjianjieshao), TYPE, SUBTYPE_ROOM, v);
                        break;
                    case R.id.ll_btn2:
                        // Opens the page only when isLoginDialog returns true.
                        if (mLoginHelper.isLoginDialog()) {
                            ActivityStartHelper.openComingSoon(mActivity);
                        }
                        break;
                    case R.id.ll_btn3:
                        ActivityStartHelper.openComingSoon(mActivity);
                        break;
                    case R.id.ll_phone:
                        // Needs the shop detail response and a non-empty phone number; otherwise a
                        // toast explains there is no phone.
                        if (mShop != null && StringUtils.isNotEmpty(mShop.getShopTele())) {
                            final String phoneno = mShop.getShopTele();
                            SweetAlertDialog sa = new SweetAlertDialog(mActivity, SweetAlertDialog.NORMAL_TYPE).setTitleText("拨打电话提示").setContentText("是否拨打：" + phoneno + "?").showCancelButton(true).setCancelText("取消").setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                }
                            }).setConfirmText("拨打").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismiss();
                                    // ACTION_CALL places the call directly rather than opening the
                                    // dialer, which on Android requires the CALL_PHONE permission.
                                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneno));
                                    mActivity.startActivity(intent);
                                }
                            });

                            sa.show();
                        } else {
                            ToastHelper.showToastShort(mActivity, R.string.string_no_shop_phone);
                        }
                        break;
                    // Reached only when the last intro response had both summary and HTML, since
                    // only then is the listener attached to rl_outline.
                    case R.id.rl_outline:
                        rl_outline.setVisibility(View.GONE);
                        mWebView.setVisibility(View.VISIBLE);
                        DisplayMetrics dm = getResources().getDisplayMetrics();
                        // 240 and 160 equal DisplayMetrics.DENSITY_HIGH and DENSITY_MEDIUM. For
                        // example, 240 gives FAR, 160 gives MEDIUM, and any other density such as
                        // 480 gives CLOSE.
                        int scale = dm.densityDpi;
                        if (scale == 240) {
                            mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
                        } else if (scale == 160) {
                            mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
                        } else {
                            mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
                        }
                        break;
                    case R.id.ll_position:
                        if (mShopNumber != null) {
                            String floorId = String.valueOf(mShopNumber.getFloorId());
                            String mapSid = String.valueOf(mShopNumber.getObjectId());
                            // Both ids are passed as decimal strings, for example floor 3 and
                            // object 12 become "3" and "12".
                            new BrowserJSInterface(mActivity).gotoBradetecMap(floorId, mapSid, false);
                        } else {
                            ToastHelper.showToastShort(mActivity, R.string.fragment_map_location_address_fail);
                        }
                        break;

                }
            }
        }
    }
    /**
     * Sets up the shared ToolBarManager singleton for this view: back arrow finishes the activity
     * and the share icon shares the loaded shop.
     */
    private void setToolBar() {
        ToolBarManager.getInstance().init(mActivity, mView);
        ToolBarManager.getInstance().setTitle(mActivity.getString(R.string.fragment_title_hotel));
        ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });
        ToolBarManager.getInstance().setRight(R.drawable.ic_share_white_24dp, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 分享出去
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
                    // Only absolute web URLs are used as the share image; any other icon value
                    // leaves the image URL unset on the bean.
                    if (img != null && (img.contains("http://") || img.contains("https://"))) {
                        onkBean.setImageurl(img);
                    }
                    // The promotion URL fills every URL argument; when name or URL was null, the
                    // getters return whatever the bean holds unset.
                    ShareSDKHelper.showShare(mActivity, onkBean.getName(),
                            onkBean.getUrl(), onkBean.getUrl(), onkBean.getDesc(), onkBean.getImageurl(), getString(R.string.app_name), onkBean.getUrl());
                }
            }
        });

        // 12 dp is converted to pixels for the current screen density.
        ToolBarManager.getInstance().setRightPadding(UnitUtil.dip2px(mActivity, 12.0F));
    }
    private void loadAd() {
        // 请求广告
        if (adBannerView != null) {
            AdHelper adHelper = new AdHelper(mActivity, adBannerView);
            // All three ad callbacks are left empty, so the ad's progress does not change this
            // page.
            adHelper.loadCommonAd(AD_TYPE, true, new AdHelper.AdCallback() {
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
        // Page-end and page-start analytics are reported only when LifeCycleManager accepts this
        // class and event.
        if(LifeCycleManager.checkLifeCycle(this.getClass().getName(), "onPause")) {
            MobclickAgent.onPageEnd(mPageName);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(LifeCycleManager.checkLifeCycle(this.getClass().getName(), "onResume")) {
            MobclickAgent.onPageStart(mPageName);
        }
    }
}
