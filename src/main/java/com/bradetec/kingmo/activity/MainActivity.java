/*
 * Runs the home screen: a toolbar over a swipe-to-refresh list whose content is one inflated
 * header view holding the user-info area, an ad banner, a seckill countdown or a second banner, a
 * row of icons and a list of bottom icons. A refresh requests the home JSON, both ad slots and
 * mall info, then parses the JSON with Gson into HomeInfo and fills each section. After each
 * section changes, calculateHeight resizes the user-info area to fill the screen height that is
 * left. Login state is shown from locally stored user info and re-requested from the API each time
 * resumeHandler gets message 0, which onResume and showAd send. Broadcast receivers registered in
 * onCreate and unregistered in onDestroy update the member view, the hint dialog flag and the
 * toolbar's right-hand button.
 */
package com.bradetec.kingmo.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.KeyEvent;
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

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.activity.old.Login;
import com.bradetec.kingmo.activity.old.ScanCodeActivity;
import com.bradetec.kingmo.activity.old.ui.MyMessage;
import com.bradetec.kingmo.adapter.HomeAdapter;
import com.bradetec.kingmo.adapter.HomeBottomLinearAdapter;
import com.bradetec.kingmo.adapter.HomeGridAdapter;
import com.bradetec.kingmo.bean.APIHostInfo;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.CustomActionParam;
import com.bradetec.kingmo.bean.EshopSecKill;
import com.bradetec.kingmo.bean.FloatIconObject;
import com.bradetec.kingmo.bean.HomeIconObject;
import com.bradetec.kingmo.bean.HomeInfo;
import com.bradetec.kingmo.bean.ListItemActivity;
import com.bradetec.kingmo.bean.MallInfo;
import com.bradetec.kingmo.bean.MallProperties;
import com.bradetec.kingmo.bean.NewsCount;
import com.bradetec.kingmo.bean.UserInfoSimple;
import com.bradetec.kingmo.callback.HandleUmengCustomCallback;
import com.bradetec.kingmo.fragment.MyMemberCardFragment;
import com.bradetec.kingmo.fragment.TabMineFragment;
import com.bradetec.kingmo.fragment.TingYiTingFragment;
import com.bradetec.kingmo.fragment.WifiFragment;
import com.bradetec.kingmo.fragment.eshop.SeckillGoodsListFragment;
import com.bradetec.kingmo.fragment.yaoyiyao.YaoYiYaoFragment;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.kingmo.helper.AdHelper;
import com.bradetec.kingmo.helper.AppOnlineHelper;
import com.bradetec.kingmo.helper.BrowserJSHelper;
import com.bradetec.kingmo.helper.DataHelper;
import com.bradetec.kingmo.helper.EshopKillTimerHelper;
import com.bradetec.kingmo.helper.JumpFromWebHelper;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.kingmo.helper.MallHelper;
import com.bradetec.kingmo.helper.NormalActivityOpener;
import com.bradetec.kingmo.helper.StatusBarUtil;
import com.bradetec.kingmo.helper.TemplatePagesHelper;
import com.bradetec.kingmo.helper.TemplatesHelper;
import com.bradetec.kingmo.helper.UmengCustomClickHelper;
import com.bradetec.kingmo.helper.api.ApiGetCallback;
import com.bradetec.kingmo.helper.api.ApiGetHelper;
import com.bradetec.kingmo.helper.baidulocation.LocationHelper;
import com.bradetec.kingmo.helper.common.AppManager;
import com.bradetec.weibo.helper.common.BitmapShowHelper;
import com.bradetec.kingmo.helper.common.JSONTools;
import com.bradetec.kingmo.helper.common.ServiceHelper;
import com.bradetec.library.helper.SharedPreferencesHelper;
import com.bradetec.kingmo.helper.common.SweetDialogHelper;
import com.bradetec.kingmo.helper.common.ToastHelper;
import com.bradetec.kingmo.helper.common.UpdateHelper;
import com.bradetec.kingmo.helper.http.ErrorCodeHelper;
import com.bradetec.kingmo.helper.http.HttpGetCacheCallback;
import com.bradetec.kingmo.helper.http.HttpGetCacheHelper;
import com.bradetec.kingmo.manager.BottomManager;
import com.bradetec.kingmo.manager.FragmentManager;
import com.bradetec.kingmo.manager.LifeCycleManager;
import com.bradetec.kingmo.view.AdBannerScroller;
import com.bradetec.kingmo.view.AdDialog;
import com.bradetec.kingmo.view.LinearLayoutListView.MyLinearLayoutForListView;
import com.bradetec.kingmo.view.SuspendButtonLayout;
import com.bradetec.kingmo.view.WelcomeScroller;
import com.bradetec.library.callback.MyPopupWindowCallback;
import com.bradetec.library.utils.CommonUtil;
import com.bradetec.library.utils.ScreenUtils;
import com.bradetec.library.utils.UnitUtil;
import com.bradetec.library.view.MyPopupWindowStyle3;
import com.bradetec.weibo.activity.Shouye;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.Serializable;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 主页面
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Action that ShowADReceiver listens for; receiving it calls showAd, which arms the
     * profile-completion hint and queues a user-info request.
     */
    public static String BROADCAST_ACTION_NAME_AD = "android.intent.action.showad";

    /**
     * Action that ShowHomeRightIconReceiver listens for; on receipt the toolbar's right-hand
     * button is rebuilt from the cached mall properties.
     */
    public static String BROADCAST_ACTION_NAME_SHOWRIGHT = "android.intent.action.TabHomeFragment.ShowHomeRightIconReceiver";
    public static String TAG = "MainActivity";
    private final String mPageName = getClass().getName();
    /**
     * Actions handled by mBroadcastReceiver. Senders must use these exact strings, including the
     * spelling of the logout value.
     */
    public static final String BROADCAST_MEMBER_REFRESH = "member_refresh";
    public static final String BROADCAST_MEMBER_LOGOUT = "member_lagout";
    /**
     * Set to this activity in initData before any helper is built; every helper, callback and
     * dialog here uses it as its Context.
     */
    private Activity mActivity;
    private LoginHelper mLoginHelper;
    private DataHelper mDataHelper;
    private LayoutInflater mLayoutInflater;
    private View mView;
    private RelativeLayout mMainView;
    /**
     * Inflated in initUserInfoArea and handed to HomeAdapter in initPullView. Nearly every header
     * widget is looked up inside it, not in mView, so that lookup order must stay.
     */
    private View innerView;//自定义的布局
    private SwipeRefreshLayout swipeRefreshLayout;// 定义SwipeRefreshLayout
    private ListView dataListView;// 数据ListView
    private LinearLayout dynamic_linear;//动态
    private LinearLayout seckill_linear;//秒杀
    private ImageView secKill_image;//秒杀的图片
    private LinearLayout ll_userinfo_area;//用户信息区域
    private LinearLayout use_the_card;//我的会员卡
    private LinearLayout icon_area_ll;// 头像
    private RelativeLayout adContainer;//广告容器
    private RelativeLayout seckillContainer;//秒杀容器
    /**
     * Both banners are found with the same id, R.id.adBannerView, so each lookup must be scoped to
     * its own container, adContainer or seckillContainer.
     */
    private AdBannerScroller adBannerView;//广告的ScollerView
    private AdBannerScroller seckillBannerView;//秒杀图片的ScollerView
    /**
     * Stopped on every refresh and again before each new countdown is scheduled in showSecKill.
     */
    private EshopKillTimerHelper eshopKillTimerHelper;//计时器的帮助类
    /**
     * Replaced with a new popup each time showPopupWindow runs.
     */
    private MyPopupWindowStyle3 pop;
    private LinearLayout ll_toolbar;
    private ImageView iv_logo;
    private ImageView iv_scan;
    private ImageView iv_wifi;
    private ImageView iv_search;
    private ImageView iv_config;
    /**
     * 已登陆的布局
     */
    private LinearLayout login_ll;
    /**
     * 未登陆的布局
     */
    private RelativeLayout no_login_rl;
    /**
     * Holds the bottom icon rows; showBoottomGrid removes its children before it sets a new
     * adapter.
     */
    private MyLinearLayoutForListView myLinearLayoutForListView; //自定义的ListView
    private TextView member_info_text;//会员等级显示区

    private LinearLayout rl_login;//去登陆
    /**
     * 昵称
     */
    private String nickname;
    /**
     * 姓名
     */
    private String name;
    /**
     * 地址
     */
    private String address;
    /**
     * 秒杀商品列表的适配器
     */
    private BaseAdapter mAdapterSeckill;
    /**
     * 用来请求接口的Helper
     */
    private ApiGetHelper mApiGetHelper;
    /**
     * 首页的模型
     */
    private HomeInfo homeInfo;
    /**
     * Filled from local storage in onCreate, requestUserInfo and the member-refresh broadcast, and
     * replaced by the server copy in requestHttpUserInfo. fillLoginInfoToView and setTouxiang read
     * it.
     */
    private UserInfoSimple userInfo;
    /**
     * 上一次的TouXiangUrl
     */
    private String oldTouUrl;
    /**
     * Built in formatJSON from the schema, host and context path of the latest home response.
     * showIconGrid, showFloatIconObject and showSecKill use it to turn relative icon paths into
     * full URLs. They are only called after it has been assigned.
     */
    private APIHostInfo apiHostInfo;
    /**
     * Head image URL last read from userInfo in setTouxiang.
     */
    private String src;
    /**
     * Floating button configured and shown by showFloatIconObject when the home response carries a
     * float icon.
     */
    private SuspendButtonLayout rl_suspend_button;//上方浮动按钮
    private RelativeLayout rl_icon;//头像和名称区域
    /**
     * 整体view宽度
     */
    private int screenWidth;

    /**
     * Registered in registerReceiver and unregistered in onDestroy, like adReceiver and
     * mBroadcastReceiver.
     */
    private ShowHomeRightIconReceiver receiver;
    //显示广告的receiver
    private ShowADReceiver adReceiver;

    //当前app是否在前台运行
    private boolean isCurrentRunningForeground = true;
    // 是否提示完善会员信息
    private boolean isShowHintUpdate = false;

    /**
     * Setup order matters. initData must build the helpers that everything else uses.
     * initUserInfoArea must run before initPullView, because initPullView hands innerView to the
     * list and looks up banners inside the containers found there. refreshPull needs
     * seckill_linear and swipeRefreshLayout to already be bound.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLayoutInflater = LayoutInflater.from(this);
        // Inflated without a parent view. mView is kept because the toolbar, the list and the
        // refresh layout are looked up through it.
        mView = mLayoutInflater.inflate(R.layout.fragment_home, null);
        setContentView(mView);
        mMainView = (RelativeLayout) mView.findViewById(R.id.main);
        /* 浮动框 */
        rl_suspend_button = (SuspendButtonLayout) mView.findViewById(R.id.rl_suspend_button);

        // Creates mActivity and the helpers that the calls below depend on.
        initData();
        initToolBar();
        // Receivers are registered before the first refresh, so broadcasts sent during loading
        // reach this activity.
        registerReceiver();
        initUserInfoArea();
        initPullView();
        // Starts the first load of home data, ads and mall info without a user swipe. The spinner
        // is not turned on here; requestList's callbacks only turn it off.
        refreshPull();
        // May call showAd, which sends a message to resumeHandler; that field is already set when
        // the activity is constructed.
        initConditions();
        // 已登录时显示本地用户信息
        if (mLoginHelper.getUserID() > 0) {
            userInfo = mLoginHelper.getUserInfo(); // 从本地提取信息
            viewShowLogined();
            fillLoginInfoToView();
        }

    }

    /**
     * Sets isShowHintUpdate so that the next successful user-info response may show the
     * complete-your-profile dialog. It then queues message 0, and resumeHandler answers that by
     * calling requestUserInfo. The flag is cleared after one response checks it.
     */
    private void showAd() {// 请求服务器数据更新自己
        isShowHintUpdate = true;
        resumeHandler.sendEmptyMessage(0);

    }

    /**
     * 初始化一些变量
     */
    private void initData() {
        // Assigned first because every helper created below takes it as its context.
        mActivity = this;
        mLoginHelper = new LoginHelper(mActivity);
        mDataHelper = new DataHelper(mActivity);
        // Used by requestHttpUserInfo for the user-info API call.
        mApiGetHelper = new ApiGetHelper(mActivity);
        // 秒杀帮助类
        eshopKillTimerHelper = new EshopKillTimerHelper(mActivity);
        //宽度
        screenWidth = (int) new ScreenUtils(mActivity).getScreenWidth();
    }

    /**
     * 初始化上面的工具栏
     */
    private void initToolBar() {
        //透明状态栏
        StatusBarUtil.setTransparent(this);

        // Toolbar views live in the main layout, so they are found through mView rather than
        // innerView.
        ll_toolbar = (LinearLayout) mView.findViewById(R.id.ll_toolbar);
        iv_logo = (ImageView) mView.findViewById(R.id.iv_logo);
        iv_scan = (ImageView) mView.findViewById(R.id.iv_scan);
        iv_wifi = (ImageView) mView.findViewById(R.id.iv_wifi);
        iv_search = (ImageView) mView.findViewById(R.id.iv_search);
        iv_config = (ImageView) mView.findViewById(R.id.iv_config);
        //WiFi
        iv_wifi.setOnClickListener(this);
        //搜索
        iv_search.setOnClickListener(this);
        //设置
        iv_config.setOnClickListener(this);
        //扫一扫 听一听 摇一摇
        iv_scan.setOnClickListener(this);
        // Runs after the default listener is set on iv_scan. If cached mall info lists supported
        // features, showRight replaces that listener. Otherwise the tap goes to onClick, which has
        // no case for iv_scan.
        showRight();
    }

    /**
     * 初始化用户信息区域
     */
    private void initUserInfoArea() {

        //初始化UI部分
        innerView = mLayoutInflater.inflate(R.layout.fragment_home_content, null, false);
        // Header widgets are looked up inside innerView, which is the content given to the list.
        member_info_text = (TextView) innerView.findViewById(R.id.member_info_text);
        iv_user_icon = (ImageView) innerView.findViewById(R.id.iv_user_icon);
        tv_username = (TextView) innerView.findViewById(R.id.tv_username);
        tv_credit = (TextView) innerView.findViewById(R.id.tv_credit);
        tv_account = (TextView) innerView.findViewById(R.id.tv_account);
        //广告和秒杀的容器
        adContainer = (RelativeLayout) innerView.findViewById(R.id.rl_home_header);
        seckillContainer = (RelativeLayout) innerView.findViewById(R.id.rl_home_seckill);
        //用户信息区域
        ll_userinfo_area = (LinearLayout) innerView.findViewById(R.id.ll_userinfo_area);
        //我的会员卡
        use_the_card = (LinearLayout) innerView.findViewById(R.id.use_the_card);
        // 跳转动态按钮
        dynamic_linear = (LinearLayout) innerView.findViewById(R.id.dynamic_linear);
        // 秒杀入口
        seckill_linear = (LinearLayout) innerView.findViewById(R.id.seckill_linear);
        // 秒杀是显示的图片
        secKill_image = (ImageView) innerView.findViewById(R.id.secKill_image);
        // 登陆
        rl_login = (LinearLayout) innerView.findViewById(R.id.rl_login);
        // The avatar-and-name area; onClick sends it to the same case as icon_area_ll.
        rl_icon = (RelativeLayout) innerView.findViewById(R.id.rl_icon);
        // 未登陆状态
        no_login_rl = (RelativeLayout) innerView.findViewById(R.id.no_login_rl);
        // 登陆状态
        login_ll = (LinearLayout) innerView.findViewById(R.id.login_ll);
        //自定义的ListView
        myLinearLayoutForListView = (MyLinearLayoutForListView) innerView.findViewById(R.id.gv_home_bottom);
        // Outer avatar area; tapping it opens TabMineFragment, like rl_icon.
        icon_area_ll = (LinearLayout) innerView.findViewById(R.id.icon_area_ll);

        // 登陆的点击事件
        icon_area_ll.setOnClickListener(this);
        // All of these listeners go to onClick, which picks the action by view id.
        use_the_card.setOnClickListener(this);
        dynamic_linear.setOnClickListener(this);
        rl_icon.setOnClickListener(this);
        rl_login.setOnClickListener(this);
    }

    /**
     * 初始化数据ListView
     */
    private void initPullView() {
        // The list's adapter receives innerView, so the whole header scrolls inside the list and
        // can be pulled down to refresh.
        dataListView = (ListView) mView.findViewById(R.id.data_list);
        dataListView.setAdapter(new HomeAdapter(mActivity, innerView));
        //广告的容器
        adBannerView = (AdBannerScroller) adContainer.findViewById(R.id.adBannerView);
        //秒杀的容器
        seckillBannerView = (AdBannerScroller) seckillContainer.findViewById(R.id.adBannerView);
        // 初始化SwipeRefreshLayout
        swipeRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.swipe_container);
        // 刷新的监听
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            // A swipe reruns the full refresh. Only requestList's callbacks turn the spinner off,
            // so that request decides when it stops.
            @Override
            public void onRefresh() {
                refreshPull();
            }
        });

        /**
         *滚动到顶部时恢复透明的工具栏
         **/
        dataListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // getChildAt(0) is the first visible row, whichever position it holds, and its top
                // is negative once scrolled. When that top is within 20 px, the toolbar background
                // is removed and the white icons are restored. For example, a top of -15 gives 15,
                // which is at most 20, so the look is reset. A top of -200 changes nothing. Only
                // the near-top case is handled in this listener.
                View v = view.getChildAt(0);
                if (v != null) {
                    int scrollY = Math.abs(v.getTop());
                    if (scrollY <= 20) {
                        ll_toolbar.setBackgroundResource(R.color.transparent);
                        ll_toolbar.setBackgroundResource(0);
                        // This also resets iv_scan to the scan image, even if showRight had set
                        // the listen or shake image.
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

    /**
     * 下拉刷新的网络请求
     */
    private void requestList() {
        //请求首页数据
        mAdapterSeckill = null;
        // Each of the three callbacks turns the spinner off, so it stops whether the request
        // succeeds, fails or returns cached data. Only the network success path parses the body.
        HttpGetCacheHelper httpGetCacheHelper = new HttpGetCacheHelper(mActivity);
        // Network success is parsed with isFromCache false, so the seckill and bottom sections are
        // rebuilt as well as the icons and the float button.
        httpGetCacheHelper.loadFromHttpOnly("https://m.mall.example/mall/api/v1/home", new HttpGetCacheCallback<String>() {
            @Override
            public void onHttpSuccess(ResponseInfo responseInfo) {
                swipeRefreshLayout.setRefreshing(false);
                // The raw ResponseInfo is read through toString on its result.
                String result = responseInfo.result.toString();
                formatJSON(result, false);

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


    /**
     * 下拉刷新解析数据
     *
     * @param mJSON
     * @param isFromCache
     */
    private void formatJSON(String mJSON, boolean isFromCache) {
        // Only JsonSyntaxException is caught here. When ErrorCodeHelper reports an error, nothing
        // on screen changes and the previous homeInfo stays in place.
        try {
            Gson gson = new Gson();
            Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(mActivity, mJSON);
            if (isSuccess) {
                //解析Home数据
                homeInfo = gson.fromJson(mJSON, new TypeToken<HomeInfo>() {
                }.getType());
                if (homeInfo != null) {
                    // First height pass, using whatever visibilities the banners and seckill area
                    // have at this moment. Later steps recalculate after they change them.
                    calculateHeight();//计算高度
                    // Must be built before showIconGrid, showFloatIconObject and showSecKill,
                    // which all read it to build full image URLs.
                    apiHostInfo = new APIHostInfo(homeInfo.getSchema(), homeInfo.getHost(),
                            homeInfo.getContextPath());
                    // With no icon list, the existing grid is left as it is, and calculateHeight
                    // counts zero height for the icon row.
                    if (homeInfo.getIconObjects() != null) {
                        // 显示首页的部分按钮
                        showIconGrid(homeInfo.getIconObjects());
                    }
                    if (homeInfo.getFloatIconObject() != null) {
                        // 显示悬浮框
                        showFloatIconObject(homeInfo.getFloatIconObject());
                    }

                    // When isFromCache is true, only the icon grid and the float button are
                    // refreshed; the seckill and bottom sections keep their current state.
                    // requestList passes false.
                    if (!isFromCache) {//不是走的缓存的东西
                        // Both levels of the seckill object must be present. If either is missing,
                        // the seckill slot shows a banner ad instead.
                        if (homeInfo.getSecKill() != null && homeInfo.getSecKill().getSecKill() != null) {
                            //有秒杀
                            EshopSecKill eshopSecKill = homeInfo.getSecKill().getSecKill();
                            showSecKill(eshopSecKill);
                        } else {
                            //秒杀部分置为广告
                            loadScAdd();
                            // Immediate pass after asking for the ad. The ad helper's adEnd
                            // callback runs calculateHeight again.
                            calculateHeight();//广告加入之后要重新计算
                        }
                        // Without a bottom list the old rows stay, but calculateHeight counts zero
                        // height for them because it checks homeInfo.
                        if (homeInfo.getBottomIconObjects() != null) {
                            //显示首页底部区域（点我购） 底部的菜单
                            showBoottomGrid(homeInfo.getBottomIconObjects());
                        }

                    }

                }
            }

        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * 计算头像和名字区域的高度
     */
    private void calculateHeight() {
        //广告的高度
        int heightAd = 0;
        //秒杀的高度
        int seckillHeight = 0;
        //计算广告的高度
        int widthSpec = View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Both specs carry size 0 in UNSPECIFIED mode, so each measured view reports the height it
        // wants with no limit. The ad height counts only when adContainer is not GONE. For the
        // seckill slot, seckill_linear's height is used when it is not GONE, and otherwise the
        // seckill banner's measured height is used.
        int heightSpec = View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        //广告
        adContainer.measure(widthSpec, heightSpec);
        //秒杀位置的广告
        seckillBannerView.measure(widthSpec, heightSpec);
        //如果广告显示
        if (adContainer.getVisibility() != View.GONE) {
            // Only GONE removes the height; an INVISIBLE container is still counted.
            heightAd = adContainer.getMeasuredHeight();
        }
        //测量秒杀部分
        seckill_linear.measure(widthSpec, heightSpec);
        //秒杀部分的高度
        if (seckill_linear.getVisibility() != View.GONE) {
            //秒杀部分显示
            seckillHeight = seckill_linear.getMeasuredHeight();

        } else {
            //秒杀容器显示广告
            seckillHeight = seckillBannerView.getMeasuredHeight();
        }
        //上方个部分的高度
        int iconHeight = 0;
        //首页点我购区域的高度
        if (homeInfo != null && homeInfo.getIconObjects() != null && homeInfo.getIconObjects().size() > 0) {
            //点我购区域
            int widthScreen = screenWidth - UnitUtil.dip2px(mActivity, 5);
            // The icon row is one sixth of the width left after dip2px(5). For example, with a
            // screen width of 1080 and dip2px(5) returning 15, the row is (1080 - 15) / 6 = 177
            // px, using integer division.
            iconHeight = widthScreen / 6;
        }
        //底部区域的高度
        int bootomHeight = 0;
        // Counted only when the current home data has at least one bottom icon.
        if (homeInfo != null && homeInfo.getBottomIconObjects() != null && homeInfo.getBottomIconObjects().size() > 0) {
            // Half of the width left after dip2px(10), plus dip2px(1). For example, with a width
            // of 1080, 30 for dip2px(10) and 3 for dip2px(1), this gives (1080 - 30) / 2 + 3 =
            // 528.
            int heightScrren = (screenWidth - UnitUtil.dip2px(mActivity, 10)) / 2;
            bootomHeight = heightScrren + UnitUtil.dip2px(mActivity, 1);
        }
        //获取状态栏的高度
        int statusBarHeight = new ScreenUtils(mActivity).getStatusbarHeight(mActivity);
        //计算中间区域的高度
        //总高 减去状态栏高度 减去广告的高度 减去标题高度
        //减去秒杀的高度 减去点我购的高度 减去底部的高度 减去间距
        int llHegiht = (int) new ScreenUtils(mActivity).getScreenHeight() - statusBarHeight
                - heightAd - mActivity.getResources().getDimensionPixelOffset(R.dimen.actionBarSize)
                - seckillHeight - iconHeight - bootomHeight - UnitUtil.dip2px(mActivity, 5) * 3
                - UnitUtil.dip2px(mActivity, 3);
        // Worked example, assuming dip2px returns three times its input: a screen of 1920, status
        // bar 60, ad 540, action bar 168, seckill 270, icons 177, bottom 528, and spacing 15*3 + 9
        // = 54. That leaves 1920 - 60 - 540 - 168 - 270 - 177 - 528 - 54 = 123. Since 123 is not
        // above dip2px(90) = 270, the else branch sets the area to 270.
        if (llHegiht > UnitUtil.dip2px(mActivity, 90)) {
            // The remaining height becomes the user-info area's fixed height at full width.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, llHegiht);
            ll_userinfo_area.setLayoutParams(layoutParams);
        } else {
            //设置个最小值的高度
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    UnitUtil.dip2px(mActivity, 90));
            // Floor height, so the user-info area never collapses when the other sections fill the
            // screen.
            ll_userinfo_area.setLayoutParams(layoutParams);
        }
    }

    /**
     * 顶部的显示图标
     *
     * @param iconObjects
     */
    private void showIconGrid(List<HomeIconObject> iconObjects) {
        // Lays the icons out in a single row, one column per icon. Each column is one sixth of the
        // screen width minus dip2px(10). For example, 1050 px of width gives 175 px columns, and
        // eight icons make a grid 8 * 175 = 1400 px wide and 175 px tall, wider than the screen.
        // Any exception is printed and the rest of the home page still fills.
        try {
            GridView gv_home_item_inner = (GridView) innerView.findViewById(R.id.gv_home_item_inner);
            // 让gridview不能获取焦点
            gv_home_item_inner.setFocusable(false);
            //适配器
            HomeGridAdapter homeGriddapter = new HomeGridAdapter(mActivity, iconObjects, apiHostInfo);
            gv_home_item_inner.setAdapter(homeGriddapter);
            // The column count equals the number of icons, which keeps everything in one row.
            final int numColums = homeGriddapter.getCount();
            // getCount为data中的数量，
            // gridview可以超出屏幕进行滚动
            int width = ((int) new ScreenUtils(mActivity).getScreenWidth()) - UnitUtil.dip2px(mActivity, 10);
            // 每列宽度为可用宽度的六分之一
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(((int) (numColums * (width / 6.0))), ((int) ((width / 6.0))));
            // Width and height are set explicitly, so the grid's size comes from these numbers,
            // not from measuring its content.
            gv_home_item_inner.setLayoutParams(params);
            // 设置列宽
            gv_home_item_inner.setColumnWidth(width / 6);
            // 不拉伸列宽
            gv_home_item_inner.setStretchMode(GridView.NO_STRETCH);
            // 设置列数
            gv_home_item_inner.setNumColumns(numColums);
        } catch (Exception e) {
            // Errors while building the grid are only logged; the other sections continue to load.
            e.printStackTrace();
        }
    }

    /**
     * 底部区域的显示
     *
     * @param bottomIconObjects
     */
    private void showBoottomGrid(List<HomeIconObject> bottomIconObjects) {
        try {
            // Existing rows are removed before the new adapter is set.
            myLinearLayoutForListView.removeAllViews();
            //适配器
            HomeBottomLinearAdapter homeBottomLinearAdapter = new HomeBottomLinearAdapter(mActivity,
                    bottomIconObjects, apiHostInfo);
            // Bottom icon URLs are built by the adapter from the same apiHostInfo.
            myLinearLayoutForListView.setAdapter(homeBottomLinearAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示秒杀区域
     *
     * @param eshopSecKill
     */
    private void showSecKill(final EshopSecKill eshopSecKill) {
        // A seckill counts as missing when the object is null, either time is 0, or it has no
        // SKUs. In that case the seckill area is hidden and the slot falls back to the seckill
        // banner ad. Otherwise the seckill area replaces the banner, its image is sized and
        // loaded, a countdown starts after one second, and a tap opens the goods list.
        try {
            if (eshopSecKill == null || eshopSecKill.getStartTime() == 0
                    || eshopSecKill.getEndTime() == 0
                    || eshopSecKill.getGoodsSkus() == null
                    || eshopSecKill.getGoodsSkus().size()<=0) {
                //没有获取到秒杀的内容 直接显示广告
                seckill_linear.setVisibility(View.GONE);
                //下载秒杀数据的广告
                loadScAdd();
                // Recalculated because the seckill area has just been hidden.
                calculateHeight();
            } else {
                // 有秒杀
                seckill_linear.setVisibility(View.VISIBLE);
                // The banner container is hidden so that the seckill area takes the slot.
                seckillContainer.setVisibility(View.GONE);
                //调正图片的高度
                int heightImage = (int) ((screenWidth - UnitUtil.dip2px(mActivity, 10)) / 4f);
                // The image height is a quarter of the screen width minus dip2px(10). For example,
                // (1080 - 30) / 4f = 262.5, which the cast makes 262 px.
                FrameLayout.LayoutParams lpImage = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightImage);
                secKill_image.setLayoutParams(lpImage);
                // 显示秒杀图片
                if (eshopSecKill.getSubjectIcon() != null) {
                    // Turns the relative subject icon into a full URL using the host data from the
                    // same response.
                    String imageUrl = JSONTools.formatURL(eshopSecKill.getSubjectIcon(), apiHostInfo
                            .getSchema(), apiHostInfo.getHost(), apiHostInfo.getContextPath(),
                            0);
                    BitmapShowHelper.showInListView(mActivity, secKill_image, imageUrl);
                }

                // 获取时间开始计时
                // 如果已经有计时了 停止 重新计时
                eshopKillTimerHelper.stopTimer();
                // 更新秒杀时间
                new Handler() {
                    // The Handler is created on the main thread, so this runs on the main looper
                    // one second after posting. The countdown starts only if the helper reports
                    // that it is not already running.
                    public void dispatchMessage(android.os.Message msg) {
                        super.dispatchMessage(msg);
                        if (msg.what == 1) {
                            if (!eshopKillTimerHelper.isStart()) {
                                // 加载时间
                                eshopKillTimerHelper.startTimer(eshopSecKill, seckill_linear, null);
                            }
                        }
                    }
                }.sendEmptyMessageDelayed(1, 1000);
                // 点击事件
                seckill_linear.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The seckill name and id travel in a Bundle under the key "bundle" to
                        // SeckillGoodsListFragment.
                        Bundle bundle = new Bundle();
                        bundle.putString("title", eshopSecKill.getName());
                        bundle.putInt("id", eshopSecKill.getId());
                        ActivityStartHelper.goActivityWhickNestSomefragment(mActivity, SeckillGoodsListFragment.class, v,
                                "bundle", bundle);
                    }
                });

                // Recalculated now that seckill_linear is visible and its height replaces the
                // banner's.
                calculateHeight();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Starts three independent loads, then stops any running countdown and hides the seckill area.
     * formatJSON and showSecKill decide afresh whether it comes back. Used on first create, on
     * every swipe, and in onStart when the app returns from the background.
     */
    private void refreshPull() {
        requestList();
        loadAd();
        MallHelper.requestMall(mActivity);// 重新请求门店信息
        // 取消秒杀的计时器
        if (eshopKillTimerHelper != null) {
            eshopKillTimerHelper.stopTimer();
        }
        seckill_linear.setVisibility(View.GONE);
    }

    /**
     * Counts which of scan, listen and shake the cached mall supports. With exactly one, iv_scan
     * opens that feature directly and shows the listen or shake image when needed. With two or
     * three, a tap opens moreMenu. For example, scan plus shake gives a count of 2 and a two-item
     * menu. With none, or no cached mall, the listener is left as it was.
     */
    private void showRight() {
        try {
            MallInfo mallInfo = MallHelper.getMall(mActivity);// 拿到缓存中的
            if (mallInfo != null) {
                final MallProperties mallProperties = mallInfo.getMallProperties();
                if (mallProperties != null) {
                    // These are final so the click listeners created below can use them.
                    final boolean isSupportScan = mallProperties.isSupportScan();
                    final boolean isSupportListen = mallProperties.isSupportListen();
                    final boolean isSupportShake = mallProperties.isSupportShake();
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
                    if (supportCount > 0) {
                        if (supportCount == 1) {
                            if (isSupportScan) {
                                iv_scan.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        openScancode();
                                    }
                                });
                            } else if (isSupportListen) {
                                iv_scan.setImageResource(R.mipmap.ic_title_listen);
                                iv_scan.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        openListen();
                                    }
                                });
                            } else if (isSupportShake) {
                                iv_scan.setImageResource(R.mipmap.ic_title_shake);
                                iv_scan.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        openShake();
                                    }
                                });
                            }

                        } else {
                            // The menu is built on each tap from the flags captured here, not from
                            // the mall data at tap time.
                            iv_scan.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    moreMenu(isSupportScan, isSupportListen, isSupportShake);
                                }
                            });
                        }

                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 悬浮按钮的显示
     *
     * @param floatIconObject
     */
    private void showFloatIconObject(final FloatIconObject floatIconObject) {
        // An image view that already exists on the floating button is reused; otherwise a new one
        // is made. Width and height from the response are used directly as layout pixels.
        String icon = floatIconObject.getIcon();
        ImageView imageView = rl_suspend_button.getImageMain() == null ? new ImageView(this) : rl_suspend_button.getImageMain();
        int width = floatIconObject.getIconWidth();
        int height = floatIconObject.getIconHeight();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        if (icon != null) {
            try {
                // If URL formatting throws, the raw icon string is loaded as it is.
                icon = JSONTools.formatURL(icon, apiHostInfo.getSchema(),
                        apiHostInfo.getHost(), apiHostInfo.getContextPath(), 200);
            } catch (Exception e) {
                e.printStackTrace();
            }
            BitmapShowHelper.show(this, imageView, icon);
        }

        rl_suspend_button.setImageMain(imageView, params);

        rl_suspend_button.setOnClickCallBack(new SuspendButtonLayout.ClickCallBack() {

            @Override
            public void onClickImage() {

                try {
                    // The URL type must parse as an integer. A null or non-numeric value throws
                    // NumberFormatException, which is caught, so the tap does nothing.
                    String type = floatIconObject.getUrlType();
                    String param = floatIconObject.getUrlParam();
                    int itype = Integer.valueOf(type);
                    CustomActionParam customModel = new CustomActionParam(itype, param);
                    // The action runs only when the type is non-zero and a parameter exists.
                    if (customModel != null && customModel.getType() != 0
                            && customModel.getParam() != null) {
                        //打开自定义的Fragment
                        new UmengCustomClickHelper().dealWithCustomAction(MainActivity.this, customModel);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });

        // Shown only after the image and the click callback are set.
        rl_suspend_button.showSuspendButton();
    }

    // 右上角的菜单
    private void moreMenu(boolean isSupportScan, boolean isSupportListen, boolean isSupportShake) {

        // Names and icons are added in the same order so that each position in both lists refers
        // to the same feature.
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

        // Copies go to the popup. The taps below are matched by comparing the menu text with the
        // localized names, not by a fixed index.
        List<String> mListItems = new ArrayList<String>();
        for (int i = 0; i < MenuArr.size(); i++) {
            mListItems.add(MenuArr.get(i));
        }
        List<Integer> mListIconItems = new ArrayList<Integer>();
        for (int i = 0; i < MenuIconArr.size(); i++) {
            mListIconItems.add(MenuIconArr.get(i));
        }
        // selectTab -1 is passed, so no item is pre-selected by this code. The popup is anchored
        // to iv_scan.
        showPopupWindow(mListItems, mListIconItems, -1, iv_scan, new MyPopupWindowCallback() {
            @Override
            public void onDismiss() {

            }

            @Override
            public void onShow() {

            }

            @Override
            public void onClick(int position) {
                // The tapped row's text chooses the action, so the result does not depend on which
                // features were left out of the menu.
                if (MenuArr.get(position).equals(menuNameScan)) {
                    openScancode();
                } else if (MenuArr.get(position).equals(menuNameListen)) {
                    openListen();
                } else if (MenuArr.get(position).equals(menuNameShake)) {
                    openShake();
                }
            }
        });

    }

    /**
     * Needs a logged-in user with a network connection; otherwise isLogin opens Login or shows a
     * toast. The camera permission is requested through Acp. When granted, the scanner opens and
     * an analytics event is logged; when denied, a short toast is shown.
     */
    public void openScancode() {
        if (isLogin()) {
            Acp.getInstance(this).request(new AcpOptions.Builder().setPermissions(Manifest.permission.CAMERA).build(),
                    new AcpListener() {
                        @Override
                        public void onGranted() {
                            //打开扫描
                            ActivityStartHelper.startActivity(mActivity, ScanCodeActivity.class);
                            MobclickAgent.onEvent(mActivity, "android_scancode");
                        }

                        @Override
                        public void onDenied(List<String> permissions) {
                            ToastHelper.showToastShort(mActivity, "权限获取失败");
                        }
                    });
        }
    }

    public void openListen() {

        // Opens the listen feature without any login check.
        ActivityStartHelper.goActivityWhickNestSomefragment(mActivity, TingYiTingFragment.class, null);

        MobclickAgent.onEvent(mActivity, "android_listen");
    }

    public void openShake() {

        // Uses its own LoginHelper instead of the field. The feature opens only when the login
        // check passes.
        LoginHelper mLoginHelper = new LoginHelper(mActivity);

        if (mLoginHelper.checkLoginAndShowdialogifnotlogin(false)) {
            ActivityStartHelper.goActivityWhickNestSomefragment(mActivity, YaoYiYaoFragment.class, null);
            MobclickAgent.onEvent(mActivity, "android_shake");
        }

    }

    private void showPopupWindow(List<String> mListItems, List<Integer> mListIconItems, int selectTab,
                                 View parentView, MyPopupWindowCallback callback) {
        // The popup width is three tenths of the screen width in integer math. For example, 1080 *
        // 3 / 10 = 324 px.
        pop = new MyPopupWindowStyle3(mActivity, mListItems, mListIconItems, callback,
                (int) new ScreenUtils(mActivity).getScreenWidth() * 3 / 10, selectTab,
                getResources().getColor(R.color.textColorPopupNormal),
                getResources().getColor(R.color.textColorPopupSelected));
        // Shown below the anchor view passed in.
        pop.showAsDropDown(parentView);

    }

    /**
     * 消息中心
     */
    public void message() {
        /** 未登陆 转到登陆页面 */
        if (mLoginHelper.redirectLoginPageIfNotLogin()) {
            // Opens the message page only when the helper reports the user is logged in. The event
            // below is logged whether or not the page opens.
            NormalActivityOpener.startNormalActivity(mActivity, MyMessage.class);
        }
        MobclickAgent.onEvent(mActivity, "android_home_msg");
    }

    /**
     * 搜索
     */
    public void search() {
        // Opens the search screen with 0 and null as its arguments.
        ActivityStartHelper.goActivitySearch(mActivity, 0, null);
    }

    /**
     * 加载广告
     */
    private void loadAd() {
        // The helper loads the home ad into adBannerView. adShow makes the container visible.
        // adEnd hides the container when the banner ended up GONE, then resizes the user-info
        // area.
        if (adBannerView != null) {
            AdHelper adHelper = new AdHelper(mActivity, adBannerView);
            adHelper.loadHomeAd(true, new AdHelper.AdCallback() {
                @Override
                public void adStart() {
                }

                @Override
                public void adEnd() {
                    if (adBannerView != null && adBannerView.getVisibility() == View.GONE) {
                        adContainer.setVisibility(View.GONE);
                    }
                    // Runs after the ad finishes, so the user-info height includes or drops the
                    // banner.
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
     * 加载秒杀位置的广告
     */
    private void loadScAdd() {
        // Same pattern as loadAd, for the banner in the seckill slot. It is used when there is no
        // valid seckill, and adShow makes that slot visible.
        if (seckillContainer != null) {
            AdHelper adHelper = new AdHelper(mActivity, seckillBannerView);
            adHelper.loadSkillAd(true, new AdHelper.AdCallback() {
                @Override
                public void adStart() {
                }

                @Override
                public void adEnd() {
                    if (seckillBannerView != null && seckillBannerView.getVisibility() == View.GONE) {
                        seckillContainer.setVisibility(View.GONE);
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
     * Returns true only when the user is logged in and the network is available. A logged-out user
     * is sent to Login, and a user without a network sees a toast; both return false.
     */
    public boolean isLogin() {
        boolean status = false;
        if (mLoginHelper.isLogin()) {
            if (CommonUtil.isNetworkAvailable(mActivity)) {
                status = true;// 已登录且网络连接正常
            } else {
                ToastHelper.showToastShort(mActivity, mActivity.getString(R.string.network_not_connect));
            }
        } else {
            ActivityStartHelper.startActivity(mActivity, Login.class);
        }
        return status;
    }

    /**
     * Shows the stored user info first, then asks the server for fresh data. A user id of zero or
     * below switches the header to the logged-out view.
     */
    private void requestUserInfo() {
        try {
            if (mLoginHelper.getUserID() > 0) {

                userInfo = mLoginHelper.getUserInfo();// 获取以前的用户信息
                requestHttpUserInfo(mLoginHelper.getUserID());
            } else {
                viewShowNotLogin();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 将登陆的信息显示出来
     */
    private void fillLoginInfoToView() {
        // The nickname is URL-decoded as UTF-8; any failure, including a missing encoded value,
        // falls back to the plain nickname. The nickname is shown when present, otherwise the real
        // name. Points and wallet appear only when a member card is bound; otherwise both show
        // "-". The avatar is updated last in every case.
        if (userInfo != null) {
            name = userInfo.getName();
            try {
                String nicknameEncoded = userInfo.getNicknameEncoded();
                // 把+替换为%20，避免被解码为空格
                nicknameEncoded = nicknameEncoded.replaceAll("\\+", "%20");
                nickname = URLDecoder.decode(nicknameEncoded, "UTF-8");

            } catch (Exception e) {
                nickname = userInfo.getNickname();// 反编码失败直接获取昵称
                e.printStackTrace();
            }

            try {
                if (nickname != null) {
                    tv_username.setText(nickname);
                } else {
                    tv_username.setText(name);
                }
                if (userInfo.getLevel() != null) {
                    // 会员等级
                    member_info_text.setText(userInfo.getLevel().getName());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // The false argument is passed to the card-binding check as it stands.
            if (mLoginHelper.isVipCardBound(false)) {
                // 积分
                String credit = userInfo.getCredit();
                tv_credit.setText("积分 " + credit);
                // 钱包
                String amount = userInfo.getEwalletBalance();
                // A null wallet balance is shown as "-".
                if (amount != null) {
                    tv_account.setText("钱包 " + amount);
                } else {
                    tv_account.setText("钱包 " + "-");
                }
            } else {
                tv_credit.setText("积分 " + "-");
                tv_account.setText("钱包 " + "-");
            }

        }
        // Called even when userInfo is null; setTouxiang catches any exception it throws.
        setTouxiang();
    }

    /**
     * 设置头像
     */
    private void setTouxiang() {
        // On the first call, oldTouUrl is null, so a head bitmap stored by LoginHelper is used
        // when one exists, otherwise the URL is loaded. Later calls reload only when the URL
        // differs. For example, URL A, then A again does nothing, then B loads B. An empty or
        // missing URL shows the default image.
        try {

            if (userInfo.getHeadImg() != null && !userInfo.getHeadImg().equals("")) {
                src = userInfo.getHeadImg();
                if (oldTouUrl == null) {
                    Bitmap photo = mLoginHelper.getTouxiang();
                    if (photo != null) {
                        iv_user_icon.setImageBitmap(photo);
                    } else {
                        BitmapShowHelper.showNoFailicon(mActivity, iv_user_icon, src);
                    }
                    oldTouUrl = src;
                } else {
                    if (!oldTouUrl.equals(src)) {// 更改头像了
                        BitmapShowHelper.showNoFailicon(mActivity, iv_user_icon, src);
                        oldTouUrl = src;
                    }
                }

            } else {
                iv_user_icon.setImageResource(R.drawable.img_origin);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Switches the header to the logged-in layout; the text is filled by fillLoginInfoToView.
     */
    private void viewShowLogined() {
        no_login_rl.setVisibility(View.GONE);
        login_ll.setVisibility(View.VISIBLE);
    }

    /**
     * Switches the header to the logged-out layout and puts dashes in the name, points and wallet
     * fields.
     */
    private void viewShowNotLogin() {
        no_login_rl.setVisibility(View.VISIBLE);
        login_ll.setVisibility(View.GONE);
        tv_username.setText("-");
        tv_credit.setText("-");
        tv_account.setText("-");
    }

    /**
     * When the server marks the user as having a bound member card, the info is saved and the
     * logged-in view is filled. Otherwise the stored user id is set to 0 and the logged-out view
     * is shown. On failure only the stack trace is printed and the cached view stays.
     */
    public void requestHttpUserInfo(int userid) {
        if (userid > 0) {
            mApiGetHelper.getUserInfo(userid, new ApiGetCallback() {
                @Override
                public void onSuccess(String result) {
                    // The third argument, true, is passed to the result check as it stands.
                    Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(mActivity, result, true);
                    if (isSuccess) {
                        try {
                            Gson gson = new Gson();
                            APIResultInfo<UserInfoSimple> apiInfo = gson.fromJson(result,
                                    new TypeToken<APIResultInfo<UserInfoSimple>>() {
                                    }.getType());
                            userInfo = apiInfo.getItem();
                            //已绑定会员卡
                            if (userInfo.isBindCrmVipcard()) {
                                mLoginHelper.saveAllUserInfoNoId(userInfo);
                                viewShowLogined();
                                fillLoginInfoToView();//填充view
                                try {
                                    // The flag is cleared before its conditions are tested, so
                                    // only the first bound-member response after showAd can show
                                    // the dialog.
                                    if (isShowHintUpdate) {
                                        isShowHintUpdate = false;
                                        if (userInfo.isNeedCompleteMemberInfomation()
                                                && userInfo.getLevel() != null) {
                                            //提示更新用户信息
                                            SweetDialogHelper.showNormalDialog(mActivity, "提示", "恭喜您成功升级为"
                                                            + "示例商城" + "的" + userInfo.getLevel().getName()
                                                            + "会员,请完善个人信息,方便我们为您提供更好的服务", true, "稍后再说",
                                                    "现在就去", new SweetDialogHelper.SweetDialogClickCallback() {

                                                        @Override
                                                        public void onClickCancel() {
                                                        }

                                                        @Override
                                                        public void onClickConfirm() {
                                                            // The confirm button opens the card-info template
                                                            // page in a browser fragment.
                                                            String url = new TemplatePagesHelper(mActivity).getLocalpathOrUrl_Card_CardInfo();
                                                            ActivityStartHelper.goActivityWhickNestBrowserfragment(mActivity, "", url, true, false);
                                                        }
                                                    },
                                                    false);
                                        }
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // A user without a bound member card is treated as logged out
                                // locally.
                                mLoginHelper.saveUserID(0);
                                viewShowNotLogin();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    error.printStackTrace();

                }
            });
        }
    }

    /**
     * isCurrentRunningForeground starts as true, so the first start does not repeat the refresh
     * that onCreate already did. onStop records whether the app was still in the foreground.
     * Returning after the app went to the background refreshes the page; returning from another
     * screen of the app does not.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!isCurrentRunningForeground) {// 如果应用是从后台到前台运行，执行刷新
            refreshPull();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Read at stop time. When another activity of this app covers this one, the process is
        // still foreground, so the value stays true.
        isCurrentRunningForeground = isRunningForeground();
    }

    /**
     * Walks the running processes and returns true only when one has foreground importance and the
     * same process name as this app.
     */
    public boolean isRunningForeground() {
        ActivityManager activityManager = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcessInfos = activityManager.getRunningAppProcesses();
        // 枚举进程
        for (ActivityManager.RunningAppProcessInfo appProcessInfo : appProcessInfos) {
            if (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                if (appProcessInfo.processName.equals(mActivity.getApplicationInfo().processName)) {
                    return true;
                }
            }

        }
        return false;
    }

    /**
     * 初始化信息
     */
    private void initConditions() {
        // Shows either the welcome pages or, through showAd, arms the profile-completion hint.
        initWelcomPage();
        initUmengMessage();
        initUmengMobclick();
        // Reads the data URI of the launching intent, which is set when the app is opened from a
        // web link.
        handleJumpInfoFromWeb();
        // 检测服务器版本
        new UpdateHelper(this).checkAuto();
        // Logged after the version check has been started.
        Log.i(TAG, "onCreate end");
        // 开始定位
        LocationHelper.getInstance(getApplicationContext()).startLocation();
        // Analytics event for the app being loaded.
        MobclickAgent.onEvent(this, "android_app_load");
        // Registers this activity with the app-wide activity manager.
        AppManager.getAppManager().addActivity(this);
        //检查应用是否在线
        AppOnlineHelper.checkAppOnline(this);


        // 获取存储权限后启动地图下载服务并处理本地模板
        Acp.getInstance(mActivity).request(new AcpOptions.Builder().setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE).build(),
                new AcpListener() {
                    // When storage permission is granted, the map download service is started by
                    // class name if it is not already running, and the local templates are
                    // unpacked or fetched, with older template files cleared. A SecurityException
                    // in these steps is caught and printed. When permission is denied, a short
                    // toast is shown.
                    @Override
                    public void onGranted() {
                        try {
                            ServiceHelper.startServiceIfnotrunning(MainActivity.this, "com.bradetec.kingmo.service.MapDownService");
                            TemplatesHelper templatesHelper = new TemplatesHelper(MainActivity.this);
                            // 解压本地地址
                            templatesHelper.unzipAssetOrGetFromServer();
                            // 如果是新的本地模板，清空旧模板
                            templatesHelper.deleteOldPagetemplateDir();
                            templatesHelper.clearOlderFile();
                        } catch (SecurityException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onDenied(List<String> permissions) {
                        ToastHelper.showToastShort(mActivity, "权限获取失败");
                    }
                });
    }

    /**
     * setIntent is not called here, so getIntent elsewhere keeps returning the intent that first
     * created the activity.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

    }

    /**
     * Passes the launch intent's data URI, which may be null, to JumpFromWebHelper. It runs once,
     * from initConditions.
     */
    private void handleJumpInfoFromWeb() {
        try {
            Intent intent = getIntent();
            if (intent != null) {
                Uri uri = intent.getData();
                JumpFromWebHelper.dealJumpFromWeb(this, uri);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Assigned in initUserInfoArea from innerView, before any method that writes user text runs.
     */
    private ImageView iv_user_icon;
    private TextView tv_username;
    private TextView tv_credit;
    private TextView tv_account;

    /**
     * Dispatches taps by view id. The dynamics entry needs a bound member card. On the first visit
     * it opens a static browser page with JS parameters; later visits open Shouye. The card entry
     * needs isLogin. It opens the member card when one is bound, and otherwise the card-binding
     * page.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_wifi:
                //wifi功能
                ActivityStartHelper.goActivityWhickNestSomefragment(mActivity, WifiFragment.class, v);
                break;
            case R.id.iv_config:
                //设置
                ActivityStartHelper.startActivity(mActivity, ConfigActivity.class);
                break;
            case R.id.iv_search:
                //搜索
                search();
                break;
            case R.id.rl_login:
                //去登陆
                ActivityStartHelper.startActivity(mActivity, Login.class);
                break;
            // The avatar area and its outer layout share one action.
            case R.id.rl_icon:
            case R.id.icon_area_ll:
                //头像和用户区域点击
                ActivityStartHelper.goActivityWhickNestSomefragment(mActivity, TabMineFragment.class, v);
                break;
            case R.id.dynamic_linear:
                //社区动态
                if (mLoginHelper.isVipCardBound()) {
                    // Decides between the first-visit static page and the Shouye activity.
                    if (mLoginHelper.isFirstWeibo()) {
                        // 首次访问就从静态页面获取 已经访问过就用分享集锦
                        String urlAgreement = new TemplatePagesHelper(mActivity).getLocalpathOrUrl_Static();
                        // Sets the page parameters under "jsParams" before the browser fragment
                        // opens.
                        new BrowserJSHelper(mActivity).setNormalPageParamter("jsParams", "Service/quanzi", 5);
                        ActivityStartHelper.goActivityWhickBrowsergreementfragment(mActivity, null,
                                urlAgreement, true, false);
                    } else {
                        ActivityStartHelper.startActivity(mActivity, Shouye.class);
                    }

                }
                break;
            case R.id.use_the_card:
                //我的会员卡
                if (isLogin()) {
                    // A logged-in user without a card is sent to the card-binding template page
                    // with its title.
                    if (mLoginHelper.isVipCardBound(false)) {
                        ActivityStartHelper.goActivityWhickNestSomefragment(mActivity, MyMemberCardFragment.class, v);
                    } else {
                        String url = new TemplatePagesHelper(mActivity).getLocalpathOrUrl_Setuser_Vip();
                        ActivityStartHelper
                                .goActivityWhickNestBrowserfragment(mActivity,
                                        mActivity.getString(R.string.fragment_vip_title_str),
                                        url, true, true, v);
                    }
                }
                break;
        }
    }

    /**
     * 广播接收
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        // The refresh action only reloads userInfo from local storage. The views pick it up the
        // next time fillLoginInfoToView runs. Logout switches the header to the logged-out state
        // at once.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BROADCAST_MEMBER_REFRESH)) {
                userInfo = mLoginHelper.getUserInfo();
            } else if (action.equals(BROADCAST_MEMBER_LOGOUT)) {
                viewShowNotLogin();
            }
        }
    };

    /**
     * 注册receiver
     */
    private void registerReceiver() {
        // All three registrations share one try block, so an exception stops any that follow it.
        // Each receiver is removed in onDestroy through unregisterReceiver.
        try {
            // 右上角图标的广播
            receiver = new ShowHomeRightIconReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(BROADCAST_ACTION_NAME_SHOWRIGHT);
            // Registered on this activity, so delivery lasts only while the activity exists.
            this.registerReceiver(receiver, filter);

            // 显示广告的广播
            adReceiver = new ShowADReceiver();
            IntentFilter adFilter = new IntentFilter();
            adFilter.addAction(BROADCAST_ACTION_NAME_AD);
            this.registerReceiver(adReceiver, adFilter);

            /* 会员信息更新广播 */
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BROADCAST_MEMBER_REFRESH);
            intentFilter.addAction(BROADCAST_MEMBER_LOGOUT);
            // One filter carries both member actions for mBroadcastReceiver.
            this.registerReceiver(mBroadcastReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterReceiver() {
        // One try block: if an earlier unregister throws, the later ones are skipped and the
        // exception is printed.
        try {
            this.unregisterReceiver(receiver);
            this.unregisterReceiver(adReceiver);
            mActivity.unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the right-hand button only when mall info is already cached; showRight reads the
     * same cache.
     */
    public class ShowHomeRightIconReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            MallInfo mallInfo = MallHelper.getMall(mActivity);
            if (mallInfo != null) {
                showRight();// 显示右上角按扭
            }

        }
    }

    /**
     * Compares the stored "LastVersionCode", 0 when absent, with the installed version code. When
     * the installed code is higher, it is saved and a WelcomeScroller is added on top of
     * mMainView. Otherwise showAd runs. So a fresh install with a code above 0 shows the welcome
     * pages once; the next launch has equal codes and goes to showAd.
     */
    private void initWelcomPage() {
        String key = "LastVersionCode";
        int vCode = SharedPreferencesHelper.getInstance(getApplicationContext()).getInt(key, 0);
        int nCode = CommonUtil.getVersionCode(getApplicationContext());
        if (nCode > vCode) {
            SharedPreferencesHelper.getInstance(getApplicationContext()).setInt(key, nCode);
            WelcomeScroller welcomeScroller = new WelcomeScroller(this);
            mMainView.addView(welcomeScroller);
        } else {
            // 显示广告
            showAd();
        }
    }

    /**
     * 初始化友盟推送
     */

    private void initUmengMessage() {
        // The push service is enabled before onAppStart.
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.enable();
        mPushAgent.onAppStart();
    }

    /**
     * 初始化友盟数据统计
     */
    private void initUmengMobclick() {
        // Debug mode is on and online configuration is refreshed at startup.
        MobclickAgent.setDebugMode(true);
        MobclickAgent.updateOnlineConfig(this);
    }

    @Override
    protected void onPause() {
        // The analytics pause call pairs with onResume.
        super.onPause();
        /** 友盟 */
        MobclickAgent.onPause(this);
        // Banners stop scrolling only when LifeCycleManager approves "onPause" for this class
        // name.
        if (LifeCycleManager.checkLifeCycle(getClass().getName(), "onPause")) {
            if (adBannerView != null)
                adBannerView.onPause();
            if (seckillBannerView != null)
                seckillBannerView.onPause();
        }//轮播停止

    }

    @Override
    protected void onResume() {
        // The analytics resume call pairs with onPause.
        super.onResume();
        /** 友盟 */
        MobclickAgent.onResume(this);
        // 检测登录,api同步用户相关信息
        resumeHandler.sendEmptyMessage(0);

        //处理从自定义进入的界面
        handleUmengCustomNofication();

    }

    // 请求用户信息
    final Handler resumeHandler = new Handler() {
        // Overrides dispatchMessage, so any message sent to this handler passes through here after
        // the default dispatch. Only what 0 is acted on, which triggers requestUserInfo.
        public void dispatchMessage(android.os.Message msg) {
            super.dispatchMessage(msg);
            if (msg.what == 0) {
                //初始化数据 网络请求
                requestUserInfo();
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Clears the fragments held by the FragmentManager instance, then removes the three
        // broadcast receivers.
        super.onDestroy();
        FragmentManager.getInstance(this).clearFragments();
        unregisterReceiver();

    }


    // 广播接收者类
    public class MessageReceiveReceiver extends BroadcastReceiver {

        // 显示消息的TAG
        private static final String TAG = "MessageReceiveReceiver";

        /**
         * Empty body: a broadcast received here causes no action.
         */
        @Override
        // 接收到广播后,会调用此方法
        public void onReceive(Context context, Intent intent) {
        }

    }

    /**
     * 显示广告的广播接收器
     */
    public class ShowADReceiver extends BroadcastReceiver {

        // 接收到广播后,会调用此方法
        @Override
        public void onReceive(Context context, Intent intent) {
            // 显示自定义广告
            showAd();
        }

    }

    /**
     * 系统返回键点击事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed and passed to FragmentManager.goBack. Other keys use the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            FragmentManager.getInstance(this).goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    /**
     * 处理Nofication
     */
    private void handleUmengCustomNofication() {
        // Reads the "custom" extra of the launch intent, casts it to CustomActionParam and runs
        // the action with a callback. A failed cast is caught by the outer handler. It runs on
        // every onResume, so the callback below decides whether the same action runs again.
        try {
            Intent intent = getIntent();
            if (intent != null) {
                Serializable info = intent.getSerializableExtra("custom");
                if (info != null) {
                    CustomActionParam customModel = (CustomActionParam) info;
                    if (customModel != null) {
                        new UmengCustomClickHelper().dealWithCustomAction(this, customModel, new handleUmengCustomCallback());

                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }


    /**
     * 处理友盟的CustomAction
     */
    public class handleUmengCustomCallback implements HandleUmengCustomCallback {

        /**
         * Removes the extra after the action, so a later onResume does not repeat it.
         */
        @Override
        public void handleEnd() {// 无论是否需要登录，都要执行。
            Intent intent = getIntent();
            if (intent != null) {
                intent.removeExtra("custom");
            }
        }

        /**
         * Puts the action back on the intent, so the next onResume, for example after returning
         * from login, runs it again.
         */
        @Override
        public void needLogin(CustomActionParam customModel) {// 需要登录时保留参数
            Intent intent = getIntent();
            if (intent != null) {
                intent.putExtra("custom", customModel);
            }
        }

    }

    /**
     * 请求用户系统消息数目
     */
    private void requestUserSystemMessageCount(int userId) {
        // Only a positive user id starts the request; the id is formatted into the path. More than
        // zero unread messages shows the red point, and zero, a missing count or a failure hides
        // it. A response the error check rejects leaves the point unchanged.
        if (userId > 0) {
            HttpGetCacheHelper httpGetCacheHelper = new HttpGetCacheHelper(this);
            String url = String.format("https://m.mall.example/mall/api/v1/member/%1$s/news/count", userId);
            httpGetCacheHelper.loadFromHttpOnly(url, new HttpGetCacheCallback<String>() {
                @Override
                public void onHttpSuccess(ResponseInfo<String> responseInfo) {
                    boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(MainActivity.this, responseInfo.result, false);
                    if (isSuccess) {
                        // This empty instance is replaced by the parse result on the next line.
                        APIResultInfo<NewsCount> apiResultInfo = new APIResultInfo<>();
                        Gson gson = new Gson();
                        apiResultInfo = gson.fromJson(responseInfo.result, new TypeToken<APIResultInfo<NewsCount>>() {
                        }.getType());

                        NewsCount newsCount = apiResultInfo.getItem();
                        if (newsCount != null) {
                            if (newsCount.getUnreadCount() > 0) {
                                BottomManager.getInstance().showMineRedPoint();
                            } else {
                                BottomManager.getInstance().hideMineRedPoint();
                            }
                        } else {// 没有获取到状态
                            BottomManager.getInstance().hideMineRedPoint();
                        }
                    }
                }

                @Override
                public void onHttpFailure(HttpException error, String msg) {
                    BottomManager.getInstance().hideMineRedPoint();
                }

                @Override
                public void onCacheSuccess(String responseInfo) {

                }
            });
        }


    }
    /**
     * 请求活动列表的数据
     */
    private void requestHuoDongList() {
        //请求活动列表的数据
        String url = "https://m.mall.example/mall/api/v1/activity/list";
        // 附加page参数
        if (url.contains("?")) {
            // The base URL shown has no query, so the else branch appends page 0, page size 100
            // and type 1 after a "?".
            url += "&page=0&pagesize=100&type=1";
        } else {
            url += "?page=0&pagesize=100&type=1";
        }
        HttpGetCacheHelper httpGetCacheHelper = new HttpGetCacheHelper(mActivity);
        httpGetCacheHelper.loadFromHttpOnly(url, new HttpGetCacheCallback<String>() {
            @Override
            public void onHttpSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                formatHongDongJSON(result);
            }

            @Override
            public void onHttpFailure(HttpException error, String msg) {
                // After hiding the loader, null is passed, which formatHongDongJSON ignores.
                hideLoading();
                formatHongDongJSON(null);
            }

            @Override
            public void onCacheSuccess(String responseInfo) {
            }
        });


    }

    /**
     * 活动列表的逻辑处理
     *
     * @param mJSON
     */
    private void formatHongDongJSON(String mJSON) {
        // Null input does nothing. A non-empty activity list stores the current time under
        // "app_out_time" and shows the list in an AdDialog. Parse errors are printed and no dialog
        // appears.
        if (mJSON != null) {
            try {
                Gson gson = new Gson();
                APIResultInfo<List<ListItemActivity>> apiInfo = gson.fromJson(mJSON,
                        new TypeToken<APIResultInfo<List<ListItemActivity>>>() {
                        }.getType());
                List<ListItemActivity> list = apiInfo.getItems();
                //把对象放到弹出框里
                if (list != null && list.size() > 0) {
                    //保存时间
                    SharedPreferencesHelper.getInstance(mActivity).setLong("app_out_time", System.currentTimeMillis());
                    AdDialog adDialog = new AdDialog(this, list);
                    adDialog.show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
