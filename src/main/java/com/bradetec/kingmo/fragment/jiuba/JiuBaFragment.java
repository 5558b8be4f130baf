/*
 * Shows the bar's page: an ad banner, a summary that expands into full HTML text, and buttons for
 * booking, the user's bar page, calling the shop and locating it on the map. The content is one
 * inflated inner layout placed in a pull-to-refresh list. The first load and every pull-down run
 * refreshPull. That method reloads the banner and sends three separate requests, for the intro
 * text, the shop details and the shop location. Each response stores its own result, and the click
 * handlers and share button read those results later. The toolbar and analytics page tracking are
 * set up around this.
 */
package com.bradetec.kingmo.fragment.jiuba;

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

public class JiuBaFragment extends Fragment {
    private ViewGroup homeViewContentContainer;
    private FragmentActivity mActivity;
    private LoginHelper mLoginHelper;
    private ApiGetHelper mApiGetHelper;
    private Shop mShop;
    private LayoutInflater mLayoutInflater;
    private View mView;
    private View innerView;
    private QuickReturnHeaderHelperOfPTRListView mQRHhelper;
    private ListView mListView;
    private PullToRefreshListView2 mPullListView;
    private ShopNumber mShopNumber;
    private LinearLayout ll_btn1, ll_btn2, ll_phone, ll_position;
    /**
     * The bar shop id from the mall properties, or "0" when any part of that chain is missing;
     * after getShopId it is never null.
     */
    private String mShopId;

    private TextView tv_outline;
    private AdBannerScroller adBannerView;
    private RelativeLayout rl_outline;
    private LinearLayout ll_show_all;
    private WebView mWebView;
    /**
     * Reset to true by each intro response and cleared only when both summary and HTML arrive; it
     * decides whether the summary row can be expanded.
     */
    private boolean showNodata;
    /**
     * TYPE and SUBTYPE are the keys for the intro text request; AD_TYPE selects the banner ads.
     */
    private static final String TYPE = "BAR";
    private static final String SUBTYPE = "Intro";
    private static final String AD_TYPE = "bar";

    /**
     * One listener instance serves the four buttons and the summary row, switching on view id.
     */
    private ClickListener clickListener = new ClickListener();
    /**
     * The same name is passed to both analytics page start and page end, so the two calls match.
     */
    private final String mPageName = this.getClass().getName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_container, container,
                false);
        mLayoutInflater = inflater;
        // The order matters: mShopId must be set before refreshPull runs from initData; innerView
        // is inflated in initView before initInnerView looks up its children; initListener and
        // initData use those children.
        getShopId();
        initView();
        initInnerView();
        initListener();
        initData();
        setToolBar();
        return mView;
    }

    public void getShopId() {
        MallInfo mallInfo = MallHelper.getMall(mActivity);
        if (mallInfo != null) {
            if (mallInfo.getMallProperties() != null) {
                mShopId = mallInfo.getMallProperties().getBarShopId();
            }
        }

        // The "0" default keeps the later Integer.valueOf parse from failing when no shop id is
        // configured.
        if (mShopId == null) {
            mShopId = "0";
        }
    }

    private void initListener() {
        ll_btn1.setOnClickListener(clickListener);
        ll_btn2.setOnClickListener(clickListener);
        ll_phone.setOnClickListener(clickListener);
        ll_position.setOnClickListener(clickListener);
    }

    private void initView() {
        // The helper builds the pull-to-refresh list, which goes into the content container; its
        // no-data view is hidden at once.
        mQRHhelper = new QuickReturnHeaderHelperOfPTRListView(mActivity, R.layout.fragment_null, 0);
        View view = mQRHhelper.createView();
        homeViewContentContainer = (ViewGroup) mView
                .findViewById(R.id.content);
        homeViewContentContainer.addView(view);
        mQRHhelper.hideNoDataView();
        mListView = mQRHhelper.getListView();
        mPullListView = mQRHhelper.getPullListView();
        // Only pull-down refresh is on, so the empty onPullUpToRefresh is never needed.
        mPullListView.setPullLoadEnabled(false);
        mPullListView.setScrollLoadEnabled(false);
        mPullListView.setPullRefreshEnabled(true);
        mQRHhelper.setCallback(new ListViewPTRCallback() {
            @Override
            public void onPullUpToRefresh() {
            }

            @Override
            public void onPullDownToRefresh() {
                refreshPull();
            }
        });

        // The inner layout holding the banner, summary, web view and buttons is handed to
        // HomeAdapter as the list's content.
        innerView = mLayoutInflater.inflate(R.layout.fragment_jiuba_inner,
                null, false);
        mListView.setAdapter(new HomeAdapter(mActivity, innerView));
        mListView.setBackgroundColor(getResources().getColor(
                R.color.backgroundColor));
    }

    /**
     * Used both for the first load and for every pull-down; the banner and each of the three
     * requests are handled independently, and each callback writes only its own state.
     */
    private void refreshPull() {
        loadAd();
        mApiGetHelper.getAppText(TYPE, SUBTYPE, new ApiGetResultCallback() {
            @Override
            public void onResult(Object object) {
                // Every intro response starts from the collapsed state: summary row shown, web
                // view hidden, no text assumed.
                showNodata = true;
                rl_outline.setVisibility(View.VISIBLE);
                mWebView.setVisibility(View.GONE);
                if (object != null) {
                    APIResultInfo<AppTextInfo> apiResult = (APIResultInfo<AppTextInfo>) object;
                    showIntroduction(apiResult);
                }
                // Example: summary present and text null leaves showNodata true, so the summary
                // set by showIntroduction is replaced with the no-introduction string and the row
                // can't be tapped; with both present, the show-all hint appears and tapping the
                // row expands it.
                if (showNodata) {
                    tv_outline.setText(R.string.string_zanwujieshao);
                    ll_show_all.setVisibility(View.GONE);
                    rl_outline.setOnClickListener(null);
                } else {
                    ll_show_all.setVisibility(View.VISIBLE);
                    rl_outline.setOnClickListener(clickListener);
                }
            }
        });
        // A null response keeps the previous mShop; the phone button and the share button read it.
        mApiGetHelper.getShopDetail(mShopId, new ApiGetResultCallback() {
            @Override
            public void onResult(Object object) {
                if (object != null) {
                    APIResultInfo<Shop> apiResult = (APIResultInfo<Shop>) object;
                    mShop = apiResult.getItem();
                }
            }
        });
        // Integer.valueOf throws NumberFormatException for a non-numeric shop id; the "0" fallback
        // always parses.
        mApiGetHelper.getShopLocation(Integer.valueOf(mShopId), new ApiGetResultCallback() {
            @Override
            public void onResult(Object object) {
                if (object == null) {
                    return;
                }
                APIResultInfo<ShopLocation> apiResult = (APIResultInfo<ShopLocation>) object;
                ShopLocation sLocation = apiResult.getItem();
                if (sLocation != null) {
                    List<ShopNumber> numbers = sLocation.getShopNumbers();
                    if (numbers != null && numbers.size() > 0) {
                        // Only the first shop number is kept; a null or empty list leaves
                        // mShopNumber unchanged, so if it was never set, the position button shows
                        // its failure toast.
                        mShopNumber = numbers.get(0);
                    }
                }
            }
        });
    }

    /**
     * Fills the summary label and loads the HTML into the still-hidden web view, so expanding the
     * row needs no further request.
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
                // The HTML is loaded from a string with a null base URL and history URL, as UTF-8
                // text.
                mWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8",
                        null);
                WebSettings webSettings = mWebView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                mWebView.setWebChromeClient(new WebChromeClient());

            }
            if (outline != null && html != null) {
                showNodata = false;
            }
        }
    }

    /**
     * All lookups go through innerView, because these widgets live in the inner layout rather than
     * in mView.
     */
    private void initInnerView() {
        adBannerView = (AdBannerScroller) innerView
                .findViewById(R.id.adBannerView);
        mWebView = (WebView) innerView.findViewById(R.id.wv_detail);
        tv_outline = (TextView) innerView.findViewById(R.id.tv_outline);
        rl_outline = (RelativeLayout) innerView.findViewById(R.id.rl_outline);
        ll_show_all = (LinearLayout) innerView.findViewById(R.id.ll_show_all);
        ll_btn1 = (LinearLayout) innerView.findViewById(R.id.ll_btn1);
        ll_btn2 = (LinearLayout) innerView.findViewById(R.id.ll_btn2);
        ll_phone = (LinearLayout) innerView.findViewById(R.id.ll_phone);
        ll_position = (LinearLayout) innerView.findViewById(R.id.ll_position);
    }


    private void initData() {
        // mApiGetHelper must exist before refreshPull, which the pull-down callback also calls.
        mApiGetHelper = new ApiGetHelper(mActivity);
        refreshPull();
    }

    class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (FastClickUtil.isFastClick()) {
                return;
            }
            switch (view.getId()) {
                case R.id.ll_phone:
                    // A call is offered only when the shop is loaded and has a phone; otherwise a
                    // toast says there is none.
                    if (mShop != null && StringUtils.isNotEmpty(mShop.getShopTele())) {
                        final String phoneno = mShop.getShopTele();
                        SweetAlertDialog sa = new SweetAlertDialog(mActivity,
                                SweetAlertDialog.NORMAL_TYPE)
                                .setTitleText("拨打电话提示")
                                .setContentText("是否拨打：" + phoneno + "?")
                                .showCancelButton(true).setCancelText("取消")
                                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismiss();
                                    }
                                }).setConfirmText("拨打")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.dismiss();
                                        // Confirm dismisses the dialog, then starts an ACTION_CALL
                                        // intent with a tel: URI built from the stored phone
                                        // number.
                                        Intent intent = new Intent(
                                                "android.intent.action.CALL", Uri
                                                .parse("tel:" + phoneno));
                                        mActivity.startActivity(intent);
                                    }
                                });
                        sa.show();
                    } else {
                        ToastHelper.showToastShort(mActivity, R.string.string_no_shop_phone);
                    }
                    break;
                case R.id.ll_btn2:
                    // The navigation happens only when isLoginDialog returns true.
                    if (mLoginHelper.isLoginDialog()) {
                        ActivityStartHelper.goActivityWhickNestSomefragment(mActivity,
                                MineBarFragment.class, view);
                    }
                    break;
                case R.id.ll_position:
                    if (mShopNumber != null) {
                        // Floor id and object id of the first shop number are passed to the map as
                        // strings.
                        String floorId = String.valueOf(mShopNumber.getFloorId());
                        String mapSid = String.valueOf(mShopNumber.getObjectId());
                        BrowserJSInterface jsm = new BrowserJSInterface(
                                mActivity);
                        jsm.gotoBradetecMap(floorId, mapSid, false);
                    } else {
                        ToastHelper.showToastShort(mActivity, R.string.fragment_map_location_address_fail);
                    }

                    break;
                case R.id.ll_btn1:
                    if (mLoginHelper.isLoginDialog()) {
                        ActivityStartHelper.goActivityWhickNestSomefragment(mActivity,
                                BookBarFragment.class, view);
                    }
                    break;


                case R.id.rl_outline:
                    // Expanding swaps the summary row for the web view that already holds the
                    // loaded HTML.
                    rl_outline.setVisibility(View.GONE);
                    mWebView.setVisibility(View.VISIBLE);
                    // 按屏幕密度设置mWebView默认缩放
                    final DisplayMetrics dm = getResources().getDisplayMetrics();
                    int densityDpi = dm.densityDpi;
                    // 240 dpi (hdpi) uses FAR, 160 dpi (mdpi) uses MEDIUM, and every other density
                    // uses CLOSE.
                    if (densityDpi == 240) { // 高分辨率
                        mWebView.getSettings().setDefaultZoom(
                                WebSettings.ZoomDensity.FAR);
                    } else if (densityDpi == 160) {
                        mWebView.getSettings().setDefaultZoom(
                                WebSettings.ZoomDensity.MEDIUM);
                    } else {
                        mWebView.getSettings().setDefaultZoom(
                                WebSettings.ZoomDensity.CLOSE);
                    }
                    break;
                default:
                    break;
            }

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // LoginHelper is built here rather than in onCreateView, so it exists before any click can
        // reach it.
        this.mActivity = (FragmentActivity) context;
        this.mLoginHelper = new LoginHelper(mActivity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    // 设置标题和左右按钮
    private void setToolBar() {
        ToolBarManager.getInstance().init(mActivity, mView);
        ToolBarManager.getInstance().setTitle(
                mActivity.getString(R.string.fragment_title_jiuba));
        ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left, null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivity.finish();
                    }
                });
        ToolBarManager.getInstance().setRight(R.drawable.ic_share_white_24dp,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Share does nothing until the shop detail response has set mShop.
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
                            if (img != null) {
                                // Only absolute http or https image addresses are passed to the
                                // share; any other icon value leaves the image unset.
                                if (img.contains("http://")
                                        || img.contains("https://")) {
                                    onkBean.setImageurl(img);
                                }
                            }
                            ShareSDKHelper.showShare(mActivity, onkBean.getName(), onkBean.getUrl(),
                                    onkBean.getUrl(), onkBean.getDesc(),
                                    onkBean.getImageurl(), getString(R.string.app_name),
                                    onkBean.getUrl());
                        }
                    }

                });
        // The 12 dp right padding is converted to pixels for the current screen.
        ToolBarManager.getInstance().setRightPadding(UnitUtil.dip2px(mActivity, 12));

    }

    private void loadAd() {
        // adBannerView is found in initInnerView, which runs before the first refreshPull; the
        // three ad callbacks do nothing.
        if (adBannerView != null) {
            AdHelper adHelper = new AdHelper(mActivity, adBannerView);
            adHelper.loadCommonAd(AD_TYPE, true, new AdHelper.AdCallback() {
                @Override
                public void adStart() {

                }

                @Override
                public void adShow() {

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
        //友盟统计部分,Fragment才需要这样,remove掉重复统计
        if (LifeCycleManager.checkLifeCycle(this.getClass().getName(), "onPause")) {
            MobclickAgent.onPageEnd(mPageName);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //友盟统计部分,Fragment才需要这样,remove掉重复统计
        if (LifeCycleManager.checkLifeCycle(this.getClass().getName(), "onResume")) {
            // Page start is recorded under the same approval check as page end in onPause.
            MobclickAgent.onPageStart(mPageName);
        }
    }
}
