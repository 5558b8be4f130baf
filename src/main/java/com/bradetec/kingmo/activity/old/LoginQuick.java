/*
 * Runs an SMS quick-login screen. The send-code button validates the typed number, posts it with a
 * fresh random captcha id and, on success, starts a 60-second countdown. The action button posts
 * the entered code, together with that number and id, to the SMS login endpoint. A reply whose
 * parsed user has a name counts as a login: the user id is saved and aliased, the inputs are
 * cleared, a broadcast says whether card binding is needed, and the screen closes. A worker thread
 * and a main-thread Handler run the countdown, and timerCancelled plus the queue clearing in
 * onDestroy end it.
 */
package com.bradetec.kingmo.activity.old;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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
import com.bradetec.kingmo.bean.SimpleUserInfo;
import com.bradetec.kingmo.bean.Smscaptcha;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.kingmo.helper.common.JSONTools;
import com.bradetec.weibo.helper.L;
import com.bradetec.kingmo.helper.common.ToastHelper;
import com.bradetec.kingmo.helper.http.ErrorCodeHelper;
import com.bradetec.library.utils.EditTextUtils;
import com.bradetec.library.utils.FastClickUtil;
import com.bradetec.library.utils.StrUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.UUID;

import org.apache.http.entity.StringEntity;

@Bottom(show = false)
@Title(middleText = "快速登录", leftButtonClicked = "back", leftButtonBackgroundType = 2)
public class LoginQuick extends BaseActivity {

    private Button btn_action;
    /**
     * A TextView acting as the send-code button; the countdown Handler drives its label, colours
     * and enabled state.
     */
    private TextView btn_count_down;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_quick);

        // 初始化ActivityTitleManager
        ActivityTitleManager.getInstance().init(this);
        ActivityTitleManager.getInstance().setTitle("快速登录");

        et_sms_quick = (EditText) findViewById(R.id.et_sms_quick);
        tv_sms_phone = (EditText) findViewById(R.id.tv_sms_phone);
        // Focus starts on the phone field because the code can only be requested once a number is
        // present.
        EditTextUtils.focusAndShowSoftInput(tv_sms_phone);

        btn_count_down = (TextView) findViewById(R.id.btn_count_down);
        btn_action = (Button) findViewById(R.id.btn_action);

        this.setListener();

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("LoginQuick"); // 页面访问统计，手动统计页面(页面名称用于统计)
        MobclickAgent.onResume(this);
    }

    protected void setListener() {
        btn_action.setOnClickListener(this);
        btn_count_down.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        // Clicks that FastClickUtil reports as too quick are dropped for both buttons before any
        // input is read.
        if (!FastClickUtil.isFastClick()) {
            switch (v.getId()) {
                case R.id.btn_count_down:
                    //获取用户输入的手机信息
                    phone = tv_sms_phone.getText().toString().trim();

                    //生成captchaId
                    captchaId = UUID.randomUUID().toString().trim().replace("-", "");

                    //判断用户输入。是正确的手机格式才进行下一步操作
                    boolean isphone = StrUtil.isPhone(phone);
                    // The format check runs on the number as typed, before a leading 86 is
                    // removed. A failed check sends nothing, although captchaId has already been
                    // replaced.
                    if (isphone) {
                        // 去掉开头的国家码86
                        if (phone.startsWith("86")) {
                            // Example: a number typed as 86 followed by eleven digits is kept as
                            // the eleven digits. The login request later uses this same stripped
                            // value.
                            phone = phone.substring(2);
                        }

                        // The number stays locked while a code is pending. It is unlocked by the
                        // timer's 170 message, by a failed or rejected send, or by back().
                        tv_sms_phone.setEnabled(false);
                        requestHttpSendSMSCode();

                        L.i(phone + ":::::::" + captchaId);
                    } else {
                        ToastHelper.showToastShort(this, "请输入正确的手机号");
                    }

                    break;
                case R.id.btn_action:
                    // A second 2000 ms gate applies to the login button only. Since
                    // mPreSumitClickTime starts at 0, the first tap passes. Taps at t and t+1500
                    // ms send once; a tap at t+2000 ms sends again.
                    long curClickTime = new Date().getTime();
                    if ((curClickTime - mPreSumitClickTime) >= 2000L) {
                        mPreSumitClickTime = curClickTime;
                        // getVerify sends this same authcode, so the value isAuth checked is
                        // exactly the value posted.
                        authcode = et_sms_quick.getText().toString().trim();
                        if (this.isAuth()) {
                            requestHttpB();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Posts getJson's body to the send endpoint. The send button is disabled first, so no second
     * send starts while one is in flight. On a network failure, or on a reply that
     * checkSuccessOrError rejects, the button and the phone field are re-enabled. On success they
     * stay disabled until the countdown's 170 message.
     */
    private void requestHttpSendSMSCode() {
        L.i("requestHttp");
        btn_count_down.setEnabled(false);
        // 创建RequestParams对象
        RequestParams params = new RequestParams();
        // 添加请求头信息
        params.setHeader("Content-Type", "application/json;charset=UTF-8");

        // 创建HttpUtils对象
        HttpUtils http = new HttpUtils();
        try {
            params.setBodyEntity(new StringEntity(getJson(), "UTF-8"));
            http.send(HttpRequest.HttpMethod.POST,
                    "https://m.mall.example/mall/api/v1/smscaptcha/send",
                    params,
                    new RequestCallBack<String>() {

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            ToastHelper.showToastShort(getApplicationContext(), "短信验证码发送失败");
                            btn_count_down.setEnabled(true);
                            tv_sms_phone.setEnabled(true);
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            L.i(responseInfo.result);
                            Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(LoginQuick.this, responseInfo.result, true);
                            if (isSuccess) {
                                // The parsed send result is only stored in in and logged;
                                // checkSuccessOrError alone decides success.
                                Smscaptcha smscaptcha = JSONTools.fromJSONString(responseInfo.result, Smscaptcha.class);
                                in = smscaptcha.getSendResult();
                                L.i(in + "");
                                ToastHelper.showToastShort(getApplicationContext(), "短信验证码发送成功");
                                startButtonTimer();
                            } else {
                                btn_count_down.setEnabled(true);
                                tv_sms_phone.setEnabled(true);
                            }

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the code, phone and captchaId to the SMS login endpoint. This reply is not passed
     * through checkSuccessOrError; success is judged only by whether the parsed user has a name. A
     * network failure shows a toast and leaves the inputs for another try.
     */
    private void requestHttpB() {
        L.i("requestHttpB");

        // 创建RequestParams对象
        RequestParams params = new RequestParams();
        // 添加请求头信息
        params.setHeader("Content-Type", "application/json;charset=UTF-8");

        // 创建HttpUtils对象
        HttpUtils http = new HttpUtils();
        try {
            params.setBodyEntity(new StringEntity(getVerify(), "UTF-8"));
            http.send(HttpRequest.HttpMethod.POST,
                    "https://m.mall.example/mall/api/v1/member/smslogin",
                    params,
                    new RequestCallBack<String>() {

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            error.printStackTrace();
                            ToastHelper.showToastShort(getApplicationContext(), "短信验证失败");
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            userInfo = JSONTools.fromJSONString(responseInfo.result, SimpleUserInfo.class);
                            // A missing name is treated as a wrong code. userInfo is reset to null
                            // so that onPause does not save an id from the rejected reply.
                            if (userInfo.getName() == null) {
                                userInfo = null;
                                ToastHelper.showToastShort(getApplicationContext(), "验证码不正确");
                            } else {
                                LoginHelper mLoginHelper = new LoginHelper(LoginQuick.this);
                                mLoginHelper.saveUserID(userInfo.getId());
                                // 保存之后设置别名
                                mLoginHelper.aliasAdd(userInfo.getId());
                                // The inputs are cleared before the screen closes, so neither the
                                // code nor the number remains in the views.
                                textNull();
                                MobclickAgent.onKillProcess(getApplicationContext());
                                // isNeedBindCrmCard chooses which of Login's two broadcast actions
                                // is sent. In both cases the screen finishes right after.
                                if (userInfo.isNeedBindCrmCard()) {
                                    Intent intent3 = new Intent(Login.BROADCAST_ACTION_NAME_LOGIN_REGISTER);
                                    sendBroadcast(intent3);
                                } else {
                                    Intent intent3 = new Intent(Login.BROADCAST_ACTION_NAME_LOGINSUCCESS);
                                    sendBroadcast(intent3);
                                }
                                finish();
                            }

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("LoginQuick"); // 保证 onPageEnd 在 onPause 之前调用
        MobclickAgent.onPause(this);

        // After a successful login userInfo stays set, so every later pause saves the same id
        // again. After a rejected reply it is null and nothing is saved.
        if (userInfo != null) {
            LoginHelper mLoginHelper = new LoginHelper(this);
            mLoginHelper.saveUserID(userInfo.getId());
        }
    }

    @Override
    protected void onDestroy() {
        timerCancelled = true;
        // The timer thread checks timerCancelled only after each sleep, so it may run up to one
        // more second. Clearing the queue here drops ticks that were already posted.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private SimpleUserInfo userInfo;

    /*点击登录，生成短信登录接口的请求JSON*/
    private String getVerify() {
        // Starts as null and stays null if LoginHelper throws. That value then reaches
        // StringEntity inside the caller's try block.
        String strPostJSON = null;
        try {
            LoginHelper mLoginHelper = new LoginHelper(this);
            strPostJSON = mLoginHelper.getHttpPostJSONOfLoginQuickSMS
                    (authcode, phone, captchaId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        L.i("getVerify", strPostJSON);
        return strPostJSON;
    }

    /*************************************************************/
    /*定时器*/

    private int inn = 60; // 需要发送的次数
    /**
     * Marked volatile so the timer thread sees the true written by onDestroy on the main thread.
     */
    private volatile boolean timerCancelled;

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the activity, so the
     * worker thread's messages are handled on the main thread. A 171 message shows one tick; a 170
     * message re-enables the send button and the phone field and restores the label.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 171:
                    // 倒计时期间按钮不可用，每秒更新剩余时间
                    btn_count_down.setEnabled(false);
                    btn_count_down.setTextSize(15);
                    btn_count_down.setTextColor(getApplicationContext().getResources().getColor(R.color.black));
                    btn_count_down.setBackgroundResource(R.drawable.btn_background_gray);
                    // inn is read when the message is handled, not when it was posted. The first
                    // tick may therefore show 60 or 59, depending on whether the thread has
                    // already decremented.
                    btn_count_down.setText("重新获取(" + inn + "s)");
                    break;
                case 170:
                    btn_count_down.setEnabled(true);
                    tv_sms_phone.setEnabled(true);
                    btn_count_down.setBackgroundResource(R.drawable.btn_background_gray);
                    btn_count_down.setText("发送验证码");
                    break;
            }
        }
    };

    /**
     * Resets inn to 60, then starts a worker thread that sleeps one second, posts 171 and
     * decrements inn on each round. Example: from 60, ticks go out after roughly 1 to 60 seconds,
     * then 170 follows.
     */
    public void startButtonTimer() {
        inn = 60;
        new Thread(new Runnable() {

            @Override
            public void run() {
                // 每停顿一秒更新一次显示，需要发送的次数减1
                while (inn > 0) {
                    // SystemClock.sleep does not throw on interrupt, so the loop ends when inn
                    // reaches 0 or the activity is destroyed.
                    SystemClock.sleep(1000);
                    // Checked after the sleep rather than in the loop condition. When it is set,
                    // the thread returns without posting 170, so no final reset reaches the views.
                    if (timerCancelled) {
                        return;
                    }
                    handler.sendEmptyMessage(171);
                    inn--;
                }
                // Reached only when inn counts down to 0 without cancellation.
                handler.sendEmptyMessage(170);
            }
        }).start();
    }

    String phone;
    String captchaId;
    String sJson;

    // 生成获取短信验证码的请求JSON
    public String getJson() {
        // Builds the send-code body from the stripped phone and the new captchaId, both of which
        // onClick sets just before the call. If LoginHelper throws, an empty body is posted.
        String str = "";
        try {
            LoginHelper mLoginHelper = new LoginHelper(this);
            str = mLoginHelper.getHttpPostJSONOfSMSCode
                    (phone, captchaId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        L.i("getJson", str);

        return str;
    }

    //判断用户是否填写验证码
    String authcode;

    public boolean isAuth() {
        // onClick sets authcode just before this call, so it is non-null here. An empty code shows
        // a toast and blocks the login request.
        if (authcode.equals("")) {
            ToastHelper.showToastShort(this, "请输入验证码");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Re-enables the phone field and clears both inputs before finishing, so nothing typed is left
     * in the views.
     */
    public void back() {
        tv_sms_phone.setEnabled(true);
        textNull();
        finish();
    }

    // 点击返回的时候注意要销毁数据
    private void textNull() {
        tv_sms_phone.setText("");
        et_sms_quick.setText("");

    }

    private EditText et_sms_quick;
    private EditText tv_sms_phone;
    private int in;
    /**
     * Time of the last accepted login tap, in epoch milliseconds; 0 means there has been none yet.
     */
    long mPreSumitClickTime = 0;
}
