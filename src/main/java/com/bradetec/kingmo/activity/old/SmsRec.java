/*
 * Runs an SMS verification screen. On the first resume it reads the phone number, type and
 * password from the launching intent's extras and masks the number for display. It then posts a
 * send-code request tied to a fresh random captcha id. A successful send starts a 60-second
 * background countdown that reports each tick to a main-thread handler, which keeps the resend
 * button disabled until the count ends. Submitting the typed code posts a verify request with the
 * same captcha id, and the type extra then picks the next step. The loading dialog is shown before
 * each request and hidden in each callback.
 */
package com.bradetec.kingmo.activity.old;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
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
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.kingmo.helper.common.JSONTools;
import com.bradetec.weibo.helper.L;
import com.bradetec.kingmo.helper.common.ToastHelper;
import com.bradetec.kingmo.helper.http.ErrorCodeHelper;
import com.bradetec.library.utils.FastClickUtil;
import com.bradetec.library.view.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.entity.StringEntity;

@SuppressLint("HandlerLeak")
@Title(leftButtonBackgroundType = 2, leftButtonClicked = "back", middleText = "短信验证")
@Bottom(show = false)
public class SmsRec extends BaseActivity {
	private static final String TAG = "SmsRec";
	View btn_next;
	/**
	 * Stays 0 until the first onResume has requested a code, then becomes 1, so returning to this
	 * screen later does not send another code automatically.
	 */
	private int i = 0;
	private TextView tv_sms_phone;
	/**
	 * Replaced by getSendSms on every send, so the verify request always carries the id produced
	 * by the most recent send.
	 */
	private String captchaId;
	private Button button;
	private EditText et_sms_authcode;

	private String phone;

	Dialog mLoadingDialog;
	/**
	 * Used as the request code when opening NewPassword; onActivityResult matches the value 1002
	 * against the result code.
	 */
	public static final int RESULT_NEWPASSWORD = 1002;
	/**
	 * The type constants are compared with the "type" extra in requestVerify; any other value
	 * falls through to registration.
	 */
	public static final int TYPE_CHANGEPASSWORD = 1;
	public static final int TYPE_MERGEPHONE = 2;
	public static final int TYPE_REGISTER = 3;
	private Bundle bundle;
	private String userPassword;

	private int type;
	/**
	 * Seconds left on the resend countdown. startButtonTimer resets it to 60, the timer thread
	 * decrements it, and the handler reads it for the button label.
	 */
	private int inn = 60;
	private boolean flag = false;
	/**
	 * Built during construction on the main thread, so its messages are handled where views may be
	 * touched; the timer thread only posts message codes here.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// 171: countdown tick, 170: countdown finished
			switch (msg.what) {
			// Re-applies the disabled styling on every tick and shows whatever value inn holds
			// when the message is handled.
			case 171:
				button.setEnabled(false);
				button.setTextSize(15);
				button.setTextColor(getApplicationContext().getResources().getColor(R.color.btn_green_2_0_text_color));
				button.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.btn_green_2_0_press));
				button.setText(inn + "秒后重新发送");
				break;
			// Puts back the enabled look and label once the countdown thread has finished.
			case 170:
				button.setEnabled(true);
				button.setBackgroundResource(R.drawable.btn_yellow_selector_2_0);
				button.setText("发送验证码");
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sms_ver);
		// Created once here so that showLoading, hideLoading and onStop can share it across all
		// three requests.
		mLoadingDialog = LoadingDialog.createLoadingDialog(this);
		ActivityTitleManager.getInstance().init(this);
		ActivityTitleManager.getInstance().setTitle("短信验证");
		tv_sms_phone = (TextView) findViewById(R.id.tv_sms_phone);

		button = (Button) findViewById(R.id.btn_count_down);
		et_sms_authcode = (EditText) findViewById(R.id.et_sms_authcode);
		btn_next = findViewById(R.id.btn_next);
		// Both the next button and, through setListener, the countdown button route to onClick
		// below.
		btn_next.setOnClickListener(this);

		setListener();
	}

	@Override
	public void onStop() {
		try {
			// Cancels the dialog when the screen stops so it does not stay up over another screen;
			// any exception is only printed.
			mLoadingDialog.cancel();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStop();
	}

	private void showLoading() {
		try {
			if (mLoadingDialog != null) {
				mLoadingDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void hideLoading() {
		try {
			if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void startButtonTimer() {
		// Each call starts a new thread with the count reset to 60. The loop sleeps one second per
		// step, sends 60 ticks and then the finished message, so the button unlocks after about 60
		// seconds.
		inn = 60;
		new Thread(new Runnable() {

			@Override
			public void run() {
				while (inn > 0) {
					SystemClock.sleep(1000);
					handler.sendEmptyMessage(171);
					inn--;
				}
				handler.sendEmptyMessage(170);
			}
		}).start();
	}

	@Override
	public void onResume() {
		super.onResume();
		flag = false;
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
		Intent intent = getIntent();
		bundle = intent.getExtras();
		// Extras are re-read on every resume, so they must be present and contain "phone". overlay
		// replaces characters 3 to 6: "12345678901" becomes "123****8901".
		phone = bundle.getString("phone");
		String phone2 = StringUtils.overlay(phone, "****", 3, 7);
		tv_sms_phone.setText(phone2);
		// getInt yields 0 when "type" is absent, which leads to the registration branch after
		// verification.
		type = bundle.getInt("type");
		L.i("phone", phone + "");
		userPassword = bundle.getString("UserPassword");

		// Guards the automatic first send so it runs once per activity instance.
		if (i == 0) {
			L.i("SmsRec::::::::requestHttpSend");
			requestHttpSendSMSCode();
			i = 1;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	private void requestHttpSendSMSCode() {
		L.i("SmsRec" + "requestHttpSend");
		L.i("requestHttpSend", captchaId + "");
		// Disabled while the request is in flight. Failure or an unsuccessful reply re-enables it,
		// and after success the countdown keeps it disabled.
		button.setEnabled(false);
		RequestParams params = new RequestParams();
		params.setHeader("Content-Type", "application/json;charset=UTF-8");
		HttpUtils http = new HttpUtils();
		String url = "https://m.mall.example/mall/api/v1/smscaptcha/send";
		showLoading();
		L.i(url);
		try {
			// getSendSms also creates the new captchaId as a side effect, so the body must be
			// built before any later verify request reads that id.
			params.setBodyEntity(new StringEntity(getSendSms(), "UTF-8"));
			L.i("https://m.mall.example/mall/api/v1/smscaptcha/send");
			http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							hideLoading();
							L.i(arg1 + arg0.getExceptionCode());
							// On timeout this toast appears first, followed by the general failure
							// toast below.
							if (arg1.equals("java.net.SocketTimeoutException")) {
								ToastHelper.showToastShort(getApplicationContext(), "短信验证码服务器响应超时，请稍后重试");
							}
							arg0.printStackTrace();
							ToastHelper.showToastShort(getApplicationContext(), "短信验证码发送失败");
							button.setEnabled(true);
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							hideLoading();
							Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(SmsRec.this, arg0.result, true);
							if (isSuccess) {
								ToastHelper.showToastShort(getApplicationContext(), "短信验证码发送成功");
								startButtonTimer();
							} else {
								button.setEnabled(true);
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getRegisterJSON() {
		String str = "";
		try {
			LoginHelper mLoginHelper = new LoginHelper(this);
			str = mLoginHelper.getHttpPostJSONOfRegister(phone, userPassword);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	protected void setListener() {
		button.setOnClickListener(this);
	}

	public void onClick(View v) {
		// Rapid taps rejected by FastClickUtil are dropped for both buttons.
		if (!FastClickUtil.isFastClick()) {
			switch (v.getId()) {
			case R.id.btn_count_down:
				requestHttpSendSMSCode();
				break;
			case R.id.btn_next:
				submit();
				break;
			}
		}
	}

	/**
	 * Clears the shown number and typed code before closing.
	 */
	public void back() {
		tv_sms_phone.setText("");
		et_sms_authcode.setText("");
		finish();
	}

	/**
	 * Time in milliseconds of the last submit that was let through.
	 */
	long mPreSumitClickTime = 0;

	public void submit() {
		long now = new Date().getTime();
		// Adds a 2-second window on top of the fast-click check: taps at 1000 ms and 2500 ms send
		// only one request, since 1500 < 2000.
		if (now - mPreSumitClickTime >= 2000) {
			mPreSumitClickTime = now;
			requestVerify();
		}
	}

	private void requestVerify() {
		L.i("SmsRec" + "requestVerify");
		L.i("requestVerify", captchaId + "");
		RequestParams params = new RequestParams();
		params.setHeader("Content-Type", "application/json;charset=UTF-8");
		HttpUtils http = new HttpUtils();

		showLoading();
		try {
			params.setBodyEntity(new StringEntity(getVerify(), "UTF-8"));
			http.send(HttpRequest.HttpMethod.POST, "https://m.mall.example/mall/api/v1/smscaptcha/verify", params, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							hideLoading();
							ToastHelper.showToastShort(getApplicationContext(), "请填写正确的短信验证码");

						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							hideLoading();
							Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(SmsRec.this, arg0.result, true);
							if (isSuccess) {
								// The type extra chooses the next step: a new password screen,
								// returning the phone to the caller, or registering.
								if (type == TYPE_CHANGEPASSWORD) {
									ToastHelper.showToastShort(getApplicationContext(), "短信验证成功，请设置新密码");
									Intent intent = new Intent(getApplicationContext(), NewPassword.class);
									// Forwards the same extras that opened this screen.
									intent.putExtras(bundle);
									startActivityForResult(intent, RESULT_NEWPASSWORD);
								} else if (type == TYPE_MERGEPHONE) {
									Intent intent = new Intent();
									// Hands the verified phone and a newPhone flag back to the
									// caller under MyChangePhone's result code, then closes.
									bundle.putString("phone", phone);
									bundle.putBoolean("newPhone", true);
									intent.putExtras(bundle);
									setResult(MyChangePhone.RESULT_SMSREC, intent);
									finish();
								} else {
									ToastHelper.showToastShort(getApplicationContext(), "短信验证成功，正在跳转");
									// Registration reuses the phone and the UserPassword extra
									// read in onResume.
									requestHttpRegister();
								}
							}

						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on the result code, not the request code: a child result of 1002 is passed
		// upward as LoginFindPaw.RESULT_SMSREC and this screen closes.
		switch (resultCode) {
		case 1002:
			setResult(LoginFindPaw.RESULT_SMSREC, null);
			finish();
			break;
		case Activity.RESULT_OK:
			bundle.getBoolean("newPhone");
		}
	}

	private String getSendSms() {
		// A random UUID with its hyphens removed, giving 32 hexadecimal characters.
		captchaId = UUID.randomUUID().toString().replace("-", "");
		String str = "";
		try {
			LoginHelper mLoginHelper = new LoginHelper(this);
			str = mLoginHelper.getHttpPostJSONOfSMSCode(phone, captchaId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	private String getVerify() {
		// Trimmed input is sent as typed; an empty field still produces a request.
		String capthcha = et_sms_authcode.getText().toString().trim();
		String str = "";
		try {
			LoginHelper mLoginHelper = new LoginHelper(this);
			str = mLoginHelper.getHttpPostJSONOfSMSCodeCheck(capthcha, captchaId, phone);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	private void requestHttpRegister() {
		L.i("SmsRec" + "requestHttp");
		RequestParams params = new RequestParams();
		params.setHeader("Content-Type", "application/json;charset=UTF-8");
		HttpUtils http = new HttpUtils();
		showLoading();
		try {
			params.setBodyEntity(new StringEntity(getRegisterJSON(), "UTF-8"));
			L.i(TAG, "https://m.mall.example/mall/api/v1/member/regist");
			http.send(HttpRequest.HttpMethod.POST, "https://m.mall.example/mall/api/v1/member/regist", params, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					hideLoading();
					L.i(TAG, arg0.statusCode + "");
					L.i(TAG, arg0.result + "");
					Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(SmsRec.this, arg0.result, true);
					if (isSuccess) {
						ToastHelper.showToastShort(getApplicationContext(), "注册成功");
						// Parses the reply into a user, stores its id, and sets the result for
						// Register. It then broadcasts the login-success action so listeners can
						// react before this screen finishes.
						SimpleUserInfo user = JSONTools.fromJSONString(arg0.result, SimpleUserInfo.class);
						LoginHelper mLoginHelper = new LoginHelper(SmsRec.this);
						mLoginHelper.saveUserID(user.getId());
						setResult(Register.RESULT_REGISTER, null);
						Intent intentbroadcast = new Intent(Login.BROADCAST_ACTION_NAME_LOGINSUCCESS);
						sendBroadcast(intentbroadcast);
						finish();
					}
				}

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					hideLoading();
					arg0.printStackTrace();
					// A "Conflict" reply shows the already-registered message, and the general
					// failure toast follows it.
					if (arg1.equals("Conflict")) {
						ToastHelper.showToastShort(getApplicationContext(), "该手机号已经注册过了");
					}
					ToastHelper.showToastShort(getApplicationContext(), "注册失败");
				}

			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key clears the fields and finishes, and the event is still passed on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 拦截返回键
			back();
		}
		return super.onKeyDown(keyCode, event);
	}

}
