/*
 * Drives a password-recovery screen in two SMS steps. The send-code button validates the typed
 * number, posts it with a fresh random captcha id and, on success, runs a 60-second countdown. The
 * action button then posts the entered code with that same id and number, and a successful check
 * opens NewPassword with the number. phone and captchaId are the state that links the two steps,
 * so a verify always pairs with the most recent send. A worker thread and a main-thread Handler
 * run the countdown, and the destroyed flag plus the queue clearing in onDestroy keep it from
 * touching views after teardown.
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
@Title(middleText = "找回密码", leftButtonClicked = "back", leftButtonBackgroundType = 2)
public class LoginFindPaw extends BaseActivity {
    /**
     * Serves both as the request code when NewPassword is opened and as the result code that
     * onActivityResult waits for, so NewPassword has to finish with this value for the flow to
     * close.
     */
    public static final int RESULT_SMSREC = 0x3E9;
    private Button btn_action;
    /**
     * A TextView acting as the send-code button; the countdown Handler drives its label, colours
     * and enabled state.
     */
    private TextView btn_count_down;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        L.i("onCreate", "LoginFindPaw");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.findpaw);

        // 初始化ActivityTitleManager
        ActivityTitleManager.getInstance().init(this);
        ActivityTitleManager.getInstance().setTitle("修改密码");

        et_sms_quick = (EditText) findViewById(R.id.et_sms_quick);
        tv_sms_phone = (EditText) findViewById(R.id.et_login_phone);
        // Focus starts on the phone field because the send step needs the number before any code
        // can be entered.
        EditTextUtils.focusAndShowSoftInput(tv_sms_phone);

        btn_count_down = (TextView) findViewById(R.id.btn_count_down);
        btn_action = (Button) findViewById(R.id.btn_action);

        this.setListener();

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("LoginFindPaw"); // 页面访问统计，手动统计页面(页面名称用于统计)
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
                    // removed. A failed check sends nothing and leaves the field and button
                    // enabled, although captchaId has already been replaced.
                    if (isphone) {
                        // 去掉开头的国家码86
                        if (phone.startsWith("86")) {
                            // Example: a number typed as 86 followed by eleven digits is kept as
                            // the eleven digits only. Both the send and the verify request use
                            // this stripped value.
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
                    // A second 2000 ms gate applies to the submit button only, on top of
                    // FastClickUtil. Since mPreSumitClickTime starts at 0, the first tap always
                    // passes. Taps at t and t+1500 ms send once; a tap at t+2000 ms sends again.
                    long curClickTime = new Date().getTime();
                    if ((curClickTime - mPreSumitClickTime) >= 2000L) {
                        mPreSumitClickTime = curClickTime;
                        // authcode is refreshed from the field on every accepted tap, so isAuth
                        // checks the current text. A code made only of spaces trims to empty and
                        // is rejected.
                        authcode = et_sms_quick.getText().toString().trim();
                        if (this.isAuth()) {
                            // The verify body pairs the code with phone and captchaId from the
                            // latest send tap.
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
     * Posts the JSON from getJson to the send endpoint. The send button is disabled first, so no
     * second send can start while one is in flight. On a network failure, or on a reply that
     * checkSuccessOrError rejects, both the button and the phone field are re-enabled. On success
     * they stay disabled until the countdown's 170 message. Exceptions while building or sending
     * are only printed.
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
                            Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(LoginFindPaw.this, responseInfo.result, true);
                            if (isSuccess) {
                                // The parsed send result is only stored in in and logged;
                                // checkSuccessOrError alone decides success.
                                Smscaptcha smscaptcha = JSONTools.fromJSONString(responseInfo.result, Smscaptcha.class);
                                in = smscaptcha.getSendResult();
                                L.i(in + "");
                                ToastHelper.showToastShort(getApplicationContext(), "短信验证码发送成功");
                                // The countdown started here keeps the send button disabled for
                                // about 60 seconds.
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
     * Posts getVerify's JSON to the verify endpoint. Only a reply that checkSuccessOrError accepts
     * moves on. A network failure shows a toast and leaves the screen as it is, so the user can
     * correct the code and tap again.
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
                    "https://m.mall.example/mall/api/v1/smscaptcha/verify",
                    params,
                    new RequestCallBack<String>() {

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            error.printStackTrace();
                            ToastHelper.showToastShort(getApplicationContext(), "短信验证失败");

                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(LoginFindPaw.this, responseInfo.result, true);
                            if (isSuccess) {
                                ToastHelper.showToastShort(getApplicationContext(), "短信验证成功，请设置新密码");
                                Bundle bundle = new Bundle();
                                bundle.putString("phone", phone);
                                // NewPassword receives only the stripped phone number. It is
                                // opened for a result so that onActivityResult can close this
                                // screen afterwards.
                                Intent intent = new Intent(getApplicationContext(), NewPassword.class);
                                intent.putExtras(bundle);
                                startActivityForResult(intent, RESULT_SMSREC);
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
        MobclickAgent.onPageEnd("LoginFindPaw"); // 保证 onPageEnd 在 onPause 之前调用
        MobclickAgent.onPause(this);

        if (userInfo != null) {
            LoginHelper mLoginHelper = new LoginHelper(this);
            mLoginHelper.saveUserID(userInfo.getId());
        }
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        // destroyed is set first, so any message the timer thread posts after the queue is cleared
        // is still ignored by the Handler. Clearing the queue drops ticks that were already
        // posted.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private SimpleUserInfo userInfo;

    /*生成短信验证码校验接口的请求JSON*/
    private String getVerify() {
        // The code is read straight from the field rather than from authcode, and is paired with
        // phone and captchaId from the last send. If LoginHelper throws, an empty string is posted
        // as the body.
        String smsCode = et_sms_quick.getText().toString().trim();
        String retval = "";
        try {
            LoginHelper mLoginHelper = new LoginHelper(this);
            retval = mLoginHelper.getHttpPostJSONOfSMSCodeCheck(smsCode, captchaId, phone);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retval;
    }

    /*************************************************************/
    /*定时器*/

    private int inn = 60; // 需要发送的次数
    /**
     * Marked volatile so that the timer thread sees the true written by onDestroy on the main
     * thread.
     */
    private volatile boolean destroyed;

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the activity, so
     * messages from the timer thread are handled on the main thread, where views may be changed. A
     * 171 message shows one countdown tick; a 170 message ends the countdown and re-enables the
     * send button and the phone field.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (destroyed) {
                return;
            }
            switch (msg.what) {
                case 171:
                    // 倒计时期间按钮不可用，每秒更新剩余时间
                    btn_count_down.setEnabled(false);
                    btn_count_down.setTextSize(15);
                    btn_count_down.setTextColor(getApplicationContext().getResources().getColor(R.color.black));
                    btn_count_down.setBackgroundResource(R.drawable.btn_background_gray);
                    // inn is read when the message is handled, not when it was sent. The first
                    // tick may therefore show 60 or 59, depending on whether the thread has
                    // already decremented.
                    btn_count_down.setText("重新获取(" + inn + "s)");
                    break;
                case 170:
                    btn_count_down.setEnabled(true);
                    tv_sms_phone.setEnabled(true);
                    btn_count_down.setTextColor(getApplicationContext().getResources().getColor(R.color.black));
                    btn_count_down.setBackgroundResource(R.drawable.btn_background_gray);
                    btn_count_down.setText("发送验证码");
                    break;
            }
        }
    };

    /**
     * Resets inn to 60, then starts a worker thread that posts one 171 per second while
     * decrementing inn, and finally posts 170. Example: starting from 60, ticks go out after
     * roughly 1, 2, … 60 seconds, and 170 follows the sixtieth.
     */
    public void startButtonTimer() {
        inn = 60;
        new Thread(new Runnable() {

            @Override
            public void run() {
                // 每停顿一秒更新一次显示，需要发送的次数减1
                while (inn > 0 && !destroyed) {
                    // SystemClock.sleep does not throw on interrupt, so the loop ends when inn
                    // reaches 0 or the screen is destroyed.
                    SystemClock.sleep(1000);
                    handler.sendEmptyMessage(171);
                    inn--;
                }
                // This message is posted after the loop ends for either reason; if destroyed is
                // set, the Handler ignores it.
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
        // onClick sets before calling. If LoginHelper throws, an empty body is posted.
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
        // a toast and blocks the request.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The switch is on resultCode, not requestCode. Only a child finishing with RESULT_SMSREC
        // triggers forwarding; any other result leaves this screen open.
        switch (resultCode) {
            case RESULT_SMSREC:
                // The Intent from NewPassword is passed on to this screen's caller under
                // MyChangePassword's result code, and then this screen closes.
                this.setResult(MyChangePassword.RESULT_LOGINFINDPAW, data);
                finish();
                break;
            default:
                break;
        }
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
     * Time of the last accepted submit tap, in epoch milliseconds; 0 means there has been none
     * yet.
     */
    long mPreSumitClickTime = 0;
}
