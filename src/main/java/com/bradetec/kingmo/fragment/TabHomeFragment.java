/*
 * Builds and drives the home tab: one header view holding the user-info panel, icon row,
 * flash-sale block or flash-sale banner, ad banner and bottom link list is handed to the list
 * adapter and filled from the network. refreshPull is the single refresh path (first view
 * creation, pull-to-refresh, return from background): it requests the home JSON, reloads the ad
 * banner and mall data and hides the flash-sale block until formatJSON decides what to show. User
 * details are reloaded on every resume through resumeHandler, then rechecked against the server.
 * Two receivers registered on the host activity react to member refresh and logout broadcasts.
 * calculateHeight sizes the user-info panel from the heights of the other header parts, and is
 * rerun whenever a banner finishes loading.
 */
package com.bradetec.kingmo.fragment;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.activity.ConfigActivity;
import com.bradetec.kingmo.activity.old.Login;
import com.bradetec.kingmo.activity.old.ScanCodeActivity;
import com.bradetec.kingmo.activity.old.ui.MyMessage;
import com.bradetec.kingmo.adapter.HomeAdapter;
import com.bradetec.kingmo.adapter.HomeBottomLinearAdapter;
import com.bradetec.kingmo.adapter.HomeGridAdapter;
import com.bradetec.kingmo.bean.APIHostInfo;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.EshopSecKill;
import com.bradetec.kingmo.bean.HomeIconObject;
import com.bradetec.kingmo.bean.HomeInfo;
import com.bradetec.kingmo.bean.MallInfo;
import com.bradetec.kingmo.bean.MallProperties;
import com.bradetec.kingmo.bean.UserInfoSimple;
import com.bradetec.kingmo.fragment.eshop.SeckillGoodsListFragment;
import com.bradetec.kingmo.fragment.yaoyiyao.YaoYiYaoFragment;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.kingmo.helper.AdHelper;
import com.bradetec.kingmo.helper.BrowserJSHelper;
import com.bradetec.kingmo.helper.EshopKillTimerHelper;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.kingmo.helper.MallHelper;
import com.bradetec.kingmo.helper.NormalActivityOpener;
import com.bradetec.kingmo.helper.TemplatePagesHelper;
import com.bradetec.kingmo.helper.api.ApiGetCallback;
import com.bradetec.kingmo.helper.api.ApiGetHelper;
import com.bradetec.weibo.helper.common.BitmapShowHelper;
import com.bradetec.kingmo.helper.common.JSONTools;
import com.bradetec.kingmo.helper.common.ToastHelper;
import com.bradetec.kingmo.helper.http.ErrorCodeHelper;
import com.bradetec.kingmo.helper.http.HttpGetCacheCallback;
import com.bradetec.kingmo.helper.http.HttpGetCacheHelper;
import com.bradetec.kingmo.manager.LifeCycleManager;
import com.bradetec.kingmo.view.AdBannerScroller;
import com.bradetec.kingmo.view.LinearLayoutListView.MyLinearLayoutForListView;
import com.bradetec.library.callback.MyPopupWindowCallback;
import com.bradetec.library.helper.LibraryMallHelper;
import com.bradetec.library.utils.CommonUtil;
import com.bradetec.library.utils.ScreenUtils;
import com.bradetec.library.utils.UnitUtil;
import com.bradetec.library.view.MyPopupWindowStyle3;
import com.bradetec.weibo.activity.Shouye;
import com.umeng.analytics.MobclickAgent;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the shared click listener for the toolbar icons and the header's login, avatar, circle
 * and card entries; onClick dispatches on the clicked view's id.
 */
public class TabHomeFragment extends Fragment implements View.OnClickListener{

    /**
     * Actions matched by mBroadcastReceiver: LOGOUT switches the header to the not-logged-in
     * state, REFRESH reloads the stored user info and shows it.
     */
    public static final String BROADCAST_MEMBER_LOGOUT = "member_lagout";
    public static final String BROADCAST_MEMBER_REFRESH = "member_refresh";
    /**
     * Action that LocationReceiver is registered for in registerReceiver; unlike the two actions
     * above, this field is not final.
     */
    public static String BROADCAST_ACTION_NAME = "android.intent.action.TabHomeFragment.LocationReceiver";
    /**
     * Written in onStop from isRunningForeground and read in onStart. It starts true so the first
     * onStart, which follows onCreateView's own refreshPull, does not refresh a second time.
     */
    private boolean isCurrentRunningForeground = true;
    boolean isFirstOnresume = true;

    /**
     * Bound to the main looper because it is created as a field on the main thread. onResume posts
     * what 0, so requestUserInfo runs on a later pass of the message loop, after onResume has
     * returned.
     */
    final Handler resumeHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if(msg.what==0){
                requestUserInfo();
            }
        }
    };
    /**
     * Page key for the analytics start and end calls in onResume and onPause; both use the same
     * string so the calls pair up.
     */
    private final String mPageName = this.getClass().getName();

    // UI
    private View mView;
    /**
     * The top ad banner and the flash-sale banner share the id adBannerView; each is looked up
     * inside its own container in initPullView.
     */
    private AdBannerScroller adBannerView;
    private AdBannerScroller seckillBannerView;
    private RelativeLayout adContainer;
    private RelativeLayout seckillContainer;
    /**
     * Its height is set in showSecKill to a quarter of the usable screen width.
     */
    private ImageView secKill_image;
    /**
     * Shows the header view through HomeAdapter; its scroll position drives the toolbar look.
     */
    private ListView dataListView;
    private ImageView iv_logo, iv_scan, iv_wifi, iv_search, iv_config;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * ll_userinfo_area gets its height from calculateHeight; ll_toolbar is restyled while
     * scrolling near the top.
     */
    private LinearLayout ll_userinfo_area,icon_area_ll,ll_toolbar;
    /**用户信息*/
    private View innerView;
    /**
     * Kept from onCreateView because initUserInfoArea inflates the header with it.
     */
    private LayoutInflater mLayoutInflater;
    private TextView tv_username, tv_credit, tv_account;
    private ImageView iv_user_icon;

    /**
     * use_the_card and dynamic_linear open card and circle pages from onClick; seckill_linear is
     * the flash-sale block toggled by showSecKill and refreshPull.
     */
    private LinearLayout use_the_card;
    private LinearLayout dynamic_linear;
    private LinearLayout seckill_linear;

    // Data
    private FragmentActivity mActivity;
    /**
     * Built in formatJSON from the home response's schema, host and context path, and passed to
     * the grid adapters and to the flash-sale image URL. It stays null until the first successful
     * home response.
     */
    private APIHostInfo apiHostInfo;
    private BaseAdapter mAdapterSeckill;
    /**
     * Created in onAttach; stopped on each refresh, before a delayed restart in showSecKill, and
     * in onDestroy.
     */
    private EshopKillTimerHelper eshopKillTimerHelper;
    /**
     * Last home response parsed in formatJSON; calculateHeight reads its icon lists.
     */
    private HomeInfo homeInfo;
    /**
     * Screen width in pixels, taken once in onAttach and used by the size calculations.
     */
    private int screenWidth;
    /**
     * Filled from LoginHelper's stored copy on resume or on the refresh broadcast, then replaced
     * by the server's copy in requestHttpUserInfo.
     */
    private UserInfoSimple userInfo;
    private LoginHelper mLoginHelper;
    private ApiGetHelper mApiGetHelper;
    /**
     * Working values for fillLoginInfoToView and setTouxiang: the decoded nickname, the plain name
     * and the current avatar URL.
     */
    private String nickname;
    private String name;
    private String src;
    private RelativeLayout rl_icon;
    private LinearLayout rl_login;
    /**
     * no_login_rl and login_ll are always shown opposite to each other by viewShowLogined and
     * viewShowNotLogin.
     */
    private RelativeLayout no_login_rl;
    private LinearLayout login_ll;
    private MyLinearLayoutForListView myLinearLayoutForListView;

    /**
     * Avatar URL last shown; setTouxiang reloads the image only when the new URL differs from it.
     */
    private String oldTouUrl;
    /**
     * Popup from the most recent showPopupWindow call.
     */
    private MyPopupWindowStyle3 pop;
    /**
     * Registered in registerReceiver and unregistered in unregisterReceiver.
     */
    private LocationReceiver receiver2;

    /**
     * 首先执行
     **/
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context is cast to FragmentActivity, so attaching to any other kind of context
        // throws ClassCastException. The helpers are built here because onCreateView and every
        // later callback use them.
        mActivity = (FragmentActivity) context;
        mLoginHelper = new LoginHelper(mActivity);
        mApiGetHelper = new ApiGetHelper(mActivity);
        eshopKillTimerHelper = new EshopKillTimerHelper(mActivity);
        screenWidth = (int) (new ScreenUtils(mActivity).getScreenWidth());
    }

    /**
     * 第二执行
     **/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("dev","xielou");

        // mView outlives the fragment's view lifecycle, so inflation and wiring happen only the
        // first time. initUserInfoArea must run before initPullView, which hands innerView to the
        // adapter and finds the banners inside its containers. refreshPull comes after both
        // because it uses swipeRefreshLayout and seckill_linear.
        if (mView == null) {
            Log.d("dev","mView是空");
            mView = inflater.inflate(R.layout.fragment_home, container, false);
            mLayoutInflater=inflater;
            initToolBar();
            initUserInfoArea();
            initPullView();
            // 刷新
            refreshPull();
            registerReceiver();
        } else {
            // 复用已有视图，先从原父容器中移除
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
        }

        return mView;
    }

    /**
     * 第三执行
     **/
    @Override
    public void onResume() {
        super.onResume();
        // Page start is reported only when LifeCycleManager.checkLifeCycle accepts this class and
        // event.
        if (LifeCycleManager.checkLifeCycle(this.getClass().getName(), "onResume")) {
            MobclickAgent.onPageStart(mPageName);
        }

        // The user info is refreshed on every resume, including the first.
        resumeHandler.sendEmptyMessage(0);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Same gate as onResume. Pausing both banners stops their display-time tracking while the
        // page is hidden.
        if (LifeCycleManager.checkLifeCycle(this.getClass().getName(), "onPause")) {
            MobclickAgent.onPageEnd(mPageName);
            // 模板-Ad停留计算pause
            if (adBannerView != null) {
                adBannerView.onPause();
            }
            // 模板-Ad停留计算pause
            if (seckillBannerView != null) {
                seckillBannerView.onPause();
            }
        }
    }

    @Override
    public void onDestroy() {
        // The flash-sale timer is stopped before the fragment is torn down, and both receivers
        // registered on the activity are released afterwards.
        if (eshopKillTimerHelper != null) {
            eshopKillTimerHelper.stopTimer();
        }
        super.onDestroy();
        unregisterReceiver();
    }

    /**
     * 初始化标题栏
     */
    private void initToolBar(){
        ll_toolbar = (LinearLayout)mView.findViewById(R.id.ll_toolbar);
        iv_logo = (ImageView) mView.findViewById(R.id.iv_logo);
        iv_scan = (ImageView)mView.findViewById(R.id.iv_scan);
        iv_wifi =(ImageView)mView.findViewById(R.id.iv_wifi);
        iv_search=(ImageView)mView.findViewById(R.id.iv_search);
        iv_config=(ImageView)mView.findViewById(R.id.iv_config);
        // Each of these icons is routed to onClick. iv_scan gets this listener first so that
        // showRight, which runs next, can replace it with a feature-specific one. When no feature
        // is supported, the listener stays; onClick has no case for iv_scan, so a click does
        // nothing.
        iv_wifi.setOnClickListener(this);
        iv_search.setOnClickListener(this);
        iv_config.setOnClickListener(this);
        iv_scan.setOnClickListener(this);
        showRight();
    }

    /**
     * 构造用户信息view
     */
    private void initUserInfoArea() {
        // Inflated with no parent because the list adapter places it.
        innerView = mLayoutInflater.inflate(R.layout.fragment_home_content, null, false);
        iv_user_icon=(ImageView)innerView.findViewById(R.id.iv_user_icon);
        tv_username=(TextView)innerView.findViewById(R.id.tv_username);
        tv_credit=(TextView)innerView.findViewById(R.id.tv_credit);
        tv_account=(TextView)innerView.findViewById(R.id.tv_account);
        //添加模板
        adContainer = (RelativeLayout) innerView.findViewById(R.id.rl_home_header);
        seckillContainer= (RelativeLayout) innerView.findViewById(R.id.rl_home_seckill);
        ll_userinfo_area = (LinearLayout) innerView.findViewById(R.id.ll_userinfo_area);
        use_the_card=(LinearLayout)innerView.findViewById(R.id.use_the_card);

        dynamic_linear = (LinearLayout)innerView.findViewById(R.id.dynamic_linear);
        //秒杀
        seckill_linear = (LinearLayout) innerView.findViewById(R.id.seckill_linear);
        secKill_image = (ImageView) innerView.findViewById(R.id.secKill_image);
        rl_login=(LinearLayout)innerView.findViewById(R.id.rl_login);
        rl_icon=(RelativeLayout)innerView.findViewById(R.id.rl_icon);
        no_login_rl=(RelativeLayout)innerView.findViewById(R.id.no_login_rl);
        login_ll=(LinearLayout)innerView.findViewById(R.id.login_ll);

        myLinearLayoutForListView=(MyLinearLayoutForListView)innerView.findViewById(R.id.gv_home_bottom);
        icon_area_ll=(LinearLayout)innerView.findViewById(R.id.icon_area_ll);
        // icon_area_ll and rl_icon share one branch in onClick.
        icon_area_ll.setOnClickListener(this);


        use_the_card.setOnClickListener(this);
        dynamic_linear.setOnClickListener(this);
        rl_icon.setOnClickListener(this);
        rl_login.setOnClickListener(this);
    }

    /**
     * pull View
     */
    private void initPullView() {
        dataListView = (ListView) mView.findViewById(R.id.data_list);
        // The adapter receives innerView and shows it as the list's content.
        dataListView.setAdapter(new HomeAdapter(mActivity, innerView));
        // 模板加载
        adBannerView = (AdBannerScroller) adContainer.findViewById(R.id.adBannerView);
        seckillBannerView=(AdBannerScroller) seckillContainer.findViewById(R.id.adBannerView);
        // Refreshing
        swipeRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.swipe_container);
        // Pull-to-refresh reruns the full refresh; every callback in requestList clears the
        // spinner again.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshPull();
            }
        });

        dataListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Only the top offset of the first child view is measured, whatever item it is.
                // When it is within 20 px of the list top, the toolbar loses its background and
                // every toolbar icon switches to its white version.
                View v=view.getChildAt(0);
                if(v!=null){
                int scrollY=Math.abs(v.getTop());
                if(scrollY<=20){
                    // The second call, with 0, removes any background, so the toolbar ends up with
                    // none.
                    ll_toolbar.setBackgroundResource(R.color.transparent);
                    ll_toolbar.setBackgroundResource(0);
                    iv_logo.setImageResource(R.mipmap.ic_logo_white);
                    iv_scan.setImageResource(R.mipmap.ic_scan_white);
                    iv_wifi.setImageResource(R.mipmap.ic_wifi_white);
                    iv_search.setImageResource(R.mipmap.ic_search_white);
                    iv_config.setImageResource(R.mipmap.ic_config_white);
                }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_wifi:

                // The Wi-Fi icon opens WifiFragment inside a host activity, with the clicked view
                // passed along.
                ActivityStartHelper.goActivityWhickNestSomefragment(mActivity, WifiFragment.class, v);

                break;
            case R.id.iv_config:
                ActivityStartHelper.startActivity(mActivity, ConfigActivity.class);
                break;
            case R.id.iv_search:
                search();
                break;
            // Login opens the login screen directly, without the network check that isLogin adds.
            case R.id.rl_login:
                ActivityStartHelper.startActivity(mActivity, Login.class);
                break;
            case R.id.rl_icon:
            case R.id.icon_area_ll:
                ActivityStartHelper.goActivityWhickNestSomefragment(mActivity, TabMineFragment.class, v);
            break;
            case R.id.dynamic_linear:
                // While LoginHelper reports the first circle visit, the agreement page opens in
                // the browser with JS parameters set first; after that, the Shouye activity opens
                // directly.
                if (mLoginHelper.isFirstWeibo()) {
                    String urlAgreement = new TemplatePagesHelper(mActivity).getLocalpathOrUrl_Static();
                    new BrowserJSHelper(mActivity).setNormalPageParamter("jsParams", "serviceQuanzi", 5);
                    ActivityStartHelper.goActivityWhickBrowsergreementfragment(mActivity, null, urlAgreement, true, false);
                } else {
                    ActivityStartHelper.startActivity(mActivity, Shouye.class);
                }
                break;

            case R.id.use_the_card:
                // isLogin fails both when the user is not logged in (it opens Login) and when
                // there is no network (it shows a toast). Past that, a bound VIP card opens the
                // member card page; otherwise the VIP binding page opens in the browser.
                if (isLogin()) {
                    if(mLoginHelper.isVipCardBound(false)){
                        ActivityStartHelper.goActivityWhickNestSomefragment(mActivity, MyMemberCardFragment.class, v);

                    }else{
                        String url = new TemplatePagesHelper(mActivity).getLocalpathOrUrl_Setuser_Vip();

                        ActivityStartHelper.goActivityWhickNestBrowserfragment(
                                mActivity,
                                mActivity.getString(R.string.fragment_vip_title_str),
                                url
                                , true, true, v);
                    }
                }
                break;
        }

    }

    // 渲染模板内容
    private void requestList() {
        // Only the network is used, never the cache. Each callback clears the refresh spinner, and
        // only an HTTP success is parsed, with isFromCache false. A cache success just clears the
        // spinner.
        mAdapterSeckill = null;
        HttpGetCacheHelper httpGetCacheHelper = new HttpGetCacheHelper(mActivity);
        httpGetCacheHelper.loadFromHttpOnly("https://m.mall.example/jingfeng/api/v1/home", new HttpGetCacheCallback<String>() {

            @Override
            public void onHttpSuccess(ResponseInfo responseInfo) {
                swipeRefreshLayout.setRefreshing(false);
                String mJSON = responseInfo.result.toString();
                formatJSON(mJSON, false);
            }

            @Override
            public void onHttpFailure(HttpException error, String msg) {
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onCacheSuccess(String responseInfo) {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    private void formatJSON(String mJSON, boolean isFromCache) {
        // Only JsonSyntaxException is caught here; any other exception thrown while applying the
        // response leaves this method.
        try {
            Gson gson = new Gson();
            // The body is parsed only when ErrorCodeHelper accepts it.
            Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(mActivity, mJSON);
            if (isSuccess) {
                homeInfo = gson.fromJson(mJSON, new TypeToken<HomeInfo>() {
                }.getType());
                if(homeInfo!=null){
                    // Heights are computed before the grids and flash-sale block are filled, so
                    // they reflect visibilities at this moment. The banner callbacks rerun
                    // calculateHeight later.
                    calculateHeight();
                    // apiHostInfo must be set before showIconGrid and showSecKill, which build
                    // URLs from it.
                    apiHostInfo = new APIHostInfo(homeInfo.getSchema(), homeInfo.getHost(), homeInfo.getContextPath());
                    if (homeInfo.getIconObjects() != null) {
                        showIconGrid(homeInfo.getIconObjects());
                    }

                    if (!isFromCache) {
                        // A complete flash-sale object takes over the slot; otherwise the
                        // flash-sale banner is loaded in its place. The bottom list and the
                        // flash-sale slot are touched only for network data, not for cached data.
                        if (homeInfo.getSecKill()!=null&&homeInfo.getSecKill().getSecKill() != null){
                            EshopSecKill eshopSecKill = homeInfo.getSecKill().getSecKill();
                            showSecKill(eshopSecKill);
                        }else {
                            loadScAdd();
                        }
                        if(homeInfo.getBottomIconObjects()!=null){
                            showBoottomGrid(homeInfo.getBottomIconObjects());
                        }
                    }
                }
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    /**计算用户信息区域高度**/
    private void calculateHeight() {
        // Size 0 with UNSPECIFIED lets each view report its natural height before it is placed.
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);

        adContainer.measure(w, h);
        seckillBannerView.measure(w, h);
        int heightAd=0;
        // Hidden parts add no height. adContainer is still measured while GONE, but its height is
        // only counted when it is shown.
        if(adContainer.getVisibility()!=View.GONE) {
            heightAd = adContainer.getMeasuredHeight();
        }

        int seckillHeight=0;
        seckill_linear.measure(w,h);
        if(seckill_linear.getVisibility()!=View.GONE) {
            seckillHeight=seckill_linear.getMeasuredHeight();
        }else if(seckillContainer.getVisibility()!=View.GONE){
            // When seckill_linear is GONE, the banner's measured height is used while its
            // container is shown.
            seckillHeight=seckillBannerView.getMeasuredHeight();
        }


        int iconHeight=0;
        if(homeInfo!=null&&homeInfo.getIconObjects()!=null&&homeInfo.getIconObjects().size()>0){
            // One icon row is a sixth of the screen width minus 5 dp. For example, 1080 px at 3 px
            // per dp gives (1080 − 15) / 6 = 177 px.
            iconHeight=(screenWidth- UnitUtil.dip2px(mActivity,5))/6;
        }

        int bootomHeight=0;
        if(homeInfo!=null&&homeInfo.getBottomIconObjects()!=null&&homeInfo.getBottomIconObjects().size()>0){
            // The bottom list height is half of the width minus 10 dp, plus 1 dp. With 1080 px at
            // 3 px per dp: (1080 − 30) / 2 + 3 = 528 px.
            bootomHeight=(screenWidth-UnitUtil.dip2px(mActivity,10))/2+(UnitUtil.dip2px(mActivity,1));
        }

        int statusBarHeight=new ScreenUtils(mActivity).getStatusbarHeight(mActivity);
        // The user-info panel gets whatever screen height the other parts leave. For example, on a
        // 1920 px screen with a 72 px status bar, a 400 px ad, a 168 px action bar, no flash-sale
        // part, a 177 px icon row, 528 px of bottom list and 54 px of fixed margins, the result is
        // 521 px.
        int llHegiht=(int)new ScreenUtils(mActivity).getScreenHeight()
                -statusBarHeight
                -heightAd
                -mActivity.getResources().getDimensionPixelOffset(R.dimen.actionBarSize)
                -seckillHeight
                -iconHeight
                -bootomHeight
                -(UnitUtil.dip2px(mActivity,5)*3)
                -UnitUtil.dip2px(mActivity,3);

        // The panel never drops below 130 dp. With the example above, 130 dp is 390 px, so the
        // computed 521 px is kept.
        if(llHegiht>UnitUtil.dip2px(mActivity,130)){
        LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, llHegiht);
        ll_userinfo_area.setLayoutParams(layoutParams);
        }else{
            LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UnitUtil.dip2px(mActivity,130));
            ll_userinfo_area.setLayoutParams(layoutParams);
        }
    }

    private void showIconGrid(List<HomeIconObject> iconObjects) {

        try{
            // The grid has one row: its column count equals the item count and each column is a
            // sixth of the width minus 10 dp. For 1050 px, columns are 175 px, so 8 icons make a
            // grid 1400 px wide and 175 px tall. More than six icons therefore run past the screen
            // width. Any failure is caught and logged.
            GridView gv_home_item_inner=(GridView)innerView.findViewById(R.id.gv_home_item_inner);
            HomeGridAdapter homeGriddapter = new HomeGridAdapter(mActivity, iconObjects, apiHostInfo);
            gv_home_item_inner.setAdapter(homeGriddapter);
            int numColums = homeGriddapter.getCount();
            int width = (int) (new ScreenUtils(mActivity).getScreenWidth())-UnitUtil.dip2px(mActivity,10);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (numColums * (width/6.0)),(int)(width/6.0));
            gv_home_item_inner.setLayoutParams(params);
            gv_home_item_inner.setColumnWidth(width/6);
            gv_home_item_inner.setStretchMode(GridView.NO_STRETCH);
            gv_home_item_inner.setNumColumns(numColums);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private void showBoottomGrid(List<HomeIconObject> bottomIconObjects) {
        try{
            // Child views are removed before each new adapter is set; this runs on every
            // successful network response that carries bottom items.
            myLinearLayoutForListView.removeAllViews();
            HomeBottomLinearAdapter homeBottomLinearAdapter=new HomeBottomLinearAdapter(mActivity,bottomIconObjects,apiHostInfo);
            myLinearLayoutForListView.setAdapter(homeBottomLinearAdapter);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private void showSecKill(final EshopSecKill eshopSecKill) {
        try{
            // Shown only when start and end times are both non-zero and at least one SKU exists.
            // Otherwise the block is hidden and the flash-sale banner is loaded instead.
            if (eshopSecKill != null && eshopSecKill.getStartTime() != 0L
                    && eshopSecKill.getEndTime() != 0L
                    && eshopSecKill.getGoodsSkus() != null
                    && eshopSecKill.getGoodsSkus().size() > 0) {
                seckill_linear.setVisibility(View.VISIBLE);
                seckillContainer.setVisibility(View.GONE);
                // 秒杀渲染
                int heightImage= (int)((screenWidth-UnitUtil.dip2px(mActivity,10))/(4.0f));
                FrameLayout.LayoutParams lpImage = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, heightImage);
                secKill_image.setLayoutParams(lpImage);
                if (eshopSecKill.getSubjectIcon() != null) {
                    String imageUrl = JSONTools.formatURL(eshopSecKill.getSubjectIcon(), apiHostInfo.getSchema(), apiHostInfo.getHost(), apiHostInfo.getContextPath(), 0);
                    BitmapShowHelper.showInListView(mActivity, secKill_image, imageUrl);
                }
                // Any running countdown is stopped first. The restart is delayed by one second and
                // is skipped if the timer has already been started again in the meantime.
                eshopKillTimerHelper.stopTimer();
                // This handler is created on the calling thread's looper, the main one when called
                // from the HTTP callback, and it handles only what 1.
                new Handler() {
                    @Override
                    public void dispatchMessage(Message msg) {
                        super.dispatchMessage(msg);
                        if(msg.what==1&&!eshopKillTimerHelper.isStart()){
                            eshopKillTimerHelper.startTimer(eshopSecKill,seckill_linear, null);
                        }
                    };
                }.sendEmptyMessageDelayed(1, 1000);// 延迟1秒启动秒杀计时


            // This listener is attached only in the complete-flash-sale branch. The final
            // eshopSecKill is captured, so the goods list opens with the name and id of the flash
            // sale shown at that time.
            seckill_linear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", eshopSecKill.getName());
                    bundle.putInt("id", eshopSecKill.getId());

                    ActivityStartHelper.goActivityWhickNestSomefragment(mActivity, SeckillGoodsListFragment.class, v,"bundle",bundle);
                }
            });
            } else {
                seckill_linear.setVisibility(View.GONE);
                loadScAdd();//显示轮播
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * 刷新列表
     */
    private void refreshPull() {
        // 列表
        requestList();
        // The ad banner and the mall data are reloaded on every refresh, alongside the home
        // request.
        loadAd(); // 模板加载AD
        MallHelper.requestMall(mActivity);
        // The timer is stopped and the block hidden until formatJSON, after the new response
        // arrives, decides whether to show it again.
        if (eshopKillTimerHelper != null) {
            eshopKillTimerHelper.stopTimer();
        }
        seckill_linear.setVisibility(View.GONE);
    }

    private void showRight() {
        try {
            // Uses the mall stored at the time this is called; it runs only from initToolBar, so
            // later mall changes do not rewire iv_scan here.
            MallInfo mallInfo = MallHelper.getMall(mActivity);
            if (mallInfo != null) {
                MallProperties mallProperties = mallInfo.getMallProperties();
                if (mallProperties != null) {
                    final boolean isSupportScan = mallProperties.isSupportScan();
                    final boolean isSupportListen = mallProperties.isSupportListen();
                    final boolean isSupportShake = mallProperties.isSupportShake();
                    // 根据配置，显示three-dot
                    int supportCount = 0;
                    if (isSupportScan) {
                        supportCount++;
                    }
                    if (isSupportListen) {
                        supportCount++;
                    }
                    if (isSupportShake) {
                        supportCount++;
                    }

                    if(supportCount>0){
                        // With exactly one feature, iv_scan opens it directly. The scan icon is
                        // kept for scan, and the icon is swapped for listen or shake. With two or
                        // three features, iv_scan opens the popup menu instead.
                        if (supportCount == 1) {
                            // 直接暴露icon
                            if (isSupportScan) {
                                // open scan
                                iv_scan.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        openScancode();
                                    }
                                });
                            } else if (isSupportListen) {
                                iv_scan.setImageResource(R.mipmap.ic_title_listen);
                                // open listen
                                iv_scan.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        openListen();
                                    }
                                });
                            } else if (isSupportShake) {
                                iv_scan.setImageResource(R.mipmap.ic_title_shake);
                                // open shake
                                iv_scan.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        openShake();
                                    }
                                });
                            }
                        } else {
                            // show three-dot, more功能

                            iv_scan.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    moreMenu(isSupportScan, isSupportListen,isSupportShake);
                                }
                            });
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void moreMenu(boolean isSupportScan,
                          boolean isSupportListen, boolean isSupportShake) {
        // Labels and icons are added in the same fixed order, scan, listen, shake, so each list
        // position matches across both lists.
        final List<String> MenuArr = new ArrayList<String>();
        List<Integer> MenuIconArr = new ArrayList<Integer>();

        final String menuNameScan = getString(R.string.home_menu_scan);
        final String menuNameListen = getString(R.string.home_menu_listen);
        final String menuNameShake = getString(R.string.home_menu_shake);

        if (isSupportScan) {
            MenuArr.add(menuNameScan);
            MenuIconArr.add(R.drawable.ic_menu_scan);
        }
        if (isSupportListen) {
            MenuArr.add(menuNameListen);
            MenuIconArr.add(R.drawable.ic_menu_listen);
        }
        if (isSupportShake) {
            MenuArr.add(menuNameShake);
            MenuIconArr.add(R.drawable.ic_menu_shake);
        }

        // Copies are handed to the popup, while MenuArr stays available for mapping a clicked
        // position back to a feature.
        List<String> mListItems = new ArrayList<String>();
        for (int i = 0; i < MenuArr.size(); i++) {
            mListItems.add(MenuArr.get(i));
        }

        List<Integer> mListIconItems = new ArrayList<Integer>();
        for (int i = 0; i < MenuIconArr.size(); i++) {
            mListIconItems.add(MenuIconArr.get(i));
        }
        // show pop

        showPopupWindow(mListItems, mListIconItems, -1, iv_scan, new MyPopupWindowCallback() {
            @Override
            public void onClick(int position) {
                // The clicked position is resolved by comparing labels. With listen and shake
                // enabled, position 0 opens listen and position 1 opens shake.
                if ((MenuArr.get(position)).equals(menuNameScan)) {
                    openScancode();
                } else if ((MenuArr.get(position)).equals(menuNameListen)) {
                    openListen();
                } else if ((MenuArr.get(position)).equals(menuNameShake)) {
                    openShake();
                }
            }

            @Override
            public void onDismiss() {
            }

            @Override
            public void onShow() {
            }
        });
    }

    /**
     * 二维码
     */
    public void openScancode() {
        // Scanning requires login and network through isLogin; the analytics event is sent only
        // when scanning starts.
        if(isLogin()){
            ActivityStartHelper.startActivity(mActivity, ScanCodeActivity.class);
            MobclickAgent.onEvent(mActivity, "android_scancode");
        }
    }

    /**
     * 听一听
     */
    public void openListen() {
        // Listening opens with no login check.
        ActivityStartHelper.goActivityWhickNestSomefragment(mActivity, TingYiTingFragment.class, null);
        MobclickAgent.onEvent(mActivity, "android_listen");
    }

    /**
     * 摇一摇
     */
    public void openShake() {

        // Uses a new local LoginHelper rather than the field. Shaking opens, and its event is
        // logged, only when the login check passes.
        LoginHelper mLoginHelper = new LoginHelper(mActivity);
        if (mLoginHelper.checkLoginAndShowdialogifnotlogin(false)) {
            ActivityStartHelper.goActivityWhickNestSomefragment(mActivity, YaoYiYaoFragment.class, null);
            MobclickAgent.onEvent(mActivity, "android_shake");
        }
    }

    /*
     * 显示popUPWindow
     */
    private void showPopupWindow(List<String> mListItems,
                                 List<Integer> mListIconItems, int selectTab, View parentView,
                                 MyPopupWindowCallback callback) {
        // The popup is three tenths of the screen width, e.g. 324 px on a 1080 px screen. It uses
        // the normal and selected text colours and is anchored below parentView.
        pop = new MyPopupWindowStyle3(mActivity, mListItems, mListIconItems, callback, (int) (new ScreenUtils(mActivity).getScreenWidth()) * 3 / 10,
                selectTab, this.getResources().getColor(R.color.textColorPopupNormal), this.getResources().getColor(R.color.textColorPopupSelected));

        pop.showAsDropDown(parentView);
    }

    /**
     * 消息
     */
    public void message() {
        // The message screen opens only when the user is logged in; the analytics event is sent
        // either way.
        if (mLoginHelper.redirectLoginPageIfNotLogin()) {
            NormalActivityOpener.startNormalActivity(mActivity, MyMessage.class);
        }
        MobclickAgent.onEvent(mActivity, "android_home_msg");
    }

    /**
     * 搜索
     */
    public void search() {
        ActivityStartHelper.goActivitySearch(mActivity, 0, null);
    }

    /**
     * 模板渲染Ad
     */
    private void loadAd() {
        // adShow reveals the container. adEnd hides the container if the banner ended up GONE,
        // then recomputes the user-info height, since the ad's height is part of that sum.
        if (adBannerView != null) {
            new AdHelper(mActivity, adBannerView).loadHomeAd(true, new AdHelper.AdCallback() {
                @Override
                public void adStart() {
                }
                @Override
                public void adEnd() {
                    if (adBannerView != null) {
                        if (adBannerView.getVisibility() == View.GONE) {
                            adContainer.setVisibility(View.GONE);
                        }
                    }
                    calculateHeight();
                }

                @Override
                public void adShow() {
                    adContainer.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * 加载秒杀轮播图
     */

    private void loadScAdd() {
        // Same pattern as loadAd for the flash-sale banner: its container is hidden when the
        // banner ends up GONE, then the heights are recomputed.
        if (seckillContainer != null) {
            new AdHelper(mActivity, seckillBannerView).loadSkillAd(true, new AdHelper.AdCallback() {
                @Override
                public void adStart() {
                }
                @Override
                public void adEnd() {
                    if (seckillBannerView != null) {
                        if (seckillBannerView.getVisibility() == View.GONE) {
                            seckillContainer.setVisibility(View.GONE);
                        }
                    }
                    calculateHeight();
                }

                @Override
                public void adShow() {
                    seckillContainer.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * 从http或http缓存中取得商店列表数据赋值
     */
    private void getMallListAndSetDefaultMall(final double lat, final double lng) {
        // The network is tried first. On failure, the mall list stored by MallHelper is used if
        // there is one. On a cache success, the cached JSON is parsed the same way as a network
        // result.
        HttpGetCacheHelper httpGetCacheHelper = new HttpGetCacheHelper(mActivity);
        httpGetCacheHelper.loadFromHttpFirst("https://m.mall.example/jingfeng/api/v1/mall/list", new HttpGetCacheCallback<String>() {

            @Override
            public void onHttpSuccess(ResponseInfo responseInfo) {
                String mJSON = responseInfo.result.toString();
                // 分析并设置最近的店铺为mall
                pickNearNestMall(lat, lng, mJSON);
            }

            @Override
            public void onHttpFailure(HttpException error, String msg) {
                // 没有连接Internet,或其他异常
                List<MallInfo> mallInfos = MallHelper.getMallList(mActivity);
                if (mallInfos != null) {
                    pickNearNestMall(lat, lng, mallInfos);
                }
            }

            @Override
            public void onCacheSuccess(String responseInfo) {
                // 设置store
                String mJSON = responseInfo;
                // 分析并设置最近的店铺为mall
                pickNearNestMall(lat, lng, mJSON);

            }

        });
    }

    private void pickNearNestMall(double lat, double lng, String mJSON) {
        try {
            Gson gson = new Gson();
            // Parses a result wrapper holding a mall list. The nearest mall is picked first and
            // the list is stored afterwards. A null result or a parse error is caught and logged,
            // so nothing is stored.
            APIResultInfo<List<MallInfo>> apiResult = gson.fromJson(mJSON, new TypeToken<APIResultInfo<List<MallInfo>>>() {
            }.getType());
            List<MallInfo> mallInfoList = apiResult.getItems();
            if (mallInfoList != null) {

                pickNearNestMall(lat, lng, mallInfoList);
                // 保存mallInfo
                MallHelper.setMallList(mActivity, mallInfoList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void pickNearNestMall(double lat, double lng, List<MallInfo> mallInfos) {
        try {
            MallInfo nearStore = null;
            // A latitude or longitude of exactly 0.0 counts as no location, as does a device whose
            // Build.BRAND is "generic"; in those cases no distance is computed.
            if (lat != 0.0 && lng != 0.0 && !"generic".equalsIgnoreCase(Build.BRAND)) {
                // 取距离最近的店铺
                double nearDistance = Double.MAX_VALUE;
                for (MallInfo mallInfo : mallInfos) {
                    if (mallInfo != null) {
                        try {
                            // pointY is used as latitude and pointX as longitude. The strict
                            // comparison keeps the earlier mall when two are equally near. Errors
                            // are caught per mall, so one bad entry does not stop the scan.
                            double distance = DistanceUtil.getDistance(new LatLng(lat, lng), new LatLng(
                                    mallInfo.getPointY(), mallInfo.getPointX()));
                            if (distance < nearDistance) {
                                nearDistance = distance;
                                nearStore = mallInfo;
                            }
                            Log.d("home", "lat:" + lat + ",lng:" + lng + ",Y:" + mallInfo.getPointY() + ",X:" + mallInfo.getPointX() + ",distance:" + distance + ",branchStore:" + mallInfo.getName());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                // Without a usable location, the stored mall is kept. If none is stored, the first
                // entry with a non-null name is chosen.
                MallInfo mall = MallHelper.getMall(mActivity);
                if (mall == null) {
                    // 没有设置，默认取第一个有名称的店铺
                    for (MallInfo mallInfo : mallInfos) {
                        if (mallInfo != null && mallInfo.getName()!=null) {
                            nearStore = mallInfo;
                            break;
                        }
                    }
                } else {
                    // 有值直接赋初值
                    nearStore = mall;
                }
            }
            // store选中
            if (nearStore != null) {
                // Both the library-level mall id and the full mall object are stored for the
                // chosen mall. When nothing is chosen, nothing is stored.
                Log.d("home", "set store:" + nearStore.getName());
                // 保存Mall
                LibraryMallHelper.setMallId(mActivity, nearStore.getId());
                MallHelper.setMall(mActivity, nearStore);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void registerReceiver() {
        // 注册第一个广播 LocationReceiver
        receiver2 = new LocationReceiver();
        IntentFilter filter2 = new IntentFilter();
        filter2.addAction(BROADCAST_ACTION_NAME);
        mActivity.registerReceiver(receiver2, filter2);

        // 注册第二个广播
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction(BROADCAST_MEMBER_REFRESH);
        intentFilter.addAction(BROADCAST_MEMBER_LOGOUT);
        mActivity.registerReceiver(mBroadcastReceiver, intentFilter);
    }

    private void unregisterReceiver() {
        // 注销广播
        mActivity.unregisterReceiver(receiver2);
        mActivity.unregisterReceiver(mBroadcastReceiver);


    }

    /**
     * Registered for BROADCAST_ACTION_NAME; its onReceive takes no action.
     */
    public class LocationReceiver extends BroadcastReceiver {
        private static final String TAG = "LocationReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // REFRESH uses the user info LoginHelper already holds, with no server request. LOGOUT
            // only resets the header fields and visibility.
            String action = intent.getAction();
            if (action.equals(BROADCAST_MEMBER_REFRESH)) {
                userInfo=mLoginHelper.getUserInfo();
                viewShowLogined();
                fillLoginInfoToView();
            } else if(action.equals(BROADCAST_MEMBER_LOGOUT)){
                viewShowNotLogin();
            }
        }
    };

    public boolean isLogin() {
        boolean isLogin = false;
        // Returns true only when the user is logged in and a network is available. A logged-out
        // user is sent to Login; a logged-in user with no network gets a toast. Both cases return
        // false.
        if (mLoginHelper.isLogin()) {
            isLogin = CommonUtil.isNetworkAvailable(mActivity);
            if (!isLogin) {
                ToastHelper.showToastShort(mActivity, mActivity.getString(R.string.network_not_connect));
            }
        } else {
            ActivityStartHelper.startActivity(mActivity, Login.class);
        }
        return isLogin;
    }

    /********请求用户信息*********/
    private void requestUserInfo()  {
        try{
            // 判断是否已登录
            if (mLoginHelper.getUserID() > 0) {
                userInfo = mLoginHelper.getUserInfo();
                requestHttpUserInfo(mLoginHelper.getUserID());
            } else {
                // 显示未登录
                viewShowNotLogin();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void viewShowLogined() {
        no_login_rl.setVisibility(View.GONE);
        login_ll.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the login prompt in place of the user panel and resets the three text fields to "-".
     */
    private void viewShowNotLogin() {
        // 把相关值设置为-
        no_login_rl.setVisibility(View.VISIBLE);
        login_ll.setVisibility(View.GONE);
        tv_username.setText("-");
        tv_credit.setText("-");
        tv_account.setText("-");
    }

    private void fillLoginInfoToView() {
        if (userInfo != null) {
            name = userInfo.getName();
            try {
                // The encoded nickname is URL-decoded as UTF-8, e.g. "Li%20Lei" becomes "Li Lei".
                // Any exception, including a missing encoded value, falls back to the plain
                // nickname.
                nickname = URLDecoder.decode(userInfo.getNicknameEncoded().replaceAll("\\+", "%20"),
                        "UTF-8");
            } catch (Exception e) {
                nickname = userInfo.getNickname();
                e.printStackTrace();
            }
            // The decoded nickname is preferred; the account name is used when it is null.
            if (nickname != null) {
                tv_username.setText(nickname);
            } else {
                tv_username.setText(name);
            }
            // Credit and wallet balance are shown only when a VIP card is bound; otherwise both
            // show a dash.
            if (mLoginHelper.isVipCardBound(false)) {// 会员
                String credit = userInfo.getCredit(); // 会员积分
                tv_credit.setText("积分 " + credit);
                String amount = userInfo.getEwalletBalance();
                if (amount != null) {
                    tv_account.setText("钱包 " + amount);
                } else {
                    tv_account.setText("钱包-");
                }
            } else {// 非会员
                tv_credit.setText("积分"+" -");
                tv_account.setText("钱包"+" -");
            }
        }
        setTouxiang();

    }

    private void setTouxiang() {
        try {
            // A null or empty avatar URL shows the default image. On the first load the stored
            // bitmap from LoginHelper is preferred, and the URL is fetched only if there is none.
            // Later calls reload only when the URL changes.
            if (!(userInfo.getHeadImg() == null || userInfo.getHeadImg().equals(""))) {
                src = userInfo.getHeadImg();
                if (oldTouUrl == null) {
                    Bitmap photo = mLoginHelper.getTouxiang();
                    if (photo != null) {
                        iv_user_icon.setImageBitmap(photo);

                    } else {
                        BitmapShowHelper.showNoFailicon(mActivity, iv_user_icon, src);
                    }
                    oldTouUrl = src;
                } else if (!(oldTouUrl.equals(src))) {
                    BitmapShowHelper.showNoFailicon(mActivity, iv_user_icon, src);
                    oldTouUrl = src;
                }
            } else {
                iv_user_icon.setImageResource(R.drawable.img_origin);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //请求服务器用户信息
    public void requestHttpUserInfo(final int userid) {
        // Ids of zero or below send no request.
        if (userid > 0) {
            mApiGetHelper.getUserInfo(userid, new ApiGetCallback() {

                @Override
                public void onSuccess(String result) {
                    // The response is parsed only when ErrorCodeHelper accepts it. The server's
                    // user info replaces the stored copy, except for the id.
                    Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(mActivity, result, true);
                    if (isSuccess) {
                        try {
                            Gson gson = new Gson();
                            APIResultInfo<UserInfoSimple> apiInfo = gson.fromJson(result,
                                    new TypeToken<APIResultInfo<UserInfoSimple>>() {
                                    }.getType());
                            userInfo = apiInfo.getItem();
                            mLoginHelper.saveAllUserInfoNoId(userInfo);
                            // 用户信息填充到预览
                            if (userInfo.isBindCrmVipcard()) {
                                viewShowLogined();
                                fillLoginInfoToView();
                            } else {
                                viewShowNotLogin();
                                mLoginHelper.saveUserID(0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    // A failed request only logs the error; the header keeps its current content.
                    error.printStackTrace();
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshes only when the last onStop found the app not in the foreground. For example,
        // pressing Home and coming back refreshes, while returning from another screen of the app
        // does not.
        if (!isCurrentRunningForeground) {
            refreshPull();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Checked when the fragment stops: if another screen of this app took over, the app's
        // process is still in the foreground.
        isCurrentRunningForeground = isRunningForeground();
    }

    // 程序是否在前台运行
    public boolean isRunningForeground() {
        ActivityManager activityManager = (ActivityManager) mActivity
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Returns true when any running process marked IMPORTANCE_FOREGROUND has this
        // application's process name, and false otherwise.
        List<ActivityManager.RunningAppProcessInfo> appProcessInfos = activityManager
                .getRunningAppProcesses();
        // 枚举进程
        for (ActivityManager.RunningAppProcessInfo appProcessInfo : appProcessInfos) {
            if (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                if (appProcessInfo.processName.equals(mActivity
                        .getApplicationInfo().processName)) {
                    return true;
                }
            }
        }
        return false;
    }
}
