/*
 * Bridges a WebView page to native app features: each @JavascriptInterface method is called from
 * page script and either returns a value or acts on the app. Reads and writes go through the
 * shared BrowserJSHelper key-value store, so one page can leave data such as jsParams, orderId or
 * cart items for the next page to read. UI work the page asks for is posted as numbered Message
 * codes to the browser Handler given at construction, or sent as broadcasts to the browser
 * fragments. Navigation parses string ids from script into ints and launches fragments, browser
 * pages or activities through ActivityStartHelper, and most methods swallow parse or runtime
 * failures.
 */
package com.bradetec.kingmo.javascript;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.webkit.JavascriptInterface;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.activity.old.ImageGalleryActivity;
import com.bradetec.kingmo.activity.old.Login;
import com.bradetec.kingmo.activity.old.ScanCodeActivity;
import com.bradetec.kingmo.alipay.PayHelper;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.AlertMessageStr;
import com.bradetec.kingmo.bean.BrowserViewPagerParamterInfo;
import com.bradetec.kingmo.bean.CustomActionParam;
import com.bradetec.kingmo.bean.EshopGoodSeckill;
import com.bradetec.kingmo.bean.EshopGoodSeckillWebneed;
import com.bradetec.kingmo.bean.EshopSecKill;
import com.bradetec.kingmo.bean.MallInfo;
import com.bradetec.kingmo.bean.OneKeyShareBean;
import com.bradetec.kingmo.bean.RedirectLocalHtmlMutipleInfo;
import com.bradetec.kingmo.bean.UserInfoSimple;
import com.bradetec.kingmo.fragment.BrowserFragment;
import com.bradetec.kingmo.fragment.BrowserViewPagerFragment;
import com.bradetec.kingmo.fragment.HuoDongFragment;
import com.bradetec.kingmo.fragment.MineGiftFragment;
import com.bradetec.kingmo.fragment.MineOrdersFragment;
import com.bradetec.kingmo.fragment.canting.CommentRestaurantFragment;
import com.bradetec.kingmo.fragment.canting.CommentRestaurantListFragment;
import com.bradetec.kingmo.fragment.canting.RestaurantBookFragment;
import com.bradetec.kingmo.fragment.details.CanTingDetailsFragment;
import com.bradetec.kingmo.fragment.details.ShangHuDetailsFragment;
import com.bradetec.kingmo.fragment.eshop.GouWuCheFragment;
import com.bradetec.kingmo.fragment.eshop.ShangPinFragment;
import com.bradetec.kingmo.fragment.huiyuanka.ApplyMemberCardFragment;
import com.bradetec.kingmo.fragment.shanghu.CommentShopFragment;
import com.bradetec.kingmo.fragment.shanghu.CommentShopListFragment;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.kingmo.helper.BrowserJSHelper;
import com.bradetec.kingmo.helper.EshopKillHelper;
import com.bradetec.kingmo.helper.JiFenShangChengHelper;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.kingmo.helper.MallHelper;
import com.bradetec.kingmo.helper.PackageHepler;
import com.bradetec.kingmo.helper.TemplatePagesHelper;
import com.bradetec.kingmo.helper.TemplatesHelper;
import com.bradetec.kingmo.helper.UmengCustomClickHelper;
import com.bradetec.kingmo.helper.api.ApiGetCallback;
import com.bradetec.kingmo.helper.api.ApiGetHelper;
import com.bradetec.kingmo.helper.api.RefreshCallback;
import com.bradetec.weibo.helper.L;
import com.bradetec.kingmo.helper.common.SweetDialogHelper;
import com.bradetec.kingmo.helper.common.UpdateHelper;
import com.bradetec.kingmo.helper.http.ErrorCodeHelper;
import com.bradetec.kingmo.map.helper.MapActivityHelper;
import com.bradetec.library.helper.LibraryMallHelper;
import com.bradetec.library.utils.CommonUtil;
import com.bradetec.library.utils.FastClickUtil;
import com.bradetec.library.view.LoadingDialog;
import com.bradetec.weibo.helper.ToastHelper;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;

import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BrowserJSInterface {

    private final String TAG = "BrowserJSInterface";
    /**
     * Storage key under which a page's parameters are kept. redirectLocalHtml, openLocalFile and
     * setSeckillToken write it, and getLocalHtmlParams reads it back for the next page.
     */
    public static final String JSPARAMS = "jsParams";

    private SharedPreferences sp;

    Context context;
    /**
     * Receives the numbered Message codes posted by the share, button, alert, loading and
     * refresh-callback methods. It stays null with the single-argument constructor, so that
     * constructor only suits calls that post no messages.
     */
    private Handler mBrowserHandler;

    /**
     * Backing store for every get/set page parameter in this class; all keys (orderId,
     * EntranceName, eshop_cartitems, jsParams, and any name a page picks) share one keyspace.
     */
    private BrowserJSHelper mBrowserJSHelper;

    private LoginHelper mLoginHelper;

    /**
     * Forwarded to every browser page this class opens, so child pages inherit the same token; it
     * is the empty string unless the three-argument constructor supplies one.
     */
    private String vpToken;

    public BrowserJSInterface(Context context, Handler mBrowserHandler) {
        this.context = context;
        this.mBrowserHandler = mBrowserHandler;
        mLoginHelper = new LoginHelper(context);
        vpToken = "";
        mBrowserJSHelper = new BrowserJSHelper(context);
    }


    public BrowserJSInterface(Context context) {
        this.context = context;
        mLoginHelper = new LoginHelper(context);
        vpToken = "";
        mBrowserJSHelper = new BrowserJSHelper(context);
    }

    /**
     * Only constructor that passes vpToken to BrowserJSHelper as well, so stored parameters are
     * read and written with that token in effect.
     */
    public BrowserJSInterface(Context context, Handler mBrowserHandler, String vpToken) {
        this.context = context;
        this.mBrowserHandler = mBrowserHandler;
        mLoginHelper = new LoginHelper(context);
        this.vpToken = vpToken;
        mBrowserJSHelper = new BrowserJSHelper(context, vpToken);
    }

    /**
     * JS2JAVA 获取当前app版本
     *
     * @return
     */
    @JavascriptInterface
    public String getAppVersion() {
        String curVersion = CommonUtil.getCurVersion(context);
        return curVersion;
    }

    /**
     * JS2JAVA 获取离线包路径
     *
     * @return
     */
    @JavascriptInterface
    public String getHtmlContentPath() {
        String path = new TemplatesHelper(context).getLocalContentPath() + "/";
        path = path.replace("content://com.bradetec.kingmo.localhtmlprovider/sdcard", "file:///sdcard");
        return path;
    }

    /**
     * JS2JAVA 获取userid
     *
     * @return
     */
    @JavascriptInterface
    public int getUserId() {
        // Returns 0 when LoginHelper throws, so a script sees 0 rather than an error.
        int userId = 0;
        try {
            userId = mLoginHelper.getUserID();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userId;
    }

    @JavascriptInterface
    public String getLocalHtmlParams() {
        // The value returned is whatever redirectLocalHtml, openLocalFile or setSeckillToken last
        // stored under jsParams.
        mBrowserJSHelper.getNormalPageParamter(JSPARAMS);
        return mBrowserJSHelper.getNormalPageParamter(JSPARAMS);
    }

    /**
     * js2java 获取orderid
     */
    @JavascriptInterface
    public String getOrderId() {
        // Filled by setOrderId, which pay calls before starting payment.
        return mBrowserJSHelper.getNormalPageParamter("orderId");
    }

    /**
     * js2java 获取入口名称
     */
    @JavascriptInterface
    public String getEntranceName() {
        return mBrowserJSHelper.getNormalPageParamter("EntranceName");
    }

    @JavascriptInterface
    public void setPageTitle(String title) {
        Bundle mBundle = new Bundle();
        mBundle.putString("title", title);
        // 通过广播发送更改浏览器标题栏的标题
        Intent mIntent = new Intent(BrowserFragment.BROADCAST_ACTION_NAME_UPDATE_TITLE);
        mIntent.putExtras(mBundle);
        context.sendBroadcast(mIntent);

        Intent mIntentViewPager = new Intent(BrowserViewPagerFragment.BROADCAST_ACTION_NAME_UPDATE_TITLE);
        mIntentViewPager.putExtras(mBundle);
        context.sendBroadcast(mIntentViewPager);
    }

    /**
     * js2java 立即支付
     *
     * @param orderID
     * @param finaladdress
     * @param payEntryName
     */
    @JavascriptInterface
    public void pay(String orderID, String finaladdress, String payEntryName) {
        // The order id and entry name are stored before the id is parsed, so they are kept even
        // when parsing fails and payment is never started.
        setOrderId(orderID);
        setEntranceName(payEntryName);
        try {
            PayHelper payHelper = new PayHelper(context);
            // A non-numeric orderID throws NumberFormatException here and payment is skipped
            // silently.
            payHelper.payOrder(Integer.valueOf(orderID), finaladdress);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void closeCurrentPage() {
        // Only works when the context is an Activity; any other context throws, which is caught
        // and ignored.
        try {
            ((Activity) context).finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 此方法中要写js的名称 例如： window.showShareBtn("share"); 此动作会呼出分享的浮层，确认之后将会调用js名称为 share 的方法
     *
     * @param callBack js方法的名称
     */
    @JavascriptInterface
    public void showShareBtn(String callBack) {
        Message msg = new Message();
        msg.obj = callBack;
        // Handler code 1 carries the script callback name as msg.obj.
        msg.what = 1;
        mBrowserHandler.sendMessage(msg);
    }

    /**
     * 此方法中要写js的名称 例如： window.showTopRightBtn("hello","share"); 第一个参数是按钮文案
     * 第二个参数是js方法名称。 此动作会在右上角呈现一个按钮，按按钮之后将会调用js名称为 share 的方法
     *
     * @param text       按钮文案
     * @param jsFunction js方法的名称
     */
    @JavascriptInterface
    public void showTopRightBtn(String text, String jsFunction) {
        try {
            Message msg = new Message();
            // Handler code 9 carries the callback name in msg.obj and the button label in the data
            // Bundle under "text".
            msg.what = 9;
            msg.obj = jsFunction;

            Bundle bundle = new Bundle();
            bundle.putString("text", text);

            msg.setData(bundle);

            mBrowserHandler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * js2java 弹出提示文案
     *
     * @param jsonStr
     */
    @JavascriptInterface
    public void showMessageAlert(String jsonStr) {

        // A null or malformed JSON string makes Gson return null or throw; either way the catch
        // below ends the call with no dialog.
        try {
            Gson mGson = new Gson();
            final AlertMessageStr alertMessageStr = mGson.fromJson(jsonStr,
                    new TypeToken<AlertMessageStr>() {
                    }.getType());

            SweetAlertDialog sa = new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE)
                    .setTitleText(alertMessageStr.getTitle()).setContentText(alertMessageStr.getMessage());
            // Button layout depends on which texts are present: left only or right only gives one
            // confirm button with that text and posts code 7; both gives cancel (left, code 7) and
            // confirm (right, code 6); neither shows the dialog with its default button and no
            // callbacks.
            if (alertMessageStr.getRightText() == null && alertMessageStr.getLeftText() != null) {
                sa.setConfirmText(alertMessageStr.getLeftText()).setConfirmClickListener(
                        new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();
                                // Callbacks are posted only when non-null and non-empty, so the
                                // JSON may omit them to make a button just dismiss.
                                if (alertMessageStr.getLeftCallback() != null && !alertMessageStr.getLeftCallback().equals("")) {
                                    Message msg = new Message();
                                    msg.what = 7;
                                    msg.obj = alertMessageStr.getLeftCallback();
                                    mBrowserHandler.sendMessage(msg);
                                }
                            }
                        });
            } else if (alertMessageStr.getLeftText() == null && alertMessageStr.getRightText() != null) {
                sa.setConfirmText(alertMessageStr.getRightText()).setConfirmClickListener(
                        new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();
                                if (alertMessageStr.getRightCallback() != null && !alertMessageStr.getRightCallback().equals("")) {
                                    Message msg = new Message();
                                    msg.what = 7;
                                    msg.obj = alertMessageStr.getRightCallback();
                                    mBrowserHandler.sendMessage(msg);
                                }
                            }
                        });
            } else if (alertMessageStr.getLeftText() != null && alertMessageStr.getRightText() != null) {
                sa.setCancelText(alertMessageStr.getLeftText()).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                        if (alertMessageStr.getLeftCallback() != null && !alertMessageStr.getLeftCallback().equals("")) {
                            Message msg = new Message();
                            msg.what = 7;
                            msg.obj = alertMessageStr.getLeftCallback();
                            mBrowserHandler.sendMessage(msg);
                        }
                    }
                }).setConfirmText(alertMessageStr.getRightText()).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                        if (alertMessageStr.getRightCallback() != null && !alertMessageStr.getRightCallback().equals("")) {
                            Message msg = new Message();
                            // Unlike the single-button cases, the right-hand button of a
                            // two-button dialog posts code 6, matching the confirm path of
                            // showOperableAlertWithInfo.
                            msg.what = 6;
                            msg.obj = alertMessageStr.getRightCallback();
                            mBrowserHandler.sendMessage(msg);
                        }
                    }
                });
            }
            sa.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void loadingStart() {
        // Codes 10 and 11 take no payload; loadingEnd posts the matching code.
        mBrowserHandler.sendEmptyMessage(10);
    }

    @JavascriptInterface
    public void loadingEnd() {
        mBrowserHandler.sendEmptyMessage(11);
    }

    @JavascriptInterface
    public void showOperableAlertWithInfo(String title, String msg,
                                          final String confirmJavascript, final String cancelJavascript) {
        // Buttons use the app's cancel and OK strings; cancel posts code 7 and confirm posts code
        // 6, each only when its script name is non-empty.
        SweetAlertDialog sa = new SweetAlertDialog(context,
                SweetAlertDialog.NORMAL_TYPE).setTitleText(title).setContentText(msg)
                .showCancelButton(true).setCancelText(context.getString(R.string.cancel))
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                        if (cancelJavascript != null
                                && !cancelJavascript.equals("")) {
                            Message msg = new Message();
                            msg.what = 7;
                            msg.obj = cancelJavascript;
                            mBrowserHandler.sendMessage(msg);
                        }

                    }
                }).setConfirmText(context.getString(R.string.ok))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                        if (confirmJavascript != null
                                && !confirmJavascript.equals("")) {
                            Message msg = new Message();
                            msg.what = 6;
                            msg.obj = confirmJavascript;
                            mBrowserHandler.sendMessage(msg);
                        }
                    }
                });
        sa.show();
    }

    @JavascriptInterface
    public void telephoneWithPhoneNumber(final String phone) {
        // Asks the user first; the CALL_PHONE permission is requested only after they confirm, and
        // the call starts only after the permission is granted.
        SweetDialogHelper.showNormalDialog(
                context,
                null,
                context.getString(R.string.string_phone_call_hint, phone),
                true,
                context.getString(R.string.cancel),
                context.getString(R.string.ok),
                new SweetDialogHelper.SweetDialogClickCallback() {
                    @Override
                    public void onClickCancel() {
                    }

                    @Override
                    public void onClickConfirm() {
                        Acp.getInstance(context).request(new AcpOptions.Builder()
                                        .setPermissions(Manifest.permission.CALL_PHONE)
                                        .build(),
                                new AcpListener() {
                                    @Override
                                    public void onGranted() {
                                        try {
                                            // ACTION_CALL dials at once, with no dialer screen;
                                            // the SecurityException catch covers a permission
                                            // revoked between grant and start.
                                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
                                                    + phone));
                                            context.startActivity(intent);
                                        } catch (SecurityException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onDenied(List<String> permissions) {
                                        ToastHelper.showToastShort(context, "权限获取失败");
                                    }
                                });
                    }
                }, false);
    }

    @JavascriptInterface
    public void gotoBradetecMap(String mMapType, String mapSid, boolean isPark) {

        try {

            // mMapType is parsed as the floor id and mapSid as the map id; isPark picks the
            // parking map or the shop map. A parse failure shows the location-failure toast.
            if (isPark) {
                MapActivityHelper mMapActivityHelper = new MapActivityHelper();
                long mapsid = Long.valueOf(mapSid);
                int floorid = Integer.valueOf(mMapType);
                mMapActivityHelper.goParking(context, mapsid, floorid);

            } else {

                MapActivityHelper mMapActivityHelper = new MapActivityHelper();
                long mapId = Long.valueOf(mapSid);
                int floorId = Integer.valueOf(mMapType);
                mMapActivityHelper.goShop(context, mapId, floorId);
            }
        } catch (Exception e) {
            e.printStackTrace();
            com.bradetec.kingmo.helper.common.ToastHelper.showToastShort(context,
                    context.getString(R.string.fragment_map_location_address_fail));
        }
    }

    @JavascriptInterface
    public void gotoCart(String type, String closeAfterGotoCart) {
        // Only type "eshop" opens the cart, and only if redirectLoginPageIfNotLogin() returns
        // true; any other type opens nothing.
        if (type.equals("eshop")) {
            if (mLoginHelper.redirectLoginPageIfNotLogin()) {
                ActivityStartHelper.goActivityWhickNestSomefragment(context,
                        GouWuCheFragment.class, null);
            }
        }
        // The current page is closed whenever the flag is "true", even if the cart was not opened.
        if (closeAfterGotoCart.equals("true")) {
            closeCurrentPage();
        }
    }

    @JavascriptInterface
    public void goLogin() {
        ActivityStartHelper
                .startActivity(context,
                        Login.class, null);
    }

    @JavascriptInterface
    public String getShopId() {
        // Unlike the other id getters, the value is passed on without a null-to-empty
        // substitution.
        String shopid = mBrowserJSHelper.getShopPageParamter();
        Log.d(TAG, shopid);
        return shopid;
    }

    @JavascriptInterface
    public String getGoodsId() {
        String goodsid = mBrowserJSHelper.getGoodPageParamter();
        // Null is turned into "" so the script always receives a string; the gift, activity and
        // coupon getters below follow the same pattern.
        if (goodsid == null) {
            goodsid = "";
        }
        Log.d(TAG, goodsid);
        return goodsid;
    }

    @JavascriptInterface
    public String getGiftId() {
        String goodsid = mBrowserJSHelper.getGiftPageParamter();
        if (goodsid == null) {
            goodsid = "";
        }

        Log.d(TAG, goodsid);
        return goodsid;
    }

    @JavascriptInterface
    public String getActivityId() {
        String activityid = mBrowserJSHelper.getActivityPageParamter();
        if (activityid == null) {
            activityid = "";
        }

        Log.d(TAG, activityid);
        return activityid;
    }

    @JavascriptInterface
    public String getActivityPageParamter() {
        // Returns the same value as getActivityId; both names are exposed to scripts.
        String activityid = mBrowserJSHelper.getActivityPageParamter();
        if (activityid == null) {
            activityid = "";
        }

        Log.d(TAG, activityid);
        return activityid;
    }

    @JavascriptInterface
    public String getCouponId() {
        String couponid = mBrowserJSHelper.getCouponPageParamter();
        if (couponid == null) {
            couponid = "";
        }
        Log.d(TAG, couponid);
        return couponid;
    }

    @JavascriptInterface
    public void Redirect(String url, String title) {
        // Argument order is swapped here: Redirect takes (url, title) while redirectURL takes
        // (title, url).
        redirectURL(title, url);
    }

    @JavascriptInterface
    public void Redirect(String url) {
        redirectURL(url);
    }

    @JavascriptInterface
    public void redirectURL(String title, String url) {
        try {
            // Null URLs and calls that FastClickUtil reports as too quick are dropped without any
            // navigation.
            if (url == null || FastClickUtil.isFastClick()) {
                return;
            }
            if (url.indexOf("http://") == 0
                    || url.indexOf("https://") == 0) {
                ActivityStartHelper.goActivityWhickNestBrowserfragment(
                        context, title, url, false, false, vpToken);
            } else {
                redirectLocalHtml(url, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void redirectURL(String url) {
        try {
            if (url == null || FastClickUtil.isFastClick()) {
                return;
            }
            if (url.indexOf("http://") == 0 || url.indexOf("https://") == 0) {
                // Same as the titled overload except it passes no title and true instead of false
                // as the fourth argument.
                ActivityStartHelper.goActivityWhickNestBrowserfragment(
                        context, "", url, true, false, vpToken);
            } else {
                redirectLocalHtml(url, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void goZiZhuJiFenActivity() {
    }

    @JavascriptInterface
    public void share(String shareTitle, String shareDesciption,
                      String shareUrl, String shareImage) {
        // Repeated quick calls are dropped, so only one share message reaches the handler.
        if (FastClickUtil.isFastClick()) {
            return;
        }
        OneKeyShareBean wanmaeiOneKeyShare = new OneKeyShareBean();
        wanmaeiOneKeyShare.setDesc(shareDesciption);
        wanmaeiOneKeyShare.setName(shareTitle);
        wanmaeiOneKeyShare.setUrl(shareUrl);
        if (shareImage != null) {
            if (shareImage.contains("http://")
                    || shareImage.contains("https://")) {
                shareImage = shareImage.replace("https://", "http://");
                wanmaeiOneKeyShare.setImageurl(shareImage);
            }
        }

        Message msg = new Message();
        msg.obj = wanmaeiOneKeyShare;
        // Handler code 0 carries the whole OneKeyShareBean as msg.obj.
        msg.what = 0;
        mBrowserHandler.sendMessage(msg);

        L.i(TAG, "share url: " + shareUrl);
        L.i(TAG, "share title:" + shareTitle);
        L.i(TAG, "share des:" + shareDesciption);
        L.i(TAG, "share img:" + shareImage);

    }

    /**
     * 跳转泊车页面
     */
    @JavascriptInterface
    public void openMapParking(String mapSid, String mapType) {
        try {

            // Same parking path as gotoBradetecMap with isPark true, with mapType parsed as the
            // floor id.
            MapActivityHelper mMapActivityHelper = new MapActivityHelper();
            long mapsid = Long.valueOf(mapSid);
            int floorid = Integer.valueOf(mapType);
            mMapActivityHelper.goParking(context, mapsid, floorid);

        } catch (Exception e) {
            e.printStackTrace();
            com.bradetec.kingmo.helper.common.ToastHelper.showToastShort(context,
                    context.getString(R.string.fragment_map_location_address_fail));
        }
    }

    @JavascriptInterface
    public void openShopCoupons(String shopId) {
    }

    /**
     * 商户商品列表
     */
    @JavascriptInterface
    public void openShopGoods(String shopId) {
        try {
            // A non-numeric shopId throws here and nothing opens.
            int iShopId = Integer.valueOf(shopId);

            Bundle mBundle = new Bundle();
            // The fragment reads its arguments from a Bundle stored under the "bundle" key, with
            // the id under "shopid"; the detail screens below use "id" instead, so keys must match
            // the target fragment.
            mBundle.putInt("shopid", iShopId);
            ActivityStartHelper.goActivityWhickNestSomefragment(context,
                    ShangPinFragment.class, null, "bundle", mBundle);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * 商户活动列表
     */
    @JavascriptInterface
    public void openShopActivitys(String shopId) {
        try {
            int iShopId = Integer.valueOf(shopId);

            Bundle mBundle = new Bundle();
            mBundle.putInt("shopid", iShopId);
            ActivityStartHelper.goActivityWhickNestSomefragment(context,
                    HuoDongFragment.class, null, "bundle", mBundle);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取礼品套装详情页传递的参数
     */
    @JavascriptInterface
    public String getGiftSuitPageParamter() {

        // Reads the same gift parameter as getGiftId, so a suit page and a gift page share one
        // stored id.
        String suitid = mBrowserJSHelper.getGiftPageParamter();
        if (suitid == null) {
            suitid = "";
        }
        Log.d(TAG, suitid);
        return suitid;
    }

    /**
     * 获取我的优惠券详情页传递的参数
     */
    @JavascriptInterface
    public String getMineCouponDetailPageParamter() {
        String detailid = mBrowserJSHelper.getMineCouponDetailPageParamter();
        if (detailid == null) {
            detailid = "";
        }
        Log.d(TAG, detailid);
        return detailid;
    }

    /**
     * 积分商城加入购物车
     */
    @JavascriptInterface
    public void giftAddToShoppingCart(int nId, int mCount) {
        // Numeric arguments come straight from script; no parsing or validation happens here
        // before the helper adds to the cart.
        JiFenShangChengHelper jiFenShangChengHelper = new JiFenShangChengHelper(
                context);
        jiFenShangChengHelper.addGiftToCart(nId, mCount);
    }

    /**
     * 积分商城加入购物车 套装
     */
    @JavascriptInterface
    public void giftSuitAddToShoppingCart(int ngiftSuitId, int mCount) {
        JiFenShangChengHelper jiFenShangChengHelper = new JiFenShangChengHelper(
                context);
        jiFenShangChengHelper.addSuitToCart(ngiftSuitId, mCount);
    }

    /**
     * 获取Mac地址
     */
    @JavascriptInterface
    public String getMac() {

        String strMac = "";
        try {
            // Returns "" when the MAC lookup throws.
            strMac = CommonUtil.getLocalMacAddress(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strMac;

    }

    /**
     * 查看大图浏览
     */
    @JavascriptInterface
    public void openBigPictureGallery(String urls) {
        try {
            Intent intent = new Intent(context, ImageGalleryActivity.class);
            // The URL list is passed through as one string under "urls"; ImageGalleryActivity
            // parses it.
            intent.putExtra("urls", urls);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 按推送参数跳转页面 type跳转类型 ，param 跳转参数
     */
    @JavascriptInterface
    public void openPageByPushParamater(String type, String param) {

        try {
            // A non-numeric type throws NumberFormatException and is ignored. A type of 0 or a
            // null param means nothing is dispatched.
            int icustomactiontype = Integer.valueOf(type);
            CustomActionParam customActionParam = new CustomActionParam(icustomactiontype, param);

            if (customActionParam != null && customActionParam.getType() != 0 && customActionParam.getParam() != null) {
                UmengCustomClickHelper umengCustomClickHelper = new UmengCustomClickHelper();
                umengCustomClickHelper.dealWithCustomAction(context, customActionParam);
            }

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * 播放摇一摇的音效
     */
    @JavascriptInterface
    public void playShakeDefaultSound() {
        try {

            // Each call builds its own player and releases it in onCompletion, so rapid calls
            // overlap rather than queue; a failed create lands in the catch.
            MediaPlayer mp = MediaPlayer.create(context, R.raw.shake2);
            mp.setLooping(false);
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    player.release();
                }
            });
            mp.start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 调用摇一摇 震动效果
     */
    @JavascriptInterface
    public void playShakeVibrate() {
        try {
            Vibrator mVibrator = (Vibrator) context.getApplicationContext()
                    .getSystemService(context.VIBRATOR_SERVICE);
            // With repeat -1 the pattern plays once: wait 500 ms, vibrate 200 ms, pause 500 ms,
            // vibrate 200 ms.
            mVibrator.vibrate(new long[]{500, 200, 500, 200}, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public int getMallId() {
        // Read from the library's mall setting rather than from page storage.
        return LibraryMallHelper.getMallId(context);
    }

    /**
     * 多页面切换
     *
     * @param mJSON
     * @param position
     */
    @JavascriptInterface
    public void redirectLocalHtmlMultiple(String mJSON, String position) {

        if (mJSON != null) {

            try {
                Gson mGson = new Gson();
                List<RedirectLocalHtmlMutipleInfo> mlist = mGson.fromJson(mJSON,
                        new TypeToken<List<RedirectLocalHtmlMutipleInfo>>() {
                        }.getType());

                if (mlist != null && mlist.size() > 0) {

                    List<String> urls = new ArrayList<String>();
                    List<String> paramers = new ArrayList<String>();

                    for (RedirectLocalHtmlMutipleInfo mInfo : mlist) {

                        // Entries lacking a page or params are dropped from both lists together,
                        // so urls[i] always pairs with paramers[i].
                        if (mInfo != null && mInfo.getPage() != null && mInfo.getParams() != null) {
                            urls.add(mInfo.getPage());

                            String jsParameters = null;
                            try {
                                // Decoding then re-encoding normalises the params: "a%3D1" and
                                // "a=1" both end as "a%3D1". If decoding fails, null is added so
                                // the two lists stay aligned.
                                jsParameters = URLDecoder.decode(mInfo.getParams());
                                jsParameters = URLEncoder.encode(jsParameters);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            paramers.add(jsParameters);
                        }
                    }

                    // Opens nothing when no entry survives the filter; the paramers check is
                    // implied by the urls check because both grow together.
                    if (urls != null && urls.size() > 0 && paramers != null && paramers.size() > 0) {
                        BrowserViewPagerParamterInfo model = new BrowserViewPagerParamterInfo();
                        model.setType(-1);
                        model.setUrls(urls);
                        model.setParams(paramers);
                        // position must be numeric; otherwise NumberFormatException is caught and
                        // no pager opens. Its range is not checked against the URL count here.
                        model.setPosition(Integer.valueOf(position));

                        ActivityStartHelper.goActivityWhickNestViewPagerBrowserfragment(context, null, true, false, null, model);
                    }
                }

            } catch (JsonSyntaxException e) {
                e.printStackTrace();

            } catch (NumberFormatException e) {
                e.printStackTrace();

            }
        }
    }

    /**
     * 获取离线包路径
     *
     * @return
     */
    @JavascriptInterface
    public String getLocalHtmlPath() {
        // Used by redirectLocalHtml and openLocalFile as the prefix for local pages, so any change
        // here changes where both resolve pages.
        String path = new TemplatesHelper(context).getLocalContentPath() + "/";
        path = path.replace("content://com.bradetec.kingmo.localhtmlprovider/sdcard", "file:///sdcard");
        return path;
    }

    /**
     * 跳转本地离线包
     *
     * @param page
     * @param params
     */
    @JavascriptInterface
    public void redirectLocalHtml(String page, String params) {
        try {
            if (page == null) {
                return;
            }
            // Web URLs open directly; everything else is resolved against the local content
            // package first.
            if (page.indexOf("http://") == 0 || page.indexOf("https://") == 0) {
                ActivityStartHelper.goActivityWhickNestBrowserfragment(
                        context, null, page, true, false, vpToken);
            } else {
                String mCurrentLocalContentPath = getLocalHtmlPath();

                String newPage = "";
                if (page.contains("content://com.bradetec.kingmo.localhtmlprovider")) {

                    String tempPage = page.replace("content://com.bradetec.kingmo.localhtmlprovider/sdcard", "file:///sdcard");
                    tempPage = tempPage.replace(mCurrentLocalContentPath, "");
                    newPage = mCurrentLocalContentPath + tempPage;
                } else {
                    TemplatesHelper mTemplatesHelper = new TemplatesHelper(context);
                    // A plain relative page name is handed to TemplatesHelper, which chooses the
                    // local file or a web URL.
                    String tempPage = mTemplatesHelper.getLocalpathOrHttpurl(page);
                    newPage = tempPage;
                }
                ActivityStartHelper.goActivityWhickNestBrowserfragment(context, null, newPage, true, false, vpToken);
            }
            // Params are stored after the page is launched and for both web and local pages; a
            // null value leaves any previous jsParams in place.
            if (params != null)
                mBrowserJSHelper.setNormalPageParamter(JSPARAMS, params, 5);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void openLocalFile(String page, String params, String isClose, String transparent) {
        try {
            if (page == null) {
                return;
            }
            if (page.indexOf("http://") == 0 || page.indexOf("https://") == 0) {
                ActivityStartHelper.goActivityWhickNestBrowserfragment(
                        context, null, page, true, false, vpToken);
            } else {
                String mCurrentLocalContentPath = getLocalHtmlPath();

                String newPage = "";
                if (page.contains("content://com.bradetec.kingmo.localhtmlprovider")) {

                    String tempPage = page.replace("content://com.bradetec.kingmo.localhtmlprovider/sdcard", "file:///sdcard");
                    tempPage = tempPage.replace(mCurrentLocalContentPath, "");
                    newPage = mCurrentLocalContentPath + tempPage;
                } else {
                    TemplatesHelper mTemplatesHelper = new TemplatesHelper(context);
                    String tempPage = mTemplatesHelper.getLocalpathOrHttpurl(page);
                    newPage = tempPage;
                }

                // The extra trailing true asks ActivityStartHelper for the transparent variant of
                // the browser page.
                if (transparent.equals("true")) {
                    ActivityStartHelper.goActivityWhickNestBrowserfragment(context, null, newPage, true, false, vpToken, true);
                } else {
                    ActivityStartHelper.goActivityWhickNestBrowserfragment(context, null, newPage, true, false, vpToken);
                }

                // Closing happens only on the local-file branch; a web URL never closes the
                // current page.
                if (isClose.equals("true")) {
                    closeCurrentPage();
                }
            }
            // As in redirectLocalHtml, params are stored for web and local pages alike.
            if (params != null) {
                mBrowserJSHelper.setNormalPageParamter(JSPARAMS, params, 5);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 商户详情
     */
    @JavascriptInterface
    public void openShopInfo(String shopId) {
        try {
            int iShopId = Integer.valueOf(shopId);

            Bundle mBundle = new Bundle();
            // Detail fragments read the id under "id", unlike the list fragments, which use
            // "shopid".
            mBundle.putInt("id", iShopId);
            ActivityStartHelper.goActivityWhickNestSomefragment(context,
                    ShangHuDetailsFragment.class, null, "bundle", mBundle);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * 美食娱乐详情
     */
    @JavascriptInterface
    public void openFoodInfo(String foodId) {
        try {
            int iFoodId = Integer.valueOf(foodId);

            Bundle mBundle = new Bundle();
            mBundle.putInt("id", iFoodId);
            ActivityStartHelper.goActivityWhickNestSomefragment(context,
                    CanTingDetailsFragment.class, null, "bundle", mBundle);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * 活动详情
     */
    @JavascriptInterface
    public void openActiveInfo(String activeId) {
        try {
            int iActiveId = Integer.valueOf(activeId);
            // TemplatePagesHelper picks the page for the activity detail; the null is passed
            // through as its last argument.
            new TemplatePagesHelper(context).goActivityActivityInfo(context, iActiveId, null);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * 礼品详情
     */
    @JavascriptInterface
    public void openGiftInfo(String gId) {
        try {
            int iGId = Integer.valueOf(gId);
            new TemplatePagesHelper(context).goActivityGiftInfo(context, iGId, null);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void openGiftSuitInfo(String sId) {
    }

    /**
     * 商品详情
     */
    @JavascriptInterface
    public void openGoodsInfo(String gId) {
        try {
            int iGId = Integer.valueOf(gId);
            new TemplatePagesHelper(context).goActivityGoodsInfo(context, iGId, null);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * 优惠券详情
     */
    @JavascriptInterface
    public void openCouponInfo(String cId) {
        try {
            int iCId = Integer.valueOf(cId);
            new TemplatePagesHelper(context).goActivityCouponInfo(context, iCId, null);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置本地存储
     *
     * @param name
     * @param value
     */
    @JavascriptInterface
    public void setStorageByName(String name, String value) {

        // Uses the same store as the named setters, so a page that sets "orderId" or
        // "eshop_cartitems" here overwrites what pay or setCartItems wrote.
        mBrowserJSHelper.setNormalPageParamter(name, value);
    }

    /**
     * 获得本地存储
     */
    @JavascriptInterface
    public String getStorageByName(String name) {
        // Reads any key in the shared store, including those written by the dedicated setters.
        return mBrowserJSHelper.getNormalPageParamter(name);
    }

    /**
     * 设置订单号
     *
     * @param orderId
     */
    @JavascriptInterface
    public void setOrderId(String orderId) {

        // Read back through getOrderId; pay calls this before starting payment.
        mBrowserJSHelper.setNormalPageParamter("orderId", orderId);
    }

    /**
     * 设置订单入口名称
     *
     * @param entranceName
     */
    @JavascriptInterface
    public void setEntranceName(String entranceName) {
        mBrowserJSHelper.setNormalPageParamter("EntranceName", entranceName);
    }

    @JavascriptInterface
    public void openEshopOrderDetailId(String id) {
        // A non-numeric id throws NumberFormatException out of this call.
        ActivityStartHelper.goOrderDetailFragment(context,
                Integer.valueOf(id), null);
    }

    @JavascriptInterface
    public void versionUpdateCheck() {

        // Quick repeated taps are dropped so only one update check runs.
        if (FastClickUtil.isFastClick()) {
            return;
        }
        // The loading dialog is created here and handed to UpdateHelper, which decides when to
        // show and dismiss it.
        Dialog progDialog = LoadingDialog
                .createLoadingDialog(context);

        new UpdateHelper(context).checkUserClick(progDialog);
    }

    @JavascriptInterface
    public String getLoadingHost() {
        // Fixed host string returned to scripts; it does not depend on any stored state.
        return "https://m.mall.example/";

    }

    @JavascriptInterface
    public boolean isLogin() {

        // Has a side effect: when the user is not logged in, the Login screen is opened before
        // false is returned. restaurantBook, restaurantComment, shopComment, restaurantOrderdish
        // and goActivityMyIntegral rely on this to send users to log in.
        boolean isLogin = mLoginHelper.isLogin();
        if (!isLogin) {
            ActivityStartHelper
                    .startActivity(context,
                            Login.class);

        }
        return isLogin;
    }

    /**
     * 餐厅预订
     *
     * @param restaurantId
     */
    @JavascriptInterface
    public void restaurantBook(String restaurantId) {
        try {
            // Login is checked before the id is parsed, so a logged-out user reaches Login even
            // with a bad id.
            if (isLogin()) {
                int nRestaurantId = Integer.valueOf(restaurantId);
                Bundle bundle = new Bundle();
                bundle.putInt("restaurantid", nRestaurantId);

                ActivityStartHelper.goActivityWhickNestSomefragment(context,
                        RestaurantBookFragment.class, null, "bundle", bundle);
            }

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * 餐厅评论
     *
     * @param restaurantId
     */
    @JavascriptInterface
    public void restaurantComment(String restaurantId) {
        try {
            if (isLogin()) {
                int nRestaurantId = Integer.valueOf(restaurantId);
                Bundle bundle = new Bundle();
                bundle.putInt("restaurantid", nRestaurantId);

                ActivityStartHelper.goActivityWhickNestSomefragment(context,
                        CommentRestaurantFragment.class, null, "bundle", bundle);
            }

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void shopComment(String shopId) {
        try {
            if (isLogin()) {
                // The parsed value is a shop id placed under "shopid", although the variable
                // reuses the restaurant name.
                int nRestaurantId = Integer.valueOf(shopId);
                Bundle bundle = new Bundle();
                bundle.putInt("shopid", nRestaurantId);

                ActivityStartHelper.goActivityWhickNestSomefragment(context,
                        CommentShopFragment.class, null, "bundle", bundle);
            }

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * 餐厅评论列表
     *
     * @param restaurantId
     */
    @JavascriptInterface
    public void restaurantCommentList(String restaurantId) {
        // No login check, unlike restaurantComment; listing comments is open to everyone.
        try {
            int nRestaurantId = Integer.valueOf(restaurantId);
            Bundle bundle = new Bundle();
            bundle.putInt("restaurantid", nRestaurantId);

            ActivityStartHelper.goActivityWhickNestSomefragment(
                    context, CommentRestaurantListFragment.class,
                    null, "bundle", bundle);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void shopCommentList(String shopId) {
        try {
            int nRestaurantId = Integer.valueOf(shopId);
            Bundle bundle = new Bundle();
            bundle.putInt("shopid", nRestaurantId);

            ActivityStartHelper.goActivityWhickNestSomefragment(context,
                    CommentShopListFragment.class, null, "bundle", bundle);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * 餐厅点菜
     *
     * @param restaurantId
     */
    @JavascriptInterface
    public void restaurantOrderdish(String restaurantId) {
        try {
            // Login is required before the order-dishes screen opens.
            if (isLogin()) {

                int nRestaurantId = Integer.valueOf(restaurantId);
                ActivityStartHelper.goOrderDishesFragment(context,
                        nRestaurantId, null);
            }

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置购物车
     *
     * @param model
     */
    @JavascriptInterface
    public void setCartItems(String model) {

        String eshop_cartitems = "eshop_cartitems";
        // Stored under "eshop_cartitems"; getCartItems reads the same key.
        mBrowserJSHelper.setNormalPageParamter(eshop_cartitems, model);
    }

    /**
     * 获取购物车
     */
    @JavascriptInterface
    public String getCartItems() {
        return mBrowserJSHelper.getNormalPageParamter("eshop_cartitems");
    }

    /**
     * 设置秒杀token
     *
     * @param model
     */
    @JavascriptInterface
    public void setSeckillToken(String model) {
        String eshop_seckilltoken = "eshop_seckilltoken";


        try {
            // The token is written twice: wrapped as {"seckillToken": token} in jsParams for the
            // next page, and raw under "eshop_seckilltoken" for getSeckillToken. This replaces any
            // earlier jsParams value.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("seckillToken", model);
            mBrowserJSHelper.setNormalPageParamter(JSPARAMS, jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        mBrowserJSHelper.setNormalPageParamter(eshop_seckilltoken, model);
    }

    @JavascriptInterface
    public String getSeckillToken() {
        return mBrowserJSHelper.getNormalPageParamter("eshop_seckilltoken");
    }

    /**
     * 从本地存储读取秒杀商品信息，返回URL编码后的json
     */
    @JavascriptInterface
    public String getSkuId() {
        String urlencodeid = "";
        try {

            // Combines two stored entries: the key made from the SKU page path plus "eshopseckill"
            // holds timing data, and the bare path key holds price and id.
            TemplatePagesHelper mtPagesHelper = new TemplatePagesHelper(context);
            String sKUPagesHelper = mtPagesHelper.getLocalpathOrUrl_EshopSKU();
            // These helpers are built without vpToken, unlike the field, so they read with the
            // plain context.
            BrowserJSHelper mbrowserJSHelper = new BrowserJSHelper(context);
            String eshopseckill = mbrowserJSHelper.getNormalPageParamter(sKUPagesHelper + "eshopseckill");
            Gson mGson = new Gson();
            EshopSecKill sEshopSecKill = mGson.fromJson(eshopseckill, EshopSecKill.class);

            BrowserJSHelper mbrowserJSHelper2 = new BrowserJSHelper(context);
            String eshopseckillsku = mbrowserJSHelper2.getNormalPageParamter(sKUPagesHelper);
            EshopGoodSeckill sEshopGoodSeckill = mGson.fromJson(eshopseckillsku, EshopGoodSeckill.class);

            EshopGoodSeckillWebneed wsEshopSku = new EshopGoodSeckillWebneed();
            // Start, end and timestamp come from the sale record; discount price, price and id
            // come from the goods record.
            wsEshopSku.setStartTime(sEshopSecKill.getStartTime());
            wsEshopSku.setEndTime(sEshopSecKill.getEndTime());
            wsEshopSku.setTimestamp(sEshopSecKill.getTimestamp());
            wsEshopSku.setDiscountPrice(sEshopGoodSeckill.getDiscountPrice());
            wsEshopSku.setPrice(sEshopGoodSeckill.getPrice());
            wsEshopSku.setId(sEshopGoodSeckill.getId());

            String idencode = "";


            idencode = mGson.toJson(wsEshopSku, EshopGoodSeckillWebneed.class);
            // The JSON is URL-encoded in UTF-8; if any step above fails, including a missing
            // record, the method returns "".
            urlencodeid = URLEncoder.encode(idencode, "UTF-8");
        } catch (Exception e) {

        }
        return urlencodeid;
    }


    /**
     * 秒杀下单
     */
    @JavascriptInterface
    public void skuKill(String skuid) {

        EshopKillHelper mEshopKillHelper = new EshopKillHelper(context);
        // The skuid argument is not passed; EshopKillHelper works from its own state.
        mEshopKillHelper.skuKill();
    }

    /**
     * 发送购物车状态刷新广播
     */
    @JavascriptInterface
    public void cartStatusRefresh() {
        // Lets any open cart fragment reload after a page changes the cart.
        Intent intent = new Intent(GouWuCheFragment.BROADCAST_ACTION_NAME_REFRESH);
        context.sendBroadcast(intent);
    }

    @JavascriptInterface
    public void goApplyMemberCard() {
        // No login check is made before opening the membership-card application.
        ActivityStartHelper.goActivityWhickNestSomefragment(context,
                ApplyMemberCardFragment.class, null);
    }

    @JavascriptInterface
    public void refreshCardStatusActivity() {
        ApiGetHelper mApiGetHelper = new ApiGetHelper(context);

        // Fetches fresh user info for the current user id; failures reach onFailure, which does
        // nothing.
        mApiGetHelper.getUserInfo(mLoginHelper.getUserID(),
                new ApiGetCallback() {

                    @Override
                    public void onSuccess(String result) {
                        // ErrorCodeHelper decides whether the response is a success; the true
                        // argument is passed through unchanged.
                        Boolean isSuccess = ErrorCodeHelper
                                .checkSuccessOrError(context, result, true);
                        if (isSuccess) {
                            try {
                                Gson mGson = new Gson();
                                APIResultInfo<UserInfoSimple> returnValue = mGson
                                        .fromJson(
                                                result,
                                                new TypeToken<APIResultInfo<UserInfoSimple>>() {
                                                }.getType());
                                UserInfoSimple mInfo = returnValue.getItem();
                                // The fresh info is saved before branching, so later reads through
                                // LoginHelper see the new card status.
                                mLoginHelper.saveAllUserInfo(mInfo);
                                // 刷新卡片样式
                                if (mInfo.isBindCrmVipcard()) {

                                    // 关闭当前界面
                                    Intent intent = new Intent("broadcast_close_this");
                                    context.sendBroadcast(intent);
                                    // 刷新会员卡信息后打开会员卡页面
                                    ApiGetHelper mApiGetHelper = new ApiGetHelper(context);
                                    // The card page opens only in onFinish, after the member-card
                                    // data has been refreshed.
                                    mApiGetHelper.refreshMemberCardInfo(new RefreshCallback() {

                                        @Override
                                        public void onFinish() {
                                            TemplatePagesHelper mTemplatePagesHelper = new TemplatePagesHelper(context);
                                            String url = mTemplatePagesHelper.getLocalpathOrUrl_Card_Main();

                                            ActivityStartHelper.goActivityWhickNestBrowserfragmentHighLight(
                                                    context, context.getString(R.string.string_mine_membercard),
                                                    url, true, true, null, true);
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {

                    }
                });
    }

    /**
     * Written by openMemberCardPage's unbound-card branch; the bound branch uses a local variable
     * instead.
     */
    private String url;

    @JavascriptInterface
    public void openMemberCardPage() {
        // Requires both a positive user id and stored user info; otherwise the Login screen opens.
        if (mLoginHelper.getUserID() > 0 && (mLoginHelper.getUserInfo() != null)) {
            UserInfoSimple myUserBaseInfo = mLoginHelper.getUserInfo();
            // A bound card opens the highlighted card main page; an unbound user is sent to the
            // VIP setup page.
            if (myUserBaseInfo.isBindCrmVipcard()) {
                TemplatePagesHelper mTemplatePagesHelper = new TemplatePagesHelper(
                        context);
                String url = mTemplatePagesHelper.getLocalpathOrUrl_Card_Main();

                ActivityStartHelper.goActivityWhickNestBrowserfragmentHighLight(
                        context, context.getString(R.string.string_mine_membercard),
                        url, true, true, null, true);
            } else {
                TemplatePagesHelper mTemplatePagesHelper = new TemplatePagesHelper(
                        context);
                url = mTemplatePagesHelper.getLocalpathOrUrl_Setuser_Vip();

                ActivityStartHelper
                        .goActivityWhickNestBrowserfragment(
                                context,
                                context.getString(R.string.fragment_vip_title_str),
                                url, true, true);
            }
        } else {
            ActivityStartHelper
                    .startActivity(context, Login.class, null);
        }
    }

    @JavascriptInterface
    public void refreshCardInfo() {
        // 刷新cardinfo页面
        Intent intent = new Intent("broadcast_refresh_cardinfo");
        // Broadcast for a card-info page to refresh itself; no data is carried.
        context.sendBroadcast(intent);
    }

    @JavascriptInterface
    public void openMineCoupon() {
        TemplatePagesHelper mtPagesHelper = new TemplatePagesHelper(context);
        String url = mtPagesHelper.getLocalpathOrUrl_Mine_Coupon();

        // Opens the user's coupon page in a browser fragment that also receives vpToken.
        ActivityStartHelper
                .goActivityWhickNestBrowserfragment(
                        context,
                        context.getString(R.string.fragment_title_mine_coupon),
                        url, true, true, null, vpToken, false);
    }

    /**
     * 调用扫一扫页面
     *
     * @param jsFunction
     */
    @JavascriptInterface
    public void scanQRCode(final String jsFunction) {
        // Camera permission is requested first; the scanner opens only once it is granted.
        Acp.getInstance(context).request(new AcpOptions.Builder()
                        .setPermissions(Manifest.permission.CAMERA)
                        .build(),
                new AcpListener() {
                    @Override
                    public void onGranted() {
                        Bundle b = new Bundle();
                        // The script callback name travels in the bundle under "jsFunction" for
                        // ScanCodeActivity.
                        b.putString("jsFunction", jsFunction);
                        ActivityStartHelper.startActivity(context,
                                ScanCodeActivity.class, b, null, 0);
                    }

                    @Override
                    public void onDenied(List<String> permissions) {
                        com.bradetec.kingmo.helper.common.ToastHelper.showToastShort(context, "权限获取失败");
                    }
                });
    }

    /**
     * 跳转我的积分
     */
    @JavascriptInterface
    public void goActivityMyIntegral() {
        L.i("goActivityMyIntegral");
        // isLogin opens Login when the user is logged out, so the credit page opens only for
        // logged-in users.
        if (isLogin()) {
            TemplatePagesHelper mtPagesHelper = new TemplatePagesHelper(context);
            String url = mtPagesHelper.getLocalpathOrUrl_Card_Credit();
            ActivityStartHelper.goActivityWhickNestBrowserfragment(context,
                    null, url, true, false, vpToken);
        }
    }

    /**
     * 阻止父类touch事件
     */
    @JavascriptInterface
    public void preventParentTouchEvent() {
        // Broadcast to the view-pager browser so it stops handling the current touch gesture.
        Intent intent = new Intent(BrowserViewPagerFragment.BROADCAST_ACTION_NAME_preventParentTouchEvent);
        context.sendBroadcast(intent);
    }


    /**
     * 我的礼品
     */
    @JavascriptInterface
    public void goMineGiftList() {
        ActivityStartHelper.goActivityWhickNestSomefragment(context,
                MineGiftFragment.class, null);
    }

    /**
     * 跳转到我的礼品详情
     *
     * @param orderId
     */
    @JavascriptInterface
    public void goGiftOrderDetail(String orderId) {
        // Uses parseInt with no catch, so a non-numeric orderId throws out of this call.
        ActivityStartHelper.goGiftOrderDetailFragment(context, Integer.parseInt(orderId), null);
    }

    /**
     * 跳转到我的订单列表
     *
     * @param type    key: credit->我的积分 coupon->我的优惠券  foodplaza->我的餐厅点菜 goods->我的购物
     * @param isClose true 关闭当前页面 false 不关闭当前页面
     */
    @JavascriptInterface
    public void redirectAppOrderList(String type, String isClose) {

        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        // goods, coupon and foodplaza all open MineOrdersFragment, which reads "type" from the
        // bundle to pick its tab; credit opens the gift list without a bundle; any other type
        // opens nothing.
        if (type.equals("goods")) {
            ActivityStartHelper.goActivityWhickNestSomefragment(context, MineOrdersFragment.class, null, "bundle", bundle);
        } else if (type.equals("coupon")) {
            ActivityStartHelper.goActivityWhickNestSomefragment(context, MineOrdersFragment.class, null, "bundle", bundle);
        } else if (type.equals("foodplaza")) {
            ActivityStartHelper.goActivityWhickNestSomefragment(context, MineOrdersFragment.class, null, "bundle", bundle);
        } else if (type.equals("credit")) {
            ActivityStartHelper.goActivityWhickNestSomefragment(context, MineGiftFragment.class, null);
        }
        // The page still closes when no list was opened for an unknown type.
        if (isClose.equals("true")) {
            closeCurrentPage();
        }
    }

    /**
     * 跳转到我的订单详情
     *
     * @param type    key: credit->我的积分 coupon->我的优惠券  foodplaza->我的餐厅点菜 goods->我的购物
     * @param orderId
     * @param isClose true 关闭当前页面 false 不关闭当前页面
     */
    @JavascriptInterface
    public void redirectAppOrderDetail(String type, String orderId, String isClose) {
        try {
            // Each type has its own detail screen; a bad orderId throws inside the try, so the
            // close below is skipped.
            if (type.equals("goods")) {
                ActivityStartHelper.goOrderDetailFragment(context, Integer.valueOf(orderId), null);
            } else if (type.equals("coupon")) {
                ActivityStartHelper.goOrderCouponDetailFragment(context, Integer.valueOf(orderId), null);
            } else if (type.equals("foodplaza")) {
                ActivityStartHelper.goFoodOrderDetailFragment(context, Integer.valueOf(orderId), null);
            } else if (type.equals("credit")) {
                ActivityStartHelper.goGiftOrderDetailFragment(context, Integer.valueOf(orderId), null);
            }
            if (isClose.equals("true")) {
                closeCurrentPage();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 百度地图导航到商场
     */
    @JavascriptInterface
    public void getPathToMall() {
        // Navigation needs the map app named by the package string; if it is missing, a toast is
        // shown and its store listing opens instead.
        if (PackageHepler.isAvilible(context, "com.baidu.BaiduMap")) {
            try {
                MallInfo mallInfo = MallHelper.getMall(context);
                // Latitude comes from pointY and longitude from pointX; e.g. pointY 32.0 and
                // pointX 118.8 give "32.0,118.8".
                double destinationLat = mallInfo.getPointY(); // 终点坐标
                double destinationLng = mallInfo.getPointX();
                String destinationLatLngStr = String.valueOf(destinationLat)
                        + "," + String.valueOf(destinationLng);
                Intent intent = Intent
                        .getIntent("intent://map/direction?origin=我的位置" +
                                "&destination=latlng:" + destinationLatLngStr +
                                "|name:示例商场" + // 终点
                                "&destination_region=" +
                                "南京" + // 终点
                                "&mode=driving&" +
                                "src=thirdapp.navi.ExampleCo.ExampleMall" +
                                "#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
                context.startActivity(intent); // 启动调用
            } catch (URISyntaxException e) {
                Log.e("intent", e.getMessage());
            }
        } else {
            com.bradetec.kingmo.helper.common.ToastHelper.showToastShort(context, "您尚未安装百度地图");
            Uri uri = Uri.parse("market://details?id=com.baidu.BaiduMap");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // The store intent adds FLAG_ACTIVITY_NEW_TASK so it can start from a non-Activity
            // context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @JavascriptInterface
    public void getRefreshCallback(String callback) {
        Log.d("wang", callback);
        Message msg = new Message();
        msg.obj = callback;
        // Handler code 13 carries the script callback name as msg.obj.
        msg.what = 13;
        mBrowserHandler.sendMessage(msg);
    }

    /**
     * 按推送参数跳转页面
     *
     * @param type    跳转类型
     * @param param   对应类型的key id
     * @param isClose
     */
    @JavascriptInterface
    public void appPagePush(String type, String param, String isClose) {

        try {
            // Same dispatch as openPageByPushParamater, plus an optional close; a failure before
            // the close check leaves the page open.
            int icustomactiontype = Integer.valueOf(type);
            CustomActionParam customModel = new CustomActionParam(icustomactiontype, param);

            if (customModel != null && customModel.getType() != 0 && customModel.getParam() != null) {
                UmengCustomClickHelper umengCustomClickHelper = new UmengCustomClickHelper();
                umengCustomClickHelper.dealWithCustomAction(context, customModel);
            }
            if (isClose.equals("true")) {
                closeCurrentPage();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void uploadImage(String callback, String num) {
        Intent intent = new Intent(BrowserFragment.BROADCAST_ACTION_NAME_UPLOAD_RECEIPTS);
        intent.putExtra("callBack", callback);
        // The count arrives as a string and is sent under "type", with the callback under
        // "callBack", to the browser fragment's upload receiver.
        intent.putExtra("type", num);
        context.sendBroadcast(intent);
    }
}
