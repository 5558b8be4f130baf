/*
 * Runs phone-number registration in three steps. The send button validates the number, locks the
 * phone field and requests an SMS code. A successful send starts a 60-second background countdown
 * that posts messages to a main-thread handler, and the handler relabels the button. The register
 * button runs submit's checks, then a callback chain: verify the code (requestHttpB), check the
 * number is unused (checkPhone), then post the registration (requestHttpRegister). Each step
 * starts only from the previous step's success callback. The phone and captchaId captured at send
 * time are shared state reused by every later request, so a send must come before a submit.
 */
package com.bradetec.kingmo.activity.old;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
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
import com.bradetec.kingmo.bean.CheckPhone;
import com.bradetec.kingmo.bean.SimpleUserInfo;
import com.bradetec.kingmo.bean.Smscaptcha;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.kingmo.helper.BrowserJSHelper;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.kingmo.helper.TemplatePagesHelper;
import com.bradetec.kingmo.helper.common.JSONTools;
import com.bradetec.weibo.helper.L;
import com.bradetec.kingmo.helper.common.ToastHelper;
import com.bradetec.kingmo.helper.http.ErrorCodeHelper;
import com.bradetec.library.utils.FastClickUtil;
import com.bradetec.library.utils.StrUtil;
import com.bradetec.library.view.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.entity.StringEntity;

/**
 * 注册界面<br/>
 */
@Title(leftButtonBackgroundType = 2, leftButtonClicked = "back", middleText = "注册")
@Bottom(show = false)
public class Register extends BaseActivity {

    private static final String TAG = "Register";
    
    /**
     * onActivityResult matches this against resultCode and closes the page when a child screen
     * returns it.
     */
    public static final int RESULT_REGISTER = 1006;
    
    // 用户手机号
    private EditText tv_sms_phone;

    // 用户密码
    private EditText password;
    /**
     * Taken from the password field in submit and read later by getRegisterJSON when the
     * registration body is built.
     */
    private String userPassword;
    /**
     * Read from the phone field and validated in submit, then replaced in checkPhone by phone, so
     * the send-time number is what the server sees.
     */
    private String userPhone;
    private EditText et_sms_quick;
    /**
     * Set from the code field in submit just before isAuth reads it; getVerify sends it with
     * captchaId and phone.
     */
    String authcode;
    private TextView ServiceCon;
    private CheckBox cb_register;
    
    private View btn_register;
    private TextView btn_count_down;

    Dialog mLoadingDialog;

    /**
     * Value of the phone field at the last send tap, with a leading 86 removed. It stays null
     * until the first tap. submit's emptiness check and all three registration requests read it.
     */
    String phone;
    /**
     * A random UUID with its dashes removed, so 32 hex characters. Each send tap makes a new one,
     * and the verify request must carry the same ID as the send that produced the code.
     */
    String captchaId;
    // SMS验证的返回码
    private int sendResult;

    /**
     * Seconds left before another code can be sent. startButtonTimer resets it to 60, its thread
     * counts it down, and each message carries its value to the handler for the button label.
     */
    private int countDown = 60;

    // Set at destroy so the countdown thread ends and posts nothing more.
    private volatile boolean timerStopped = false;


    private Bundle bundle = new Bundle();

    /**
     * Built when the activity is constructed, so it runs on the main thread; the countdown thread
     * uses it as the only way to touch views. Message 171 carries the seconds left in arg1, and
     * 170 restores the button and unlocks the phone field.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 170:// 结束
                    btn_count_down.setEnabled(true);
                    tv_sms_phone.setEnabled(true);
                    btn_count_down.setBackgroundResource(R.drawable.btn_background_detail);
                    btn_count_down.setText("发送验证码");
                    break;
                case 171:
                    btn_count_down.setEnabled(false);// 不能点击
                    btn_count_down.setTextSize(15);
                    btn_count_down.setTextColor(getApplicationContext().getResources().getColor(R.color.textColorLowgrey));
                    btn_count_down.setBackgroundResource(R.drawable.btn_background_gray);
                    // For arg1 = 42 this shows "重新获取(42s)".
                    btn_count_down.setText("重新获取(" + msg.arg1 + "s)");
                    break;

            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        ActivityTitleManager.getInstance().init(this);
        mLoadingDialog = LoadingDialog.createLoadingDialog(this);
        tv_sms_phone = (EditText) findViewById(R.id.et_login_phone); // 输入手机号
        password = (EditText) findViewById(R.id.et_login_password); // 设置密码
        ServiceCon = (TextView) findViewById(R.id.tv_service_con); // 服务协议

        et_sms_quick = (EditText) findViewById(R.id.et_sms_quick); // 输入验证码
        cb_register = (CheckBox) findViewById(R.id.cb_register); // 是否同意服务协议

        btn_register = findViewById(R.id.btn_register); // 用户注册按钮
        btn_count_down = (TextView) findViewById(R.id.btn_count_down);
        
        setListener();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // 友盟统计
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    /**
     * Setting the flag ends the countdown loop and stops it sending 170. Clearing the queue drops
     * messages already posted, so none reach views of a destroyed page.
     */
    @Override
    public void onDestroy() {
        timerStopped = true;
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * The activity itself is the listener for all three views; onClick tells them apart by view
     * id.
     */
    protected void setListener() {

        // 查看服务协议
        ServiceCon.setOnClickListener(this);
        btn_register.setOnClickListener(this);
        btn_count_down.setOnClickListener(this);
    }

    /**
     * Shared by goFuwuxieyi and submit, so a tap on one blocks the other too. Example: submit at
     * 1000 ms and the terms link at 2500 ms differ by 1500 < 2000, and the second tap is ignored.
     */
    private long mPreSumitClickTime = 0;
    /**
     * 跳转至服务协议页面,如果点击"服务协议"进入新的webview
     */
    private void goFuwuxieyi() {
        // 当前时间差小于两秒钟，按键无效
        long curClickTime = new Date().getTime();
        if (curClickTime - mPreSumitClickTime >= 2000) {
            mPreSumitClickTime = curClickTime;
            String urlInfo = new TemplatePagesHelper(this).getLocalpathOrUrl_Static();
        	// The page parameters are stored before the browser activity is launched so that page
        	// can read them.
        	new BrowserJSHelper(this).setNormalPageParamter("jsParams", "Service/policy", 5);
    		ActivityStartHelper.goActivityWhickNestBrowserfragment(this, null, urlInfo, true, false);
        }
        
    }

    public void onClick(View v) {
        super.onClick(v);
        
        // Taps that FastClickUtil reports as too fast end here, after the base class has already
        // seen the click.
        if (FastClickUtil.isFastClick()) {
            return;
        }
        
        switch (v.getId()) {
            case R.id.btn_count_down:// 发送验证码

                phone = tv_sms_phone.getText().toString().trim();
                // A new ID is made on every tap, even one later rejected as an invalid number.
                captchaId = UUID.randomUUID().toString().trim().replace("-", "");

                if (!StrUtil.isPhone(phone)) {
                    ToastHelper.showToastShort(this, "请输入正确的手机号");
                    break;
                }
                // The check runs on the unstripped value; e.g. "8613812345678" becomes
                // "13812345678" before it is sent.
                if (phone.startsWith("86")) {
                    // 如果是以86开头,那么去掉开头的86
                    phone = phone.substring(2);
                }
                // The number stays locked so the code matches it. A failed send unlocks it at once,
                // a sent code on message 170 at the end of the countdown.
                tv_sms_phone.setEnabled(false);
                requestHttpSendSMSCode();
                L.i( phone + ":::::::" + captchaId);

                break;
            case R.id.tv_service_con: // 服务协议页面
                // 跳转至服务协议页面
                goFuwuxieyi();
                break;
            case R.id.btn_register:// 注册
            	submit();
    			break;
            default:
                break;
        }
    }

    // 验证验证码
    private void requestHttpB() {
        // Posts the verify JSON. Only a body that ErrorCodeHelper accepts moves on to checkPhone;
        // a network failure shows a toast and the chain stops.
        L.i("requestHttpB");
        RequestParams params = new RequestParams();
        params.setHeader("Content-Type", "application/json;charset=UTF-8");

        HttpUtils http = new HttpUtils();

        try {
            params.setBodyEntity(new StringEntity(getVerify(), "UTF-8"));

            http.send(HttpRequest.HttpMethod.POST, "https://m.mall.example/mall/api/v1/smscaptcha/verify", params, new RequestCallBack<String>() {

                public void onFailure(HttpException error, String msg) {
                    error.printStackTrace();
                    ToastHelper.showToastShort(getApplicationContext(), "短信验证失败");
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(Register.this,responseInfo.result,true);
                    
                    if (isSuccess) {
                        checkPhone();
                    }
                }
            });

        } catch (Exception e) {
            // An exception while building the body or sending is only logged, so the chain stops
            // with no toast.
            e.printStackTrace();
        }
    }

    // 验证验证码JSON
    private String getVerify() {
        // Stays null if LoginHelper throws; the code, captchaId and phone must match the values
        // from the send request.
        String verifyJson = null;
        try {
            LoginHelper mLoginHelper = new LoginHelper(this);
            verifyJson = mLoginHelper.getHttpPostJSONOfSMSCodeCheck(authcode,captchaId, phone);
        } catch (Exception e) {
            e.printStackTrace();
        }
        L.i("getVerify", verifyJson);
        return verifyJson;
    }


    /**
     * 发送验证码<br/>
     */
    private void requestHttpSendSMSCode() {
        // The button is disabled before the request so repeat taps can't send twice. Only a
        // successful send starts the countdown. Both failure paths re-enable the button and the
        // phone field at once.
        L.i("requestHttp");

        // 发送验证码，不能点击。
        btn_count_down.setEnabled(false);

        RequestParams params = new RequestParams();
        params.setHeader("Content-Type", "application/json;charset=UTF-8");
        HttpUtils http = new HttpUtils();
        try {
            params.setBodyEntity(new StringEntity(getJson(), "UTF-8"));
            http.send(HttpRequest.HttpMethod.POST, "https://m.mall.example/mall/api/v1/smscaptcha/send", params, new RequestCallBack<String>() {

                @Override
                public void onFailure(HttpException error, String msg) {
                    ToastHelper.showToastShort(getApplicationContext(), "短信验证码发送失败");
                    btn_count_down.setEnabled(true);
                    tv_sms_phone.setEnabled(true);
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    L.i( responseInfo.result);
                    
                    Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(Register.this,responseInfo.result,true);
                    
                    if(isSuccess) {
                        Smscaptcha smscaptcha = JSONTools.fromJSONString(responseInfo.result, Smscaptcha.class);
                        // The value is kept in a field but only logged here.
                        sendResult = smscaptcha.getSendResult();
                        L.i( "" + sendResult);
                        ToastHelper.showToastShort(getApplicationContext(), "短信验证码发送成功");
                        startButtonTimer(); // 发送成功,开启倒计时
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
     * 判断验证码是否填写
     */
    public boolean isAuth() {
        // authcode must not be null; submit always sets it from the field right before this call.
        // An empty code shows a toast and returns false.
        if(authcode.equals("")) {
        	ToastHelper.showToastShort(this, "请输入验证码");
        	return false;
        }
        return true;
    }

    /**
     * 开启按钮倒数,倒数完毕才可以重新发验证码
     */
    public void startButtonTimer() {
        // The countdown thread sleeps before each post, so the first 171 message arrives after
        // about 1 s with arg1 = 60 and the last carries 1. After about 60 s, message 170 follows
        // unless the page was destroyed.
        countDown = 60;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop also ends early once timerStopped is set by onDestroy.
                while (countDown > 0 && !timerStopped) {
                    SystemClock.sleep(1000);// 每秒更新一次
                    handler.obtainMessage(171, countDown, 0).sendToTarget();
                    --countDown;
                }// while
                if (!timerStopped) {
                    handler.sendEmptyMessage(170);
                }

            }
        }).start();
    }

    // 发送验证码JSON
    public String getJson() {
        // Returns "" if LoginHelper throws; otherwise the send body is built from phone and
        // captchaId.
        String json = "";
        try {
            LoginHelper mLoginHelper = new LoginHelper(this);
            json = mLoginHelper.getHttpPostJSONOfSMSCode(phone, captchaId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        L.i("getJson", json);
        return json;
    }

    /**
     * 清空密码并关闭页面<br/>
     */

    public void back() {
        // The password field is cleared before the page closes.
        Text();

        finish();
    }

    /**
     * 重写方法监听物理按键<br/>
     * 
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // back() runs first, then the event still goes to the base class because nothing
            // returns early.
            case KeyEvent.KEYCODE_BACK:
                back();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 检查用户注册情况
    public void submit() {

    	// 当前时间差小于两秒钟，按键无效
  		long curClickTime = new Date().getTime();
  		// A submit less than 2000 ms after the last submit or terms tap is dropped.
  		if (curClickTime - mPreSumitClickTime >= 2000) {
  			mPreSumitClickTime = curClickTime;
  			// 进行点击事件后的逻辑操作
  		} else {
  			return;
  		}
    	
        // 进行注册前先判断是否已勾选同意服务协议，否的话，不予提交
        if (cb_register.isChecked()) {

            userPhone = tv_sms_phone.getText().toString().trim(); // 手机号
            userPassword = password.getText().toString().trim(); // 密码
        	
            // The gate tests phone from the send tap, not the typed userPhone. Without a send, a
            // filled field still gets "请输入您的手机号码".
            if (phone != null && !phone.equals("")) {

                if (!StrUtil.isPhone(userPhone)) {
                    ToastHelper.showToastShort(this, "请输入正确的手机号");
                    return;
                }
                
                // This stripped userPhone is only validated here; checkPhone later replaces it
                // with phone.
                if (userPhone.startsWith("86")) {
                    // 如果是以86开头,那么去掉开头的86
                    userPhone = userPhone.substring(2);
                }
                
                // 检验密码是否符合规则
                if (StringUtils.isEmpty(userPassword)) {
                    ToastHelper.showToastShort(this, "请输入您的密码，并且长度超过6个字符");
                } else {
                    // 密码需要大于6个字符
                    if (userPassword.length() < 6) {
                        ToastHelper.showToastShort(this, "密码长度需超过6个字符");
                    } else {
                        // 同意服务协议才能注册
                        if (!cb_register.isChecked()) {
                            ToastHelper.showToastShort(this,"请先勾选“我已阅读并同意示例商城 服务协议”");
                        }else {
                        	
                        	authcode = et_sms_quick.getText().toString().trim(); // 验证码
                        	// 如果验证码已填写,那么先校验验证码
                            if (isAuth()) {
                                // The code is verified first; the phone check and registration run
                                // only from its success callback.
                                requestHttpB();
                            }
                            
                        }
                    }
                }
            	
            } else { // 如果手机号码为空，那么提示
                ToastHelper.showToastShort(this, "请输入您的手机号码");
            }

        } else {
            ToastHelper.showToastShort(this, "请先勾选“我已阅读并同意示例商城 服务协议”");
        }
    }


    /**
     * 检查手机号是否已经注册,未注册则提交注册<br/>
     */
    private void checkPhone() {
        // Uses the send-time number so the check and the registration refer to the number the code
        // was sent to.
        userPhone = phone; // 手机号

        // The timeout value is in milliseconds, so 3000 gives a 3-second limit.
        HttpUtils http = new HttpUtils(3 * 1000); // 请求超时3秒
        // Cache expiry 0 keeps an earlier check result from being reused for this GET.
        http.configDefaultHttpCacheExpiry(0);
        String url = "https://m.mall.example/mall/api/v1/member/check?nameType=phone&name=" + userPhone;
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                L.i("ChangePhone", responseInfo.result);

                Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(Register.this,responseInfo.result,true);
                
                if(isSuccess) {
                    CheckPhone isPhone = JSONTools.fromJSONString(responseInfo.result, CheckPhone.class);
                    // A taken number stops the chain with a toast; only an unused number goes on
                    // to registration.
                    if (isPhone.isNameExists()) { // 已经注册过手机号码
                        ToastHelper.showToastShort(Register.this,"您输入的手机号码已经被注册,不能重复注册");
                    } else {
                        requestHttpRegister();
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                ToastHelper.showToastShort(Register.this, "请求失败");
            }
        });
    }

    /**
     * 向服务器发送注册JSON<br/>
     * getRegisterJSON()是JSON
     */
    private void requestHttpRegister() {
        // Shows the loading dialog before sending, and both callbacks hide it first. On success it
        // saves the new user ID, opens the VIP page, broadcasts the login-success action and
        // finishes.
        L.i("RegisterrequestHttp");

        RequestParams params = new RequestParams();
        params.setHeader("Content-Type", "application/json;charset=UTF-8");

        HttpUtils http = new HttpUtils();

        showLoading();
        
        try {
            params.setBodyEntity(new StringEntity(getRegisterJSON(), "UTF-8"));

            L.i("Register", "https://m.mall.example/mall/api/v1/member/regist");
            http.send(HttpRequest.HttpMethod.POST, "https://m.mall.example/mall/api/v1/member/regist", params, new RequestCallBack<String>() {

                public void onFailure(HttpException error, String msg) {
                    
                    hideLoading();
                    
                    error.printStackTrace();
                    // On "Conflict" the already-registered toast is followed by the generic
                    // failure toast.
                    if("Conflict".equals(msg)) {
                        ToastHelper.showToastShort(getApplicationContext(), "该手机号已经注册过了");
                    }
                    ToastHelper.showToastShort(getApplicationContext(), "注册失败");
                }

                public void onSuccess(ResponseInfo<String> responseInfo) {
                    
                    hideLoading();
                    
                    L.i("Register",responseInfo.statusCode + "");
                    L.i("Register",responseInfo.result + "");
                    
                    Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(Register.this,responseInfo.result,true);
                    
                    if(isSuccess) {
                        ToastHelper.showToastShort(getApplicationContext(), "注册成功");
                        
                        // 记录ID
                        SimpleUserInfo user = JSONTools.fromJSONString(responseInfo.result, SimpleUserInfo.class);
                        LoginHelper mLoginHelper = new LoginHelper(Register.this);
                        // The ID from the response is stored through LoginHelper, then the VIP
                        // page is opened.
                        mLoginHelper.saveUserID(user.getId());

                        // 接口URL
        				String url = new TemplatePagesHelper(Register.this).getLocalpathOrUrl_Setuser_Vip();

        				// 跳转到会员页面
        				ActivityStartHelper.goActivityWhickNestBrowserfragment(Register.this, 
                				getString(R.string.fragment_vip_title_str), url, false, false);
                        
                        // 通知登录成功的广播
                        Intent intent = new Intent(Login.BROADCAST_ACTION_NAME_LOGINSUCCESS);
                        // The same action that Login broadcasts lets its receivers treat
                        // registration as a login.
                        sendBroadcast(intent);
                        
                        // 关闭页面
                        finish();

                    } else {
                        ToastHelper.showToastShort(getApplicationContext(), "注册失败");
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 注册JSON
    public String getRegisterJSON() {
        // Returns "" if LoginHelper throws; the body uses the send-time phone and the password
        // read at submit.
        String str = "";
        try {
            LoginHelper mLoginHelper = new LoginHelper(this);
            str = mLoginHelper.getHttpPostJSONOfRegister(phone,userPassword);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return str;
    }

    // 清空密码

    public void Text() {
        password.setText("");
    }

    /**
     * 显示Loading<br/>
     */
    private void showLoading() {
      // The null check and catch keep a failing show() from interrupting the registration request.
      try {
        if (mLoadingDialog != null){
          mLoadingDialog.show();
        }
      } catch (Exception e){
        e.printStackTrace();
      }
    }

    /**
     * 隐藏Loading<br/>
     */
    private void hideLoading() {
      try {
        // dismiss() runs only while the dialog is showing.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()){
          mLoadingDialog.dismiss();
        }
      } catch (Exception e){
        e.printStackTrace();
      }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, so any child activity that returns RESULT_REGISTER
        // closes this page.
        switch (resultCode){// 关闭当前页面
            case RESULT_REGISTER:
                finish();
                break;
            default:
                break;
        }
    }

}
