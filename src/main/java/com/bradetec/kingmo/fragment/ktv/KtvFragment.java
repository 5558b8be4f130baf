/*
 * Shows the detail page of one KTV shop: a header image, phone and address rows, an HTML
 * introduction in a WebView, and four entry buttons. The shop id comes from the current mall's
 * properties. onAttach stores the activity, the login helper and the screen width. onCreateView
 * then builds a pull-to-refresh list whose content is the inflated inner view, binds the inner
 * widgets and fetches the shop detail through ApiGetHelper. refreshPull serves both the first load
 * and every pull-down refresh; its callback stores mShop, which the click handlers and the toolbar
 * share button read later. onResume and onPause report page start and end to MobclickAgent when
 * LifeCycleManager allows it.
 */
package com.bradetec.kingmo.fragment.ktv;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.adapter.HomeAdapter;
import com.bradetec.kingmo.adapter.shanghu.ShopGoOnclickListener;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.MallInfo;
import com.bradetec.kingmo.bean.OneKeyShareBean;
import com.bradetec.kingmo.bean.Shop;
import com.bradetec.kingmo.bean.ShopMapLocationInfo;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.kingmo.helper.AdHelper;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.kingmo.helper.MallHelper;
import com.bradetec.kingmo.helper.ShareSDKHelper;
import com.bradetec.kingmo.helper.TemplatePagesHelper;
import com.bradetec.kingmo.helper.api.ApiGetHelper;
import com.bradetec.kingmo.helper.api.ApiGetResultCallback;
import com.bradetec.weibo.helper.common.BitmapShowHelper;
import com.bradetec.kingmo.helper.common.ToastHelper;
import com.bradetec.kingmo.manager.LifeCycleManager;
import com.bradetec.kingmo.manager.ToolBarManager;
import com.bradetec.kingmo.view.AdBannerScroller;
import com.bradetec.library.utils.FastClickUtil;
import com.bradetec.library.utils.ScreenUtils;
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
 * Ktv中类
 */
public class KtvFragment extends Fragment {
    /**
     * Ad category passed to AdHelper.loadCommonAd in loadAd.
     */
    private static final String AD_TYPE = "ktv";
    private static final String TYPE = "KTV";
    private static final String SUBTYPE = "Intro";
    private static final String SUBTYPE_ROOM = "KTVROOM";
    private static final String SUBTYPE_PRICE = "Price";
    private static final String DIANGE_URL = "http://ktv.example:800/websongs/login.html";
    private View mView;
    /**
     * Set in onAttach, so every method below that uses it must run after the fragment is attached.
     */
    private FragmentActivity mActivity;
    // 1, 生成view的对象
    private LayoutInflater mLayoutInflater;
    private ViewGroup homeViewContentContainer;
    private PullToRefreshListView2 mPullListView;
    private ListView mListView;
    private QuickReturnHeaderHelperOfPTRListView mQRHhelper;
    private View innerView; // 首页需要加载到ListView中的view
    private ImageView head_image;
    private TextView tv_outline;
    private LinearLayout ll_btn1, ll_btn2, ll_btn3, ll_btn4;
    private RelativeLayout rl_outline, ll_phone, ll_position;
    private WebView mWebView;
    // 获取数据API
    private ApiGetHelper mApiGetHelper;
    private boolean showNodata;// 当无内容时是否显示NoData View
    private String mShopId; // 当前门店ID
    /**
     * Null until the first getShopDetail callback returns an item; the share button and the phone
     * row check it before use.
     */
    private Shop mShop; // 当前门店类
    /**
     * Read in onAttach and used in initView to give the header image half the screen width as its
     * height, e.g. 1080 px wide gives 540 px tall.
     */
    private int screenWidth;
    private TextView shop_tel, shop_address;
    private LoginHelper mLoginHelper;
    private AdBannerScroller adBannerView;
    /**
     * First entry of the shop's getShopNumbers list; it is set only when that list is non-empty,
     * otherwise any earlier value stays.
     */
    private ShopMapLocationInfo mShopNumber;
    /**
     * One listener instance is shared by all bound views and dispatches on the clicked view's id.
     */
    private ClickListener clickListener = new ClickListener();

    class ClickListener implements View.OnClickListener {
        public void onClick(View v) {
            // Repeated taps within FastClickUtil's window are dropped, so a double tap does not
            // open two pages or two dialogs.
            if (FastClickUtil.isFastClick())
                return;
            switch (v.getId()) {
                case R.id.ll_btn1:
                    // The page path or URL comes from TemplatePagesHelper and opens in a nested
                    // browser fragment; ll_btn2 does the same with the fee page.
                    String urlInfo = new TemplatePagesHelper(mActivity)
                            .getLocalpathOrUrl_Ktv_Boxinfo();
                    ActivityStartHelper
                            .goActivityWhickNestBrowserfragment(mActivity,
                                    null, urlInfo, true, false);
                    break;
                case R.id.ll_btn2:
                    String ktvFee = new TemplatePagesHelper(mActivity)
                            .getLocalpathOrUrl_Ktv_Fee();
                    ActivityStartHelper.goActivityWhickNestBrowserfragment(
                            mActivity, null, ktvFee, true, false);
                    break;
                case R.id.ll_btn3:
                    // KtvRoomFragment opens only when isLoginDialog returns true; the current
                    // mShop travels in the bundle under the key "ktvInfo", and it is still null if
                    // no shop has been loaded yet.
                    if (mLoginHelper.isLoginDialog()) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("ktvInfo", mShop);
                        ActivityStartHelper
                                .goActivityWhickNestSomefragment(mActivity,
                                        KtvRoomFragment.class, v, "bundle",
                                        bundle);

                    }
                    break;
                case R.id.ll_btn4:
                    // Opens MineKtvFragment under the same login check as ll_btn3, with no extra
                    // arguments.
                    if (mLoginHelper.isLoginDialog()) {
                        ActivityStartHelper.goActivityWhickNestSomefragment(
                                mActivity, MineKtvFragment.class, v);
                    }
                    break;
                case R.id.ll_phone:
                    // A null or empty phone number shows a toast instead of the dialog.
                    if (mShop != null
                            && StringUtils.isNotEmpty(mShop.getShopTele())) {
                        // Final so the nested dialog and permission listeners can capture it.
                        final String phoneno = mShop.getShopTele();
                        SweetAlertDialog sa = new SweetAlertDialog(mActivity,
                                SweetAlertDialog.NORMAL_TYPE)
                                .setTitleText("拨打电话提示")
                                .setContentText("是否拨打：" + phoneno + "?")
                                .showCancelButton(true)
                                .setCancelText("取消")
                                .setCancelClickListener(
                                        new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(
                                                    SweetAlertDialog sweetAlertDialog) {
                                                sweetAlertDialog.dismiss();
                                            }
                                        })
                                .setConfirmText("拨打")
                                .setConfirmClickListener(
                                        new SweetAlertDialog.OnSweetClickListener() {

                                            @Override
                                            public void onClick(
                                                    SweetAlertDialog sDialog) {
                                                sDialog.dismiss();
                                                // ACTION_CALL needs CALL_PHONE granted at runtime,
                                                // so the call intent is only built in onGranted; a
                                                // denial shows a toast and places no call.
                                                Acp.getInstance(mActivity)
                                                        .request(new AcpOptions.Builder().setPermissions(
                                                                        android.Manifest.permission.CALL_PHONE).build(),
                                                                new AcpListener() {
                                                                    @Override
                                                                    public void onGranted() {
                                                                        try {
                                                                            Intent intent = new Intent(
                                                                                    Intent.ACTION_CALL,
                                                                                    Uri.parse("tel:"
                                                                                            + phoneno));
                                                                            mActivity
                                                                                    .startActivity(intent);
                                                                        } catch (SecurityException e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                    }

                                                                    @Override
                                                                    public void onDenied(
                                                                            List<String> permissions) {
                                                                        ToastHelper.showToastShort(
                                                                                mActivity,
                                                                                "权限获取失败");
                                                                    }
                                                                });

                                            }
                                        });
                        sa.show();
                    } else {
                        ToastHelper.showToastShort(mActivity,
                                R.string.string_no_shop_phone);
                    }

                    break;
                case R.id.rl_outline:
                    // Swaps the collapsed outline box for the WebView and then picks the WebView's
                    // default zoom from the screen density.
                    rl_outline.setVisibility(View.GONE);
                    mWebView.setVisibility(View.VISIBLE);
                    DisplayMetrics dm = getResources().getDisplayMetrics();
                    /* 缩放 （如果设置了viewport则不起作用自动设置成了100%,因此在页面有viewport的情况下要设置）
                     * WebSettings.ZoomDensity.FAR 远(小）
					 * WebSettings.ZoomDensity.MEDIUM 中(中 ）
					 * WebSettings.ZoomDensity.CLOSE 近(大） */
                    switch (dm.densityDpi) {
                        case DisplayMetrics.DENSITY_HIGH:
                            mWebView.getSettings().setDefaultZoom(
                                    WebSettings.ZoomDensity.FAR);
                            break;
                        case DisplayMetrics.DENSITY_MEDIUM:
                            mWebView.getSettings().setDefaultZoom(
                                    WebSettings.ZoomDensity.MEDIUM);
                            break;
                        case DisplayMetrics.DENSITY_LOW:
                            mWebView.getSettings().setDefaultZoom(
                                    WebSettings.ZoomDensity.CLOSE);
                            break;
                        default:
                            mWebView.getSettings().setDefaultZoom(
                                    WebSettings.ZoomDensity.CLOSE);
                            break;
                    }
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        mView = inflater.inflate(R.layout.fragment_ktv, container, false);
        mLayoutInflater = inflater;
        getShopId();
        // Order matters: initView inflates innerView, which initInnerView then searches, and
        // initListener needs the buttons that initInnerView bound.
        initView();
        initInnerView();
        initListener();
        // initData runs after the widgets are bound because the refreshPull callback writes into
        // shop_tel, shop_address, head_image and the WebView.
        initData();
        showViews();

        setToolBar();
        return mView;
    }

    /**
     * ll_position gets its listener only in refreshPull, once a real address is known.
     */
    private void initListener() {
        ll_btn1.setOnClickListener(clickListener);
        ll_btn2.setOnClickListener(clickListener);
        ll_btn3.setOnClickListener(clickListener);
        ll_btn4.setOnClickListener(clickListener);
        ll_phone.setOnClickListener(clickListener);

    }

    private void initView() {
        // 1, QuickReturn设置
        this.mQRHhelper = new QuickReturnHeaderHelperOfPTRListView(mActivity,R.layout.fragment_null,0);
        // 2, 得到QuickReturn的view
        View view = this.mQRHhelper.createView();
        // 3, 得到Content, 并把上一步得到的QuickReturn View加入Content中
        this.homeViewContentContainer = (ViewGroup) mView.findViewById(R.id.content);
        // The helper's view is placed into the layout's content container so the list fills that
        // area.
        this.homeViewContentContainer.addView(view);
        // 5, 隐藏NoData view
        this.mQRHhelper.hideNoDataView();

        // 6, 得到List View
        this.mListView = this.mQRHhelper.getListView();
        this.mPullListView = this.mQRHhelper.getPullListView();

        // Only pull-down refresh is enabled; pull-up and scroll loading are off, which is why
        // onPullUpToRefresh is empty.
        this.mPullListView.setPullLoadEnabled(false);
        this.mPullListView.setScrollLoadEnabled(false);
        this.mPullListView.setPullRefreshEnabled(true);

        // 7, 设置LilstView 的Callback
        this.mQRHhelper.setCallback(new ListViewPTRCallback() {
            @Override
            public void onPullDownToRefresh() {
                refreshPull();
            }

            @Override
            public void onPullUpToRefresh() {
            }
        });
        // 2, 得到view
        innerView = mLayoutInflater.inflate(R.layout.fragment_ktv_inner, null,
                false);
        // 3, 组合HomeAdapter
        this.mListView.setAdapter(new HomeAdapter(mActivity, innerView));
        // 4, 设置ListView的背景色
        this.mListView.setBackgroundColor(getResources().getColor(
                R.color.backgroundColor));

        head_image = (ImageView) innerView.findViewById(R.id.head_image);
        // Full width and half the screen width tall, giving the header a 2:1 shape.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, screenWidth / 2);
        head_image.setLayoutParams(layoutParams);

    }


    /**
     * Fetches the shop with mShopId. A null result or a result without an item returns early,
     * leaving the previous mShop and the shown widgets unchanged.
     */
    private void refreshPull() {
        mApiGetHelper.getShopDetail(mShopId, new ApiGetResultCallback() {
            @Override
            public void onResult(Object object) {
                if (object != null) {
                    // Assumes getShopDetail delivers an APIResultInfo<Shop>; another type would
                    // fail this cast with a ClassCastException.
                    @SuppressWarnings("unchecked")
                    APIResultInfo<Shop> apiResult = (APIResultInfo<Shop>) object;
                    Shop item = apiResult.getItem();
                    if (item == null)
                        return;
                    mShop = item;
                    if (mShop.getShopNumbers() != null && mShop.getShopNumbers().size() > 0)
                        mShopNumber = mShop.getShopNumbers().get(0);
                    // 有背景图时加载顶部的大图片
                    if (mShop.getBackgroundImage() != null) {
                        BitmapShowHelper.showInListView(mActivity, head_image, mShop.getBackgroundImage());
                    }

                    // A null phone number shows the placeholder text "电话" rather than clearing the
                    // field.
                    if (mShop.getShopTele() != null) {
                        shop_tel.setText(mShop.getShopTele());
                    } else {
                        shop_tel.setText("电话");
                    }
                    // A null or empty location leaves shop_address as it is; "[]" shows "去这里" with
                    // no click target.
                    if (mShop.getShopLocation() != null && !mShop.getShopLocation().equals("")) {
                        if (mShop.getShopLocation().equals("[]")) {
                            shop_address.setText("去这里");
                        } else {
                            // The greedy first pattern drops everything up to the last '[' and the
                            // second drops everything from the first ']' on, e.g. "Mall A[3F
                            // No.12]" becomes "3F No.12"; a location with no brackets is shown
                            // whole.
                            shop_address.setText(mShop.getShopLocation().replaceAll("^.*\\[", "").replaceAll("].*", ""));
                            // The position row becomes clickable only here, when a real location
                            // is present.
                            ll_position.setOnClickListener(new ShopGoOnclickListener(mActivity, mShop));
                        }

                    }

                    showIntroduction(mShop);
                }
            }
        });
    }

    // 显示介绍信息
    private void showIntroduction(Shop shop) {
        // A non-empty description is rendered as HTML in the WebView; otherwise the plain
        // tv_outline view is shown instead.
        if (shop.getShopDescription() != null && !shop.getShopDescription().equals("")) {
            String html = shop.getShopDescription();

            // With a null base URL the page loads as about:blank, so relative links and images in
            // the description do not resolve against any server.
            mWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.setWebChromeClient(new WebChromeClient());
            mWebView.setVisibility(View.VISIBLE);
            tv_outline.setVisibility(View.GONE);
        } else {
            mWebView.setVisibility(View.GONE);
            tv_outline.setVisibility(View.VISIBLE);
        }
    }


    private void showViews() {
    }


    /**
     * Must run after initView, since every view here is looked up inside innerView, which initView
     * inflates.
     */
    private void initInnerView() {
        adBannerView = (AdBannerScroller) innerView.findViewById(R.id.adBannerView);
        mWebView = (WebView) innerView.findViewById(R.id.wv_detail);
        tv_outline = (TextView) innerView.findViewById(R.id.tv_outline);
        rl_outline = (RelativeLayout) innerView
                .findViewById(R.id.rl_outline);
        ll_btn1 = (LinearLayout) innerView.findViewById(R.id.ll_btn1);
        ll_btn2 = (LinearLayout) innerView.findViewById(R.id.ll_btn2);
        ll_btn3 = (LinearLayout) innerView.findViewById(R.id.ll_btn3);
        ll_btn4 = (LinearLayout) innerView.findViewById(R.id.ll_btn4);
        ll_phone = (RelativeLayout) innerView.findViewById(R.id.ll_phone);
        ll_position = (RelativeLayout) innerView.findViewById(R.id.ll_position);
        shop_tel = (TextView) innerView.findViewById(R.id.shop_tel);
        shop_address = (TextView) innerView.findViewById(R.id.shop_address);
    }

    private void initData() {
        // Created before refreshPull because that method calls getShopDetail on it.
        mApiGetHelper = new ApiGetHelper(mActivity);
        refreshPull();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be a FragmentActivity; any other context throws
        // ClassCastException.
        this.mActivity = (FragmentActivity) context;
        mLoginHelper = new LoginHelper(mActivity);
        // Read here so it is ready before initView sizes the header image in onCreateView.
        screenWidth = (int) new ScreenUtils(mActivity).getScreenWidth();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * The left button finishes the hosting activity, and the right button shares the loaded shop.
     */
    private void setToolBar() {
        ToolBarManager.getInstance().init(mActivity, mView);
        ToolBarManager.getInstance().setTitle(mActivity.getString(R.string.fragment_title_ktv));
        ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });
        ToolBarManager.getInstance().setRight(R.drawable.ic_share_white_24dp, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is shared until a shop has loaded; each share field is set only when the
                // shop value is non-null.
                if (mShop != null) {
                    OneKeyShareBean onkBean = new OneKeyShareBean();
                    String desc = mShop.getName();
                    if (desc != null) {
                        onkBean.setDesc(desc);
                        onkBean.setName(desc);
                    }
                    String url = mShop.getPromotionUrl();
                    if (url != null) {
                        onkBean.setUrl(url);
                    }
                    String img = mShop.getIcon();
                    if (img != null && (img.contains("http://") || img.contains("https://"))) {
                        onkBean.setImageurl(img);
                    }
                    // The promotion URL is passed in several argument positions of showShare, with
                    // the app name as the site label.
                    ShareSDKHelper.showShare(mActivity, onkBean.getName(), onkBean.getUrl(), onkBean.getUrl(), onkBean.getDesc(), onkBean.getImageurl(), getString(R.string.app_name), onkBean.getUrl());
                }
            }
        });
        // 12 dp is converted to pixels for the current screen density before it is applied as
        // padding.
        ToolBarManager.getInstance().setRightPadding(UnitUtil.dip2px(mActivity, 12));
    }

    public void getShopId() {
        MallInfo mallInfo = MallHelper.getMall(mActivity);
        // Uses the mall's KTV shop id when both the mall and its properties exist.
        if (mallInfo != null && mallInfo.getMallProperties() != null) mShopId = mallInfo.getMallProperties().getKtvShopId();
        // With no mall or no id the fallback "0" is used, and getShopDetail is then called with
        // it.
        if (mShopId == null) mShopId = "0";
    }
    private void loadAd() {
        // Does nothing when the banner view was not found in innerView.
        if(adBannerView != null){
            AdHelper mAdHelper = new AdHelper(mActivity, adBannerView);
            // Loads the common ads of type AD_TYPE into the banner; all three callbacks are empty,
            // so the fragment does not react to ad start, end or show.
            mAdHelper.loadCommonAd(AD_TYPE, true, new AdHelper.AdCallback() {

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

    /**
     * The fully qualified class name serves as the page name reported to MobclickAgent.
     */
    private final String mPageName = this.getClass().getName();

    @Override
    public void onPause() {
        super.onPause();
        // Page end is reported only when LifeCycleManager.checkLifeCycle accepts this class and
        // the "onPause" event; onResume checks "onResume" the same way before reporting page
        // start.
        if (LifeCycleManager.checkLifeCycle(this.getClass().getName(), "onPause"))
            MobclickAgent.onPageEnd(mPageName);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (LifeCycleManager.checkLifeCycle(this.getClass().getName(), "onResume"))
            MobclickAgent.onPageStart(mPageName);
    }
}
