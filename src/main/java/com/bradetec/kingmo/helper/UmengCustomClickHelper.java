/*
 * Routes a push-notification custom action to a screen in the app. The public dealWithCustomAction
 * overloads store the caller's context, the action, an optional callback and a from-message flag
 * in fields, then branch on the action's type: bring the main screen forward, open an address,
 * open one of many numbered app destinations, or do nothing. Destinations that need a signed-in
 * user go through isLogin, which, when nobody is signed in, opens the login screen with the
 * pending action attached. Some destinations first ask for camera (and Bluetooth) permission and
 * navigate only from the permission callbacks.
 */
package com.bradetec.kingmo.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.activity.CatchAwardActivity;
import com.bradetec.kingmo.activity.MainActivity;
import com.bradetec.kingmo.activity.old.BrowserActivity;
import com.bradetec.kingmo.activity.old.ConversationActivity;
import com.bradetec.kingmo.activity.old.Login;
import com.bradetec.kingmo.activity.old.ScanCodeActivity;
import com.bradetec.kingmo.activity.old.ui.MyAccount;
import com.bradetec.kingmo.activity.old.ui.MyMessage;
import com.bradetec.kingmo.bean.CustomActionParam;
import com.bradetec.kingmo.bean.UserInfoSimple;
import com.bradetec.kingmo.callback.HandleUmengCustomCallback;
import com.bradetec.kingmo.fragment.CouponListFragment;
import com.bradetec.kingmo.fragment.HuoDongFragment;
import com.bradetec.kingmo.fragment.LifeActivityFragment;
import com.bradetec.kingmo.fragment.MineCollectionFragment;
import com.bradetec.kingmo.fragment.MineOrdersFragment;
import com.bradetec.kingmo.fragment.SoundPayFragment;
import com.bradetec.kingmo.fragment.TabMineFragment;
import com.bradetec.kingmo.fragment.WifiFragment;
import com.bradetec.kingmo.fragment.YuLeFragment;
import com.bradetec.kingmo.fragment.canting.CanTingFragment;
import com.bradetec.kingmo.fragment.chengzhangwan.GrowingBayFragment;
import com.bradetec.kingmo.fragment.fitness.FitnessFragment;
import com.bradetec.kingmo.fragment.fuwu.FuWuFragment;
import com.bradetec.kingmo.fragment.fuwu.ZiZhuJiFenMainFragment;
import com.bradetec.kingmo.fragment.groupbuy.GroupBuyMainFragment;
import com.bradetec.kingmo.fragment.hotel.HotelFragment;
import com.bradetec.kingmo.fragment.jifen.JiFenShangChengFragment;
import com.bradetec.kingmo.fragment.jiuba.JiuBaFragment;
import com.bradetec.kingmo.fragment.ktv.KtvFragment;
import com.bradetec.kingmo.fragment.ktv.MineKtvFragment;
import com.bradetec.kingmo.fragment.racing.HorseRaceMainFragment;
import com.bradetec.kingmo.fragment.shanghu.DestinationMapFragment;
import com.bradetec.kingmo.fragment.shanghu.ShangHuFragment;
import com.bradetec.kingmo.fragment.tingchechang.KongCheWeiFragment;
import com.bradetec.kingmo.fragment.tingchechang.TingCheChangFragment;
import com.bradetec.kingmo.fragment.yaoyiyao.NewYaoYiYaoFragment;
import com.bradetec.kingmo.fragment.yaoyiyao.YaoYiYaoFragment;
import com.bradetec.weibo.helper.L;
import com.bradetec.kingmo.helper.common.ToastHelper;
import com.bradetec.kingmo.javascript.BrowserJSInterface;
import com.bradetec.kingmo.manager.FragmentManager;
import com.bradetec.library.helper.SharedPreferencesHelper;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;

import java.util.List;

/**
 * 友盟推送跳转管理
 */
public class UmengCustomClickHelper {
    /**
     * Log tag passed to L.i in launchAppActivity.
     */
    final String TAG = "UmengCustomClickHelper";
    /**
     * The context, action, callback and from-message flag are overwritten by every
     * dealWithCustomAction call and read by the private launch methods and isLogin. The permission
     * listeners read these fields when they run, not when they are registered, so they see
     * whatever the latest call stored.
     */
    Context context;
    CustomActionParam customModel;
    private SharedPreferencesHelper spHelper;
    /**
     * Optional; may be null, so every use is guarded by a null check.
     */
    HandleUmengCustomCallback callback;

    /**
     * When true, launchApp does not start MainActivity, and action 1 of launchAppActivity finishes
     * the current context as an Activity.
     */
    private boolean isFromMessage = false;

    /**
     * Intent extra key under which isLogin hands the pending CustomActionParam to the Login
     * screen.
     */
    public final static String EXTRA_NAME = "custom";

    /**
     * Entry point with no callback and isFromMessage false; forwards to the four-argument
     * overload.
     */
    public void dealWithCustomAction(Context context, CustomActionParam customModel) {
        dealWithCustomAction(context, customModel, null, false);
    }

    /**
     * Same as the four-argument overload with isFromMessage false.
     */
    public void dealWithCustomAction(Context context, CustomActionParam customModel, HandleUmengCustomCallback handleCallback) {
        dealWithCustomAction(context, customModel, handleCallback, false);
    }

    /**
     * Stores all arguments in fields before dispatching, because launchApp, launchAppActivity and
     * isLogin take no parameters and read these fields instead. A null customModel is allowed and
     * falls back to launchApp.
     */
    public void dealWithCustomAction(Context context, CustomActionParam customModel, HandleUmengCustomCallback handleCallback, boolean isFromMessage) {
        this.context = context;
        this.customModel = customModel;
        this.isFromMessage = isFromMessage;
        this.callback = handleCallback;
        // handleEnd is called before any navigation happens, not after it, so the callback hears
        // of the end even when the action later requires a login.
        if (this.callback != null)
            this.callback.handleEnd();
        if (customModel != null) {
            int type = customModel.getType();
            Object param1 = customModel.getParam();
            // Type 1 opens the main screen, 2 treats the parameter as an address, 3 treats it as a
            // numbered destination, 4 does nothing, and any other value opens the main screen like
            // type 1.
            switch (type) {
                case (1):
                    launchApp();
                    break;
                case (2):
                    launchAppBrowser(param1);
                    break;
                case (3): {
                    launchAppActivity(param1);
                }
                break;
                // Type 4 deliberately starts nothing, not even MainActivity.
                case (4):// 啥也不干
                {

                }
                break;
                // Unknown types, such as 0 or 99, fall back to bringing the main screen forward.
                default: {
                    launchApp();
                }
            }
        } else {
            // With no action at all, the app is simply brought to its main screen.
            launchApp();
        }
    }

    /**
     * Starts or brings forward MainActivity unless the action came from the message list, in which
     * case it does nothing.
     */
    private void launchApp() {
        if (isFromMessage) {

        } else {
            Intent t = new Intent(context, MainActivity.class);
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the stored context is not an
            // Activity, and SINGLE_TOP reuses an existing MainActivity on top of the task instead
            // of stacking another copy.
            t.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
                    | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(t);
        }
    }

    /**
     * Chooses how to open the parameter as an address by its text; a null parameter falls back to
     * launchApp.
     */
    private void launchAppBrowser(Object param1) {
        if (param1 != null) {
            String url = param1.toString();
            if (url.indexOf("http://") == 0 || url.indexOf("https://") == 0) {
                //网址：在App内的浏览器页面打开
                ActivityStartHelper.goActivityWhickNestBrowserfragment(
                        context,
                        "", url, true, false
                );
            } else if (url.contains("com.bradetec.kingmo")) {
                // Addresses that are not web addresses but contain the app's package name go to
                // the app's inner browser.
                ActivityStartHelper.startAppInnerBrowser(context, url);
            } else {
                //其他地址交给本地html跳转处理
                BrowserJSInterface browserJS = new BrowserJSInterface(context);
                // Any other text, such as a bare page name, is handed to BrowserJSInterface to
                // resolve as local HTML.
                browserJS.redirectLocalHtml(url, "");
            }
        } else {
            // A null parameter falls back to launchApp.
            launchApp();
        }
    }

    /**
     * Maps a numeric parameter to one app destination. Any exception inside the switch, including
     * a parameter that cannot be parsed, is caught and falls back to launchApp; a null parameter
     * does the same.
     */
    private void launchAppActivity(Object param1) {

        if (param1 != null) {
            try {
                // Parsing goes through Float and rounds, so numbers that arrive as "3.0" still
                // give 3, and "2.5" gives 3 because Math.round rounds halves up; text such as
                // "abc" throws NumberFormatException and ends in launchApp.
                int activityType = Math.round(Float.valueOf(param1.toString()));
                L.i(TAG, "launchAppActivity:" + activityType);
                // Values with no case here, such as 40 or 54, reach the default branch and show a
                // "not released" toast.
                switch (activityType) {
                    case (1): {
                        // isLogin opens the login screen when nobody is signed in; the return then
                        // leaves launchAppActivity at once, so the destination is not opened.
                        if (!isLogin()) {
                            return;
                        }
                        L.i(TAG, "打开消息中心");
                        NormalActivityOpener.startNormalActivity(context, MyMessage.class);
                        // When the action came from the message list, the stored context must be
                        // an Activity for this cast; it is finished after the message center has
                        // been started.
                        if (isFromMessage) {
                            ((Activity) context).finish();
                        }
                    }
                    break;
                    case (2): {
                        if (!isLogin()) {
                            return;
                        }
                        LoginHelper mLoginHelper = new LoginHelper(context);
                        // Signed-in users with a bound VIP card see the member card page; others
                        // see the VIP sign-up page.
                        if (mLoginHelper.isVipCardBound(false)) {
                            String localPath = new TemplatePagesHelper(context).getLocalpathOrUrl_Card_Main();
                            ActivityStartHelper.goActivityWhickNestBrowserfragmentHighLight(
                                    context,
                                    context.getString(R.string.string_mine_membercard), localPath, true, true, null, true
                            );
                        } else {
                            String ulr = new TemplatePagesHelper(context).getLocalpathOrUrl_Setuser_Vip();
                            ActivityStartHelper.goActivityWhickNestBrowserfragment(
                                    context,
                                    context.getString(R.string.fragment_vip_title_str),
                                    ulr, true, true
                            );
                        }
                    }
                    break;
                    case (3): {
                        if (!isLogin()) {
                            return;
                        }
                        NormalActivityOpener.startNormalActivity(context, MyAccount.class);
                    }
                    break;
                    case (4): {
                        if (!isLogin()) {
                            return;
                        }
                        // Unlike most browser pages here, this call passes six arguments to
                        // goActivityWhickNestBrowserfragment, ending with true and null.
                        String localPath = new TemplatePagesHelper(context).getLocalpathOrUrl_Mine_Coupon();
                        ActivityStartHelper.goActivityWhickNestBrowserfragment(
                                context,
                                "", localPath, true, true, true, null
                        );
                    }
                    break;
                    case (5): {
                        if (!isLogin()) {
                            return;
                        }
                        ActivityStartHelper.goActivityWhickNestSomefragment(
                                context,
                                MineOrdersFragment.class, null
                        );
                    }
                    break;
                    case (6): {
                        if (!isLogin()) {
                            return;
                        }
                        ActivityStartHelper.goActivityWhickNestSomefragment(
                                context,
                                MineCollectionFragment.class, null
                        );
                    }
                    break;
                    case (7): {// 停车订单
                        if (!isLogin()) {
                            return;
                        }
                        String localPath_parkpay = new TemplatePagesHelper(context).getLocalpathOrUrl_ParkPay();
                        ActivityStartHelper.goActivityWhickNestBrowserfragment(
                                context,
                                null, localPath_parkpay, true, false);
                    }
                    break;
                    case (8): {
                        if (!isLogin()) {
                            return;
                        }
                        String localPath = new TemplatePagesHelper(context).getLocalpathOrUrl_Mine_Restaurant();
                        ActivityStartHelper.goActivityWhickNestBrowserfragment(
                                context,
                                context.getString(R.string.fragment_title_wodecanting),
                                localPath, true, true
                        );
                    }
                    break;
                    case (9): {
                        if (!isLogin()) {
                            return;
                        }
                        // BrowserActivity is started directly with the url, title and
                        // canchangetitle extras rather than through
                        // goActivityWhickNestBrowserfragment.
                        Intent t = new Intent(context, BrowserActivity.class);
                        t.putExtra("url", "https://m.mall.example/skating/#/order/record?from=push");
                        t.putExtra("title", "冰场门票");
                        t.putExtra("canchangetitle", false);
                        ActivityStartHelper.startActivity(context, t, null);
                    }
                    break;
                    case (10): {
                        if (!isLogin()) {
                            return;
                        }
                        ActivityStartHelper.goActivityWhickNestSomefragment(
                                context,
                                MineKtvFragment.class, null
                        );
                    }
                    break;
                    case (11): {
                        String localPath = new TemplatePagesHelper(context).getLocalpathOrUrl_Main_Movie();
                        ActivityStartHelper.goActivityWhickNestBrowserfragment(
                                context,
                                context.getString(R.string.fragment_title_dianyingyuan),
                                localPath, true, true
                        );
                    }
                    break;
                    case (12): {
                        if (!isLogin()) {
                            return;
                        }
                        // Uses the same flags as launchApp so the conversation screen can be
                        // started from a non-Activity context and an instance already on top is
                        // reused.
                        Intent t = new Intent(context, ConversationActivity.class);
                        t.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
                                | Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        context.startActivity(t);
                    }
                    break;
                    case (13): {//首页活动
                        ActivityStartHelper.goActivityWhickNestSomefragment(
                                context, HuoDongFragment.class, null);
                    }
                    break;
                    case (14): {//WiFi连接
                        ActivityStartHelper.goActivityWhickNestSomefragment(context, WifiFragment.class, null);
                    }
                    break;
                    case (15): {//商家导航地图
                        ActivityStartHelper.goActivityWhickNestSomefragment(context, DestinationMapFragment.class, null);
                    }
                    break;
                    case (16): {//商家
                        ActivityStartHelper.goActivityWhickNestSomefragment(context, ShangHuFragment.class, null);
                    }
                    break;
                    case (17): {//餐厅
                        ActivityStartHelper.goActivityWhickNestSomefragment(context, CanTingFragment.class, null);
                    }
                    break;
                    case (18): {//娱乐
                        ActivityStartHelper.goActivityWhickNestSomefragment(context, YuLeFragment.class, null);
                    }
                    break;
                    case (19): {//摇一摇
                        ActivityStartHelper.goActivityWhickNestSomefragment(context, YaoYiYaoFragment.class, null);
                    }
                    break;
                    case (20): {//即将开启
                        // Shows the app's coming-soon screen through ActivityStartHelper.
                        ActivityStartHelper.openComingSoon(context);
                    }
                    break;
                    case (21): {
                        ActivityStartHelper.goActivityWhickNestSomefragment(
                                context,
                                CouponListFragment.class, null
                        );
                    }
                    break;
                    case (22): {
                        ActivityStartHelper.goActivityWhickNestSomefragment(
                                context,
                                JiFenShangChengFragment.class, null
                        );
                    }
                    // Values 23, 24, 25 and 50 are known but open nothing; they simply leave the
                    // switch.
                    case (23):
                    case (24):
                    case (25):
                    case (50):
                        break;
                    case (26): {
                        if (!isLogin()) {
                            return;
                        }
                        ActivityStartHelper.goActivityWhickNestSomefragment(
                                context,
                                TingCheChangFragment.class, null
                        );
                    }
                    break;
                    case (27): {// h5：停车预约
                        String urlParking_book = new TemplatePagesHelper(context).getLocalpathOrUrl_Parking_Book();
                        ActivityStartHelper.goActivityWhickNestBrowserfragment(
                                context, null, urlParking_book, true, false);
                    }
                    break;
                    case (28): {// h5：停车找车
                        String urlParking_findcar = new TemplatePagesHelper(context).getLocalpathOrUrl_Parking_FindCar();
                        ActivityStartHelper.goActivityWhickNestBrowserfragment(
                                context,
                                context.getString(R.string.fragment_tingchechang_zhaowoche_title),
                                urlParking_findcar, true, false
                        );
                    }
                    break;
                    case (29): {
                        String localPath_parkpay = new TemplatePagesHelper(context).getLocalpathOrUrl_ParkPay();
                        ActivityStartHelper.goActivityWhickNestBrowserfragment(
                                context, null, localPath_parkpay, true, false);
                    }
                    break;
                    case (30): {
                        String quanUrl = new TemplatePagesHelper(context).getLocalpathOrUrl_OwnQuanInfo();
                        ActivityStartHelper.goActivityWhickNestBrowserfragment(
                                context, null, quanUrl, true, false);
                    }
                    break;
                    case (31): {
                        // The scanner opens only from onGranted after the CAMERA permission is
                        // granted; on denial a short toast is shown and nothing opens. This case
                        // needs no login.
                        Acp.getInstance(context).request(new AcpOptions.Builder()
                                        .setPermissions(
                                                Manifest.permission.CAMERA)
                                        .build(),
                                new AcpListener() {
                                    @Override
                                    public void onGranted() {

                                        ActivityStartHelper.startActivity(context, ScanCodeActivity.class);
                                    }

                                    @Override
                                    public void onDenied(List<String> permissions) {
                                        ToastHelper.showToastShort(context, "权限获取失败");
                                    }
                                });

                    }
                    break;
                    case (32): {//我的
                        // Switches the main screen's tab through the FragmentManager singleton,
                        // looked up by the fragment's class name, instead of starting a new
                        // screen.
                        FragmentManager.getInstance().showFragment(TabMineFragment.class.getName());
                    }
                    break;
                    case (33): {
                        // Same effect as the early-return pattern of the other cases: the page
                        // opens only when signed in, otherwise isLogin has already shown the login
                        // screen.
                        if (isLogin()) {
                            String urlBook = new TemplatePagesHelper(context).getLocalpathOrUrl_Parking_Book();
                            ActivityStartHelper.goActivityWhickNestBrowserfragment(
                                    context, null, urlBook, true, false);
                        }
                    }
                    break;
                    case (34):{
                        ActivityStartHelper.goActivityWhickNestSomefragment(
                                context,
                                FitnessFragment.class, null
                        );
                    }
                    break;
                    case(35):{ // KTV
                        if (!isLogin()) {
                            return;
                        }
                        ActivityStartHelper.goActivityWhickNestSomefragment(
                                context,KtvFragment.class, null
                        );
                    }
                    break;
                    case(36):{ // 酒吧门票
                        if (!isLogin()) {
                            return;
                        }
                        ActivityStartHelper.goActivityWhickNestSomefragment(
                                context,JiuBaFragment.class, null
                        );
                    }
                    break;
                    case(37):{
                        ActivityStartHelper.goActivityWhickNestSomefragment(
                                context,HotelFragment.class, null
                        );
                    }
                    break;
                    case(38):{ // 影院入口
                        String localPath = new TemplatePagesHelper(context).getLocalpathOrUrl_Entertainment_Cinema();
                        ActivityStartHelper.goActivityWhickNestBrowserfragment(
                                context, "", localPath, true, true
                        );
                    }
                    break;
                    case(39):{//成长湾
                        ActivityStartHelper.goActivityWhickNestSomefragment(
                                context,GrowingBayFragment.class, null
                        );
                    }
                    break;
                    case(41):{//服务
                        ActivityStartHelper.goActivityWhickNestSomefragment(
                                context,FuWuFragment.class, null
                        );
                    }
                    break;
                    case(42): { // 游戏入口
                        String localPath = new TemplatePagesHelper(context).getLocalpathOrUrl_Entertainment_Game();
                        ActivityStartHelper.goActivityWhickNestBrowserfragment(
                                context, null, localPath, true, false
                        );
                    }
                    break;
                    case(43):{
                        if (!isLogin()) {
                            return;
                        }
                        // The login check runs before the permission request here, so a signed-out
                        // user is sent to login without being asked for the camera.
                        Acp.getInstance(context).request(new AcpOptions.Builder()
                                        .setPermissions(
                                                Manifest.permission.CAMERA)
                                        .build(),
                                new AcpListener() {
                                    @Override
                                    public void onGranted() {
                                        ActivityStartHelper.startActivity(context, ZiZhuJiFenMainFragment.class);
                                    }

                                    @Override
                                    public void onDenied(List<String> permissions) {
                                        ToastHelper.showToastShort(context, "权限获取失败");
                                    }
                                });

                    }
                    break;
                    case(44):{// 生活活动
                        if (!isLogin()) {
                            return;
                        }
                        ActivityStartHelper.goActivityWhickNestSomefragment(
                                context,LifeActivityFragment.class, null
                        );
                    }
                    break;
                    case(45):{ // 优惠团购
                        ActivityStartHelper.goActivityWhickNestSomefragment(
                                context,GroupBuyMainFragment.class, null
                        );
                    }
                    break;
                    case(46):{
                        String localPath = new TemplatePagesHelper(context).getLocalpathOrUrl_Main_About();
                        // This call passes a sixth argument, true, after the usual title, path and
                        // two flags.
                        ActivityStartHelper.goActivityWhickNestBrowserfragment(
                                context, "关于", localPath, true, false, true
                        );
                    }
                    break;
                    case(47):{
                        String localPath = new TemplatePagesHelper(context).getLocalpathOrUrl_Food_Court();
                        ActivityStartHelper.goActivityWhickNestBrowserfragment(
                                context, null, localPath, true, false
                        );
                    }
                    break;
                    case(48):{ // 快乐赛马
                        ActivityStartHelper.goActivityWhickNestSomefragment(
                                context,HorseRaceMainFragment.class, null
                        );
                    }
                    break;
                    case(49):{
                        if (!isLogin()) {
                            return;
                        }
                        ActivityStartHelper.goActivityWhickNestSomefragment(
                                context, NewYaoYiYaoFragment.class, null
                        );
                    }
                    break;
                    case (59):{
                        // Permissions and login for this destination are handled inside
                        // goCatchAwardActivity.
                        goCatchAwardActivity();
                    }
                    break;
                    case(53):{
                        if(!isLogin()){
                            return;
                        }
                        ActivityStartHelper.goActivityWhickNestSomefragment(
                                context,KongCheWeiFragment.class,null
                        );
                    }
                    break;
                    case (51): {
                        ActivityStartHelper.goActivityWhickNestSomefragment(
                                context, SoundPayFragment.class, null
                        );
                    }
                    break;
                    case(52):{
                        if(!isLogin()){
                            return;
                        }
                        String e_charge_url = new TemplatePagesHelper(context).getLocalpathOrUrl_Ewallet_Charge();
                        ActivityStartHelper.goActivityWhickNestBrowserfragment(
                                context,
                                null, e_charge_url, true, false
                        );
                    }
                    break;
                    // Unknown destination numbers show the tmp_notrelase string as a short toast
                    // and do not fall back to launchApp.
                    default: {
                        ToastHelper.showToastShort(
                                context, context.getString(R.string.tmp_notrelase));
                    }
                    break;
                }
            } catch (Exception e) {
                // Parse failures and runtime errors from any destination end here and fall back to
                // the main screen.
                e.printStackTrace();
                launchApp();
            }
        } else {
            // A null parameter for type 3 also opens the main screen.
            launchApp();
        }
    }

    /**
     * Returns true only when LoginHelper reports a signed-in user. Otherwise it tells the callback
     * which action needs a login, starts the Login screen carrying the action under EXTRA_NAME,
     * and returns false; callers then must not navigate.
     */
    public boolean isLogin() {
        boolean isLogin = false;
        LoginHelper mLoginHelper = new LoginHelper(context);
        if (mLoginHelper.isLogin()) {
            isLogin = true;
        } else {
            // 未登录，跳转到登录页面
            if (callback != null)
                callback.needLogin(customModel);
            // The callback is told first and then the login screen is started, so both happen for
            // every signed-out call.
            Intent t = new Intent(context, Login.class);
            t.putExtra(EXTRA_NAME, customModel);
            ActivityStartHelper.startActivity(context, t, null);
        }
        return isLogin;
    }

    /**
     * Returns the signed-in user's phone, or null when the user info cannot be read; any
     * exception, including a null user, is printed and swallowed.
     */
    private String getLoginPhone() {
        String phone = null;
        try {
            LoginHelper mLoginHelper = new LoginHelper(context);
            UserInfoSimple user = mLoginHelper.getUserInfo();
            phone = user.getPhone();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return phone;
    }

    /**
     * Asks for CAMERA and BLUETOOTH together and opens CatchAwardActivity only after both are
     * granted and a user is signed in.
     */
    private void goCatchAwardActivity(){
        Acp.getInstance(context).request(new AcpOptions.Builder().setPermissions(
                Manifest.permission.CAMERA,
                Manifest.permission.BLUETOOTH).build(),
                new AcpListener() {
                    @Override
                    public void onGranted() {
                        try{
                            // Login is checked only after the permissions are granted, the reverse
                            // order of action 43; a signed-out user therefore grants permissions
                            // first and is then sent to login.
                            if (!isLogin()) {
                                return;
                            }
                            ActivityStartHelper.startActivity(context, CatchAwardActivity.class);
                        }catch (SecurityException e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions) {
                        // Shown when the permission request is denied; nothing is opened in that
                        // case.
                        ToastHelper.showToastShort(context, "权限获取失败");
                    }
                });
    }
}
