/*
 * Login screen that signs a member in with phone number and password, or hands off to WeChat
 * authorization, quick login, registration or password recovery. onCreate wires the views, the
 * WeChat API handle, two loading dialogs and three broadcast receiver registrations, and onClick
 * dispatches each button by view ID. A phone login posts a JSON body built by LoginHelper and
 * stores the returned user ID. requestHttpUserInfo then fetches and saves the full profile before
 * the activity finishes. Receivers let other components push results back here: a login or
 * registration broadcast triggers the same profile fetch, and a bind-phone broadcast shows a
 * confirmation dialog. The userName and userPwd fields are shared state: onClick fills them and
 * getLoginJSON reads them, so they must be set before requestHttpLogin runs.
 */
package com.bradetec.kingmo.activity.old;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.activity.old.ui.manager.ActivityTitleManager;
import com.bradetec.kingmo.activity.old.ui.manager.annotation.Bottom;
import com.bradetec.kingmo.activity.old.ui.manager.annotation.Title;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.ErrorBean;
import com.bradetec.kingmo.bean.SimpleUserInfo;
import com.bradetec.kingmo.bean.UserInfoSimple;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.kingmo.helper.DataHelper;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.kingmo.helper.TemplatePagesHelper;
import com.bradetec.kingmo.helper.api.ApiGetCallback;
import com.bradetec.kingmo.helper.api.ApiGetHelper;
import com.bradetec.kingmo.helper.api.RefreshCallback;
import com.bradetec.kingmo.helper.common.ConstantHelper;
import com.bradetec.kingmo.helper.common.JSONTools;
import com.bradetec.weibo.helper.L;
import com.bradetec.kingmo.helper.common.SweetDialogHelper;
import com.bradetec.kingmo.helper.common.ToastHelper;
import com.bradetec.kingmo.helper.http.ErrorCodeHelper;
import com.bradetec.kingmo.helper.http.HttpPostOrPutCallback;
import com.bradetec.kingmo.helper.http.HttpPostOrPutHelper;
import com.bradetec.kingmo.service.WeixinLoginRespBeginBroadcastReceiver;
import com.bradetec.kingmo.service.WeixinLoginRespEndBroadcastReceiver;
import com.bradetec.kingmo.view.dialogs.CustomDialog;
import com.bradetec.library.utils.EditTextUtils;
import com.bradetec.library.utils.FastClickUtil;
import com.bradetec.library.utils.StrUtil;
import com.bradetec.library.view.LoadingDialog;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.entity.StringEntity;

/**
 * @desc 登录界面
 */
@Title(leftButtonBackgroundType = 2, leftButtonClicked = "back", middleText = "登录/注册")
@Bottom(show = false)
public class Login extends BaseActivity {

    public static final String TAG = "Login";
    /**
     * Persists the temporary phone and the user ID, builds the login JSON body, saves the fetched
     * profile and adds the alias; built in onCreate with this activity.
     */
    private LoginHelper mLoginHelper;
    /**
     * Performs the profile request in requestHttpUserInfo; also created in onCreate, so both
     * helpers are null until then.
     */
    private ApiGetHelper mApiGetHelper;

    /**
     * 手机号输入框
     */
    private EditText et_login_phone;
    /**
     * 密码输入框
     */
    private EditText et_login_password;
    /**
     * 登录按钮
     */
    private View btn_login;

    /**
     * WeChat login button; its click only sends an authorization request when the client is
     * installed and supports the API.
     */
    private View btn_wx_login;

    /**
     * 忘记密码
     */
    private TextView tv_login_find_password1;

    /**
     * Whole row acts as the register link and opens Register.
     */
    private RelativeLayout tv_login_free_register;
    /**
     * 手机号
     */
    private String loginPhone;
    /**
     * WeChat API handle registered with the configured app ID in onCreate; isWXAppInstall and the
     * WeChat click both depend on it being set.
     */
    private IWXAPI api;
    /**
     * 登录快速
     */
    private View btn_login_quick;

    /**
     * Same object as this, kept as an Activity so helpers, toasts and context.finish() can use one
     * reference.
     */
    private Activity context;
    /**
     * Loading dialog handed to the two WeChat receivers; it is a separate instance from
     * mLoadingDialog, which the phone login flow shows and hides.
     */
    Dialog dialog;
    /**
     * 用户名
     */
    private String userName;

    /**
     * 用户密码
     */
    private String userPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must be looked up after setContentView, and the WeChat handle and dialogs must
        // exist before listeners and receivers that use them are attached.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_login);
        context = this;
        mLoginHelper = new LoginHelper(context);
        mApiGetHelper = new ApiGetHelper(context);
        et_login_phone = (EditText) findViewById(R.id.et_login_phone);
        // Phone field gets focus and the soft keyboard as soon as the screen opens.
        EditTextUtils.focusAndShowSoftInput(et_login_phone);
        et_login_password = (EditText) findViewById(R.id.et_login_password);
        btn_login = findViewById(R.id.btn_login);
        btn_wx_login = findViewById(R.id.btn_wx_login);
        tv_login_free_register = (RelativeLayout) findViewById(R.id.tv_login_free_register);
        tv_login_find_password1 = (TextView) findViewById(R.id.tv_login_find_password1);
        btn_login_quick = findViewById(R.id.btn_login_quick);

        String appid = ConstantHelper.getWeixinAppid(context);
        ConstantHelper.getWeixinAppSecret(context);
        //注册到微信

        api = WXAPIFactory.createWXAPI(context, appid, true);

        // Registration with the same app ID used to create the handle; sendReq in onClick relies
        // on it.
        api.registerApp(appid);


        // Must be created before registerReceiver, which passes this dialog into both WeChat
        // receivers.
        dialog= LoadingDialog.createLoadingDialog(context);

        // The activity itself is the listener for every button, so all clicks end up in onClick
        // and are told apart by view ID.
        btn_login.setOnClickListener(this);
        btn_wx_login.setOnClickListener(this);
        tv_login_free_register.setOnClickListener(this);
        tv_login_find_password1.setOnClickListener(this);
        btn_login_quick.setOnClickListener(this);
        // Dialog used by showLoading and hideLoading for the phone login and profile requests.
        mLoadingDialog = LoadingDialog.createLoadingDialog(context);
        ActivityTitleManager.getInstance().init(context);
        // Three receiver registrations made here are undone in onDestroy.
        registerReceiver();
        registerReceiver2();
        registerReceiver3();

    }

    private Dialog mLoadingDialog;

    @Override
    public void onStop() {
        // Leaving the screen cancels any spinner still showing, for example while a request is
        // still pending.
        mLoadingDialog.cancel();
        super.onStop();
    }

    /**
     * Exceptions from show are caught and logged, so a callback that shows the spinner cannot
     * crash the screen.
     */
    private void showLoading() {
        try {
            if (mLoadingDialog != null) {
                mLoadingDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Dismisses only a dialog that is showing, so every exit path of a request can call this even
     * if another path already hid it.
     */
    private void hideLoading() {
        try {
            if (mLoadingDialog != null) {
                if (mLoadingDialog.isShowing())
                    mLoadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        // Page tracking is paired: onPageStart and onResume here, onPageEnd and onPause in
        // onPause, all under the same page name.
        MobclickAgent.onPageStart("Login");//统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Login");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each unregister call matches a register call made in onCreate.
        unregisterReceiver();
        unregisterReceiver2();
        unregisterReceiver3();
    }


    /**
     * Unregisters both WeChat receivers created in registerReceiver; exceptions are logged rather
     * than thrown from onDestroy.
     */
    private void unregisterReceiver() {
        try {
            context.unregisterReceiver(mWeixinLoginRespBeginBroadcastReceiver);
            context.unregisterReceiver(mWeixinLoginRespEndBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    WeixinLoginRespBeginBroadcastReceiver mWeixinLoginRespBeginBroadcastReceiver;
    WeixinLoginRespEndBroadcastReceiver mWeixinLoginRespEndBroadcastReceiver;


    /**
     * Action strings the two WeChat receivers are registered for in registerReceiver.
     */
    public static final String ACTION_RECIVER_WEIXINRESPBEGIN = "action.bradetec.wx.resp.begin";
    public static final String ACTION_RECIVER_WEIXINRESPEND = "action.bradetec.wx.resp.end";

    /**
     * Builds the begin and end WeChat receivers, each with its own filter, and registers them in
     * separate try blocks so one failing registration does not stop the other.
     */
    private void registerReceiver() {
        mWeixinLoginRespBeginBroadcastReceiver = new WeixinLoginRespBeginBroadcastReceiver(context, dialog);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_RECIVER_WEIXINRESPBEGIN);


        mWeixinLoginRespEndBroadcastReceiver = new WeixinLoginRespEndBroadcastReceiver(context, dialog);
        IntentFilter filter2 = new IntentFilter();
        filter2.addAction(ACTION_RECIVER_WEIXINRESPEND);
        try {
            context.registerReceiver(mWeixinLoginRespBeginBroadcastReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            context.registerReceiver(mWeixinLoginRespEndBroadcastReceiver, filter2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        // Repeated taps within FastClickUtil's window are dropped, which keeps a double tap from
        // sending two login requests.
        if (FastClickUtil.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_login://登录
                L.i("onClick", "btn_login+btn_login");


                // Shows a toast and skips the request when either field is blank.
                if (isUserNameAndPwdValid()) {
                    // 把用户名和密码传到服务器进行验证
                    userName = et_login_phone.getText().toString().trim();
                    Log.v("userName", userName);
                    userPwd = et_login_password.getText().toString().trim();

                    if (!userName.equals("")) {
                        //验证手机规则
                        if (StrUtil.isPhone(userName)) {
                            // A number starting with 86 loses that prefix: "8613900001111" becomes
                            // "13900001111". replaceFirst removes the first "86", which startsWith
                            // guarantees is the prefix.
                            if(userName.startsWith("86")){
                                userName=userName.replaceFirst("86", "");
                            }
                            // The cleaned phone is stored before the request, so it is kept even
                            // if the login then fails.
                            mLoginHelper.saveLoginTempPhone(userName);
                            // Reads the userName and userPwd fields set just above through
                            // getLoginJSON.
                            requestHttpLogin();
                        } else {
                            ToastHelper.showToastShort(context, "请输入手机号码！");
                        }
                    } else {
                        ToastHelper.showToastShort(context, "请输入手机号码！");
                    }

                }
                // The event is logged on every tap of the login button, whether or not validation
                // passed.
                MobclickAgent.onEvent(context, "android_login_phone");
                return;

            case R.id.tv_login_free_register:
                L.i("onClick", "tv_login_free_register+Register");
                ActivityStartHelper.startActivity(context, Register.class);

                MobclickAgent.onEvent(context, "android_register");
                return;

            case R.id.tv_login_find_password1:

                L.i("onClick", "tv_login_find_password1+LoginFindPaw");
                ActivityStartHelper.startActivity(context, LoginFindPaw.class);
                return;
            case R.id.btn_wx_login:
                // isWXAppInstall shows its own toast when this is false, so nothing else is needed
                // on that path.
                if (isWXAppInstall()) {
                    Log.i(TAG, "btn_wx_login");
                    SendAuth.Req req = new SendAuth.Req();

                    // snsapi_userinfo asks WeChat for permission to read the user's profile; state
                    // is a fixed string that goes out with the request.
                    req.scope = "snsapi_userinfo";
                    req.state = "jingfeng_android";
                    // sendReq returns without waiting for the user; nothing in this method handles
                    // the reply.
                    api.sendReq(req);
                    Log.i(TAG, "btn_wx_login000000000000");

                }
                MobclickAgent.onEvent(context, "android_login_weixin");
                break;


            case R.id.btn_login_quick:
                L.i("onClick", "btn_login_quick+LoginQuick");
                // Clears both fields before switching to quick login, so the typed phone and
                // password are not left on this screen.
                TextNull();
                ActivityStartHelper.startActivity(context, LoginQuick.class);
                MobclickAgent.onEvent(context, "android_login_quick");
                break;
            default:
                break;
        }

    }

    private void requestHttpLoginCRM() {
        showLoading();
        HttpPostOrPutHelper httpPostOrPutHelper = new HttpPostOrPutHelper();
        String urlString = "https://m.mall.example/app/api/v1/member/mall/crm/cardlogin";
        httpPostOrPutHelper.httpPOST(urlString, getLoginJSONCRM(userName, userPwd),
                new HttpPostOrPutCallback<String>() {

                    @Override
                    public void onHttpSuccess(ResponseInfo<String> responseInfo) {

                        String result = responseInfo.result;
                        Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(Login.this, result, true);

                        if (isSuccess) {
                            //登录成功后
                            try {
                                Gson gson = new Gson();

                                APIResultInfo<UserInfoSimple> apiInfo = gson.fromJson(responseInfo.result, new TypeToken<APIResultInfo<UserInfoSimple>>() {
                                }.getType());
                                final UserInfoSimple userInfo = gson.fromJson(responseInfo.result, new TypeToken<UserInfoSimple>() {
                                }.getType());
                                if (userInfo != null) {
                                    final int userId = userInfo.getId();
                                    requestHttpUserInfo(userId);
                                    boolean needBindPhone = userInfo.isNeedBindPhone();
                                    if (needBindPhone) {

                                        hideLoading();
                                        CustomDialog.Builder customDialog = new CustomDialog.Builder(Login.this);
                                        customDialog.setTitle(R.string.string_dialog_notice).setText(R.string.string_bind_phone)
                                                .setNegativeButton(R.string.string_btn_cancel, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                    }
                                                })
                                                .setPositiveButton(R.string.string_btn_commit, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        ActivityStartHelper.goLoginBindPhoneActivity(Login.this, userId, null);
                                                    }
                                                });
                                        customDialog.create().show();
                                    } else {
                                        mLoginHelper.saveUserID(userInfo.getId());
                                        DataHelper mDataHelper = new DataHelper(Login.this);
                                        String token = mDataHelper.getDeviceToken();
                                        mDataHelper.saveDeviceToken(token, userInfo.getId(), userInfo.getPhone());

                                        String tipMessage = userInfo.getTipMessage();
                                        if (StringUtils.isNotEmpty(tipMessage)) {
                                            DataHelper.setTipMessage(tipMessage);
                                        }

                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            hideLoading();
                        }
                    }

                    @Override
                    public void onHttpFailure(HttpException error, String msg) {
                        hideLoading();
                        ToastHelper.showToastShort(Login.this, getString(R.string.my_message_serverconnectionerror_login));
                    }
                });

    }

    public String getLoginJSONCRM(String userName, String userPwd) {
        String JSON = null;
        try {
            JSON = mLoginHelper.getHttpPostJSONOfLoginCard(userName, userPwd);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return JSON;

    }

    /**
     * Posts the phone login. On success it stores the returned user ID and calls
     * requestHttpUserInfo, which hides the spinner and finishes the activity. Every failure path
     * hides the spinner and shows a toast.
     */
    private void requestHttpLogin() {
        showLoading();

        RequestParams params = new RequestParams();
        // The body is sent as JSON in UTF-8, matching the StringEntity encoding below.
        params.setHeader("Content-Type", "application/json;charset=UTF-8");
        // The 3000 passed to HttpUtils is its connection timeout in milliseconds.
        HttpUtils http = new HttpUtils(3000);
        try {
            params.setBodyEntity(new StringEntity(getLoginJSON(), "UTF-8"));
            http.send(HttpRequest.HttpMethod.POST, "https://m.mall.example/app/api/v1/member/login", params, new RequestCallBack<String>() {
                public void onFailure(HttpException error, String msg) {
                    error.printStackTrace();
                    hideLoading();
                    ToastHelper.showToastShort(context, getString(R.string.my_message_serverconnectionerror_login));

                }

                public void onSuccess(ResponseInfo<String> responseInfo) {
                    String result = responseInfo.result;
                    Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(context, result, false);
                    if (isSuccess) {
                        // userid stays 0 unless the response parses and carries a positive ID; a
                        // missing or non-positive ID such as -1 leads to the login-failed toast.
                        int userid = 0;
                        SimpleUserInfo sInfo = JSONTools.fromJSONString(responseInfo.result, SimpleUserInfo.class);
                        if (sInfo != null) {
                            if (sInfo.getId() > 0) {
                                userid = sInfo.getId();
                            }
                        }
                        if (userid == 0) {
                            hideLoading();
                            Toast.makeText(context, "登录失败，请重新登录！", Toast.LENGTH_LONG).show();
                        } else {
                            //保存用户ID

                            mLoginHelper.saveUserID(userid);

                            // When the account still needs a CRM card, the VIP page opens on top,
                            // yet the profile request below still runs and finishes this activity
                            // underneath.
                            if (sInfo.isNeedBindCrmCard()) {
                                hideLoading();
                                String setuser_Vip = new TemplatePagesHelper(context).getLocalpathOrUrl_Setuser_Vip();
                                ActivityStartHelper.goActivityWhickNestBrowserfragment(context, context.getString(R.string.fragment_vip_title_str), setuser_Vip, false, false);

                            }
                            requestHttpUserInfo(userid);
                        }

                    } else {
                        hideLoading();
                        // An error body that does not parse into ErrorBean leaves no toast; only
                        // the spinner is hidden.
                        ErrorBean errorBean = JSONTools.fromJSONString(responseInfo.result, ErrorBean.class);
                        if (errorBean != null) {
                            L.i("errorBean.getMessage()", errorBean.getMessage());
                            // Error code 8196 gets a fixed toast asking the user to check the user
                            // name and password; any other code shows the server's own message.
                            if (errorBean.getErrorCode() == 8196) {
                                Toast.makeText(context, "登录失败，请检查用户名或密码是否正确。", Toast.LENGTH_LONG).show();
                            } else {
                                ToastHelper.showToastShort(context, errorBean.getMessage());
                            }
                        }
                    }

                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * True only when WeChat is both installed and supports the API; on false it logs and shows a
     * toast.
     */
    public boolean isWXAppInstall() {
        boolean sIsWXAppInstalledAndSupported = api.isWXAppInstalled()
                && api.isWXAppSupportAPI();
        if (!sIsWXAppInstalledAndSupported) {
            Log.w(TAG, "~~~~~~~~~~~~~~微信客户端未安装，请确认");
            ToastHelper.showToastShort(context, "微信客户端未安装，请确认");
        }
        return sIsWXAppInstalledAndSupported;
    }

    private int getUserInfo(String result) {
        int userid = 0;
        try {
            SimpleUserInfo sInfo = JSONTools.fromJSONString(result, SimpleUserInfo.class);
            if (sInfo != null) {
                if (sInfo.getId() > 0) {
                    userid = sInfo.getId();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userid;

    }

    /**
     * 登录后获取用户信息，需要用户ID
     */
    private void requestHttpUserInfo(int userid) {
        // Shared by the phone login and both LoginSuccessReceiver branches. Loading is hidden on
        // each exit: after a non-success result, on an exception, on network failure, or just
        // before finish.
        mApiGetHelper.getUserInfo(userid, new ApiGetCallback() {
            @Override
            public void onSuccess(String result) {
                // When the result is not a success, the spinner is hidden and the activity stays
                // open.
                Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(context, result, true);
                if (isSuccess) {
                    try {
                        Gson gson = new Gson();
                        APIResultInfo<UserInfoSimple> apiInfo = new APIResultInfo<UserInfoSimple>();
                        apiInfo = gson.fromJson(result, new TypeToken<APIResultInfo<UserInfoSimple>>() {
                        }.getType());
                        // A response without an item makes the following calls throw; the catch
                        // below then hides the spinner and shows the login-failed toast.
                        UserInfoSimple userInfo = apiInfo.getItem();
                        mLoginHelper.saveAllUserInfo(userInfo);
                        //增加别名
                        mLoginHelper.aliasAdd(apiInfo.getItem().getId());

                        // DataHelper gets the application context here, so it is not tied to this
                        // activity, which finishes a few lines later.
                        DataHelper mDataHelper = new DataHelper(context.getApplicationContext());
                        String token = mDataHelper.getDeviceToken();
                        mDataHelper.saveDeviceToken(token, apiInfo.getItem().getId(), apiInfo.getItem().getPhone());
                        // Announces that member data changed; the matching receivers are
                        // registered elsewhere.
                        Intent intent1 = new Intent("member_refresh");
                        sendBroadcast(intent1);
                        // With a bound CRM VIP card, card info is refreshed first and the activity
                        // finishes only in onFinish; otherwise it finishes at once.
                        if (userInfo.isBindCrmVipcard()) {
                            new ApiGetHelper(context).refreshMemberCardInfo(new RefreshCallback() {
                                @Override
                                public void onFinish() {

                                    hideLoading();
                                    context.finish();
                                }
                            });
                        } else {
                            hideLoading();
                            context.finish();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        hideLoading();
                        Toast.makeText(context, "登录失败，请重新登录！", Toast.LENGTH_LONG).show();
                    }
                } else {
                    hideLoading();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                error.printStackTrace();
                hideLoading();
                // Same connection-error toast as a failed phone login.
                ToastHelper.showToastShort(context, getString(R.string.my_message_serverconnectionerror_login));
            }
        });
    }

    /**
     * @desc 清空控件文本
     */
    public void TextNull() {
        et_login_phone.setText("");//登录手机号清空
        et_login_password.setText("");
    }

    /**
     * Builds the phone login body from the userName and userPwd fields; returns null if the helper
     * throws, so callers get null rather than an exception.
     */
    public String getLoginJSON() {
        String JSON = null;
        try {
            JSON = mLoginHelper.getHttpPostJSONOfLoginPhone(userName, userPwd);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return JSON;

    }

    /**
     * @desc 验证登录信息是否合法
     */
    public boolean isUserNameAndPwdValid() {
        // Checks the phone field first, so only the first blank field is reported; fields are
        // trimmed, so input of spaces counts as blank.
        boolean valid = false;
        // 验证手机号码和密码是否为空
        if (et_login_phone.getText().toString().trim().equals("")) {
            Toast.makeText(context, "请输入手机号码", Toast.LENGTH_SHORT).show();
        } else if (et_login_password.getText().toString().trim().equals("")) {
            Toast.makeText(context, "请输入密码", Toast.LENGTH_SHORT).show();
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * 返回
     */
    public void back() {
        // Named by the @Title annotation's leftButtonClicked value for the title bar's left
        // button.
        finish();
    }

    /**
     * Single receiver that handles both the login-success and login-register actions.
     */
    private LoginSuccessReceiver receiver;
    public static String BROADCAST_ACTION_NAME_LOGINSUCCESS = "android.intent.action.LoginFragment.LoginSuccessReceiver";

    public static String BROADCAST_ACTION_NAME_LOGIN_REGISTER = "android.intent.action.LoginFragment.LoginRegisterReceiver";


    /**
     * Registers one filter holding both actions; unregisterReceiver2 removes it in onDestroy.
     */
    private void registerReceiver2() {
        //广播相关
        receiver = new LoginSuccessReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BROADCAST_ACTION_NAME_LOGINSUCCESS);
        filter.addAction(BROADCAST_ACTION_NAME_LOGIN_REGISTER);
        registerReceiver(receiver, filter);

    }

    private void unregisterReceiver2() {
        unregisterReceiver(receiver);
    }

    /**
     * Reacts to login results sent from other screens using the ID stored in LoginHelper; a stored
     * ID of 0 makes either branch do nothing.
     */
    public class LoginSuccessReceiver extends BroadcastReceiver {
        private static final String TAG = "LoginSuccessReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // On login success, fetches the profile for the stored ID, which also ends with
                // this activity finishing.
                if (intent.getAction() == BROADCAST_ACTION_NAME_LOGINSUCCESS) {

                    if (mLoginHelper.getUserID() != 0) {
                        Log.d(TAG, "登录成功获取用户信息：" + mLoginHelper.getUserID());
                        requestHttpUserInfo(mLoginHelper.getUserID());
                    }

                } else if (intent.getAction() == BROADCAST_ACTION_NAME_LOGIN_REGISTER) {


                    // On registration, opens the VIP page first and then fetches the profile,
                    // mirroring the needBindCrmCard path of requestHttpLogin.
                    if (mLoginHelper.getUserID() != 0) {
                        String setuser_Vip = new TemplatePagesHelper(context).getLocalpathOrUrl_Setuser_Vip();
                        ActivityStartHelper.goActivityWhickNestBrowserfragment(context, context.getString(R.string.fragment_vip_title_str), setuser_Vip, false, false);
                        requestHttpUserInfo(mLoginHelper.getUserID());
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Receiver for the bind-phone action, registered in registerReceiver3 and removed in
     * unregisterReceiver3.
     */
    private NeedBindPhoneReceiver receiver3;
    public static String BROADCAST_ACTION_NAME_NEEDBINDPHONE = "android.intent.action.LoginFragment.NeedBindPhoneReceiver";


    private void registerReceiver3() {
        //广播相关
        receiver3 = new NeedBindPhoneReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BROADCAST_ACTION_NAME_NEEDBINDPHONE);
        registerReceiver(receiver3, filter);

    }

    private void unregisterReceiver3() {
        unregisterReceiver(receiver3);
    }

    /**
     * Asks the user to bind a phone. The ID comes from the "userid" extra, which defaults to 0,
     * and only a positive ID shows the dialog.
     */
    public class NeedBindPhoneReceiver extends BroadcastReceiver {
        private static final String TAG = "NeedBindPhoneReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                final int userId = intent.getIntExtra("userid", 0);
                Log.d(TAG, userId + "");
                if (userId > 0) {
                    // Cancel only closes the dialog; confirm opens the bind-phone screen for the
                    // same user ID.
                    SweetDialogHelper.showNormalDialog(Login.this, null, getString(R.string.string_bind_phone), true, getString(R.string.cancel), getString(R.string.ok), new SweetDialogHelper.SweetDialogClickCallback() {
                        @Override
                        public void onClickCancel() {

                        }

                        @Override
                        public void onClickConfirm() {
                            ActivityStartHelper.goLoginBindPhoneActivity(Login.this, userId, null);
                        }
                    }, false);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
