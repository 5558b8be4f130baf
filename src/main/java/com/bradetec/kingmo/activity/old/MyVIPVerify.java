/*
 * Links a membership card to the logged-in user through an SMS code sent to the phone passed in
 * the intent extras. Opening the screen masks the phone for display and requests an SMS at once.
 * Each send creates a new captchaId in a field, and the verify request sends that id with the
 * typed code and the card number. A successful send starts a 60-second background countdown that
 * posts messages to a main-thread handler, which relabels the resend button. The verify result
 * appears in a dialog whose button closes the screen.
 */
package com.bradetec.kingmo.activity.old;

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

import cn.pedant.SweetAlert.SweetAlertDialog;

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
import com.bradetec.kingmo.bean.ErrorBean;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.kingmo.helper.common.JSONTools;
import com.bradetec.weibo.helper.L;
import com.bradetec.kingmo.helper.common.ToastHelper;
import com.bradetec.kingmo.helper.http.ErrorCodeHelper;
import com.bradetec.library.utils.FastClickUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * VIP卡短信验证
 */
@Title(leftButtonBackgroundType = 2, leftButtonClicked = "back", middleText = "")
@Bottom(show = false)
public class MyVIPVerify extends BaseActivity {

	private static final String TAG = "VerifyVip";

	private Button button;
	private Button btn_action;
	private TextView tv_sms_phone;
	private EditText et_sms_quick;

	/**
	 * Seconds left in the countdown. startButtonTimer resets it to 60 and the timer thread lowers
	 * it by one per tick. Both access it while holding the activity's monitor.
	 */
	private int inn = 60;
	/**
	 * Lets only one countdown thread run at a time. A later startButtonTimer call while this is
	 * true only resets inn, so the running thread starts counting again from 60.
	 */
	private boolean timerRunning;

	private Bundle bundle;

	private String phone;
	private String vipNumber;
	/**
	 * Overwritten by getSendSms on every send, so verification pairs the typed code with the id of
	 * the most recent send.
	 */
	private String captchaId;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.verify_vip);
		ActivityTitleManager.getInstance().init(MyVIPVerify.this);
		ActivityTitleManager.getInstance().setTitle("VIP卡短信验证");

		tv_sms_phone = (TextView) findViewById(R.id.tv_sms_phone);
		et_sms_quick = (EditText) findViewById(R.id.et_sms_quick);
		button = (Button) findViewById(R.id.btn_count_down);
		btn_action = (Button) findViewById(R.id.btn_action);

		Intent intent = getIntent();
		bundle = intent.getExtras();
		phone = bundle.getString("phone");
		vipNumber = bundle.getString("vipNumber");
		// overlay replaces characters 3 to 6 with four asterisks, so 13812345678 is shown as
		// 138****5678.
		String uPhone = StringUtils.overlay(phone,"****",3,7);

		tv_sms_phone.setText(uPhone);
		tv_sms_phone.setEnabled(false);
		setListener();

		L.i(TAG + "::::::::requestHttpSend");
		// The countdown is not started here; requestHttpSend starts it only when the server
		// reports a successful send.
		requestHttpSend();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 在要统计的界面调用如下方法，参数为页面名
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}


	@Override
	public void onPause() {
		super.onPause();
		// 在要统计的界面调用如下方法，参数为页面名
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	private void setListener() {
		button.setOnClickListener(this);
		btn_action.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (!FastClickUtil.isFastClick()) {
			switch (v.getId()) {
				case R.id.btn_count_down:
					// Here the timer starts at once, whatever the request result. A later
					// successful response calls startButtonTimer again, which only resets inn to
					// 60 because the thread is already running.
					requestHttpSend();
					// 倒计时刷新
					startButtonTimer();
					break;
				case R.id.btn_action:
					// 防重复点击
					long now = (new Date()).getTime();
					// A second guard on top of FastClickUtil: verify requests are at least 2000 ms
					// apart, and taps inside that window are dropped.
					if (now - mPreSumitClickTime >= 2000) {
						mPreSumitClickTime = now;
						requestVerify();
					}
					break;
			}
		}
	}

	private long mPreSumitClickTime = 0;

	// 请求关联Vip卡
	private void requestVerify() {
		LoginHelper mLoginHelper = new LoginHelper(MyVIPVerify.this);
		L.i(TAG + "requestVerify");
		// The card is bound to the user whose ID LoginHelper returns, and that ID is placed in the
		// path.
		String url = "https://mall.example/shop/api/v1/member/" + mLoginHelper.getUserID() + "/vipcard";
		L.i("requestVerify", captchaId + "");

		RequestParams params = new RequestParams();
		params.setHeader("Content-Type", "application/json;charset=UTF-8");

		HttpUtils http = new HttpUtils();
		try {
			params.setBodyEntity(new StringEntity(getVerify(), "UTF-8"));
			http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException exception, String message) {
					ToastHelper.showToastShort(getApplicationContext(), "关联VIP卡不成功");
				}

				@Override
				public void onSuccess(ResponseInfo<String> response) {
					// On failure the body is parsed as an ErrorBean to show the server's message.
					// If parsing yields null, a generic message is shown instead.
					Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(MyVIPVerify.this, response.result, false);
					if (isSuccess) {
						alertMessage("关联VIP卡提示", "关联VIP卡成功");
					} else {
						ErrorBean errorBean = JSONTools.fromJSONString(response.result, ErrorBean.class);

						if (errorBean != null) {
							L.i("errorBean.getMessage()", errorBean.getMessage());
							alertMessage("关联VIP卡提示", errorBean.getMessage());
						} else {
							alertMessage("关联VIP卡提示", "关联VIP卡不成功");
						}
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The cancel button is hidden, so the confirm button is the only choice, and its listener
	 * dismisses the dialog and finishes the activity. Success and failure both end the screen once
	 * acknowledged.
	 */
	private void alertMessage(String title, String msg) {
		SweetAlertDialog noticeDialog = new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE)
						.setTitleText(title)
						.setContentText(msg)
						.showCancelButton(false)
						.setCancelText("取消")
						.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sweetAlertDialog) {
								sweetAlertDialog.dismiss();
								MyVIPVerify.this.finish();
							}
						})
						.setConfirmText("取消")
						.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sDialog) {
								sDialog.dismiss();
								MyVIPVerify.this.finish();
							}
						});

		noticeDialog.show();
	}

	/**
	 * Builds {cardNumber, captcha, captchaId} from the extras, the trimmed code field and the last
	 * captchaId. If a JSONException is thrown, the empty string is returned.
	 */
	private String getVerify() {
		// 短信验证码
		String capthcha = et_sms_quick.getText().toString().trim();
		String json = "";
		try {
			JSONObject person = new JSONObject();
			person.put("cardNumber", vipNumber);
			person.put("captcha", capthcha);
			person.put("captchaId", captchaId);
			json = person.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	// 刷新倒计时
	public synchronized void startButtonTimer() {
		// Synchronized on the same monitor the timer thread uses, so the reset of inn and the
		// check of timerRunning cannot interleave with a tick.
		inn = 60;
		if (timerRunning) {
			return;
		}
		timerRunning = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Each pass checks inn under the lock, sleeps one second outside it, then posts a
				// tick and decrements. Starting from 60, the loop makes 60 ticks, sees 0, clears
				// timerRunning and posts the end message.
				while (true) {
					synchronized (MyVIPVerify.this) {
						if (inn <= 0) {
							timerRunning = false;
							break;
						}
					}
					SystemClock.sleep(1000);
					synchronized (MyVIPVerify.this) {
						// Message 171 asks the handler to show the countdown label, and 170,
						// posted after the loop, asks it to restore the button.
						handler.sendEmptyMessage(171);
						inn = inn - 1;
					}
				}
				handler.sendEmptyMessage(170);
			}
		}).start();
	}

	/**
	 * The handler is created when the activity is constructed, so its messages run on the thread
	 * whose looper it picked up there. That lets the background timer change the button safely
	 * through it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
				case 171:// 计时
					// The button stays disabled while ticks arrive and shows the current value of
					// inn as the seconds remaining.
					button.setEnabled(false);
					button.setTextSize(15);
					button.setTextColor(getApplicationContext().getResources().getColor(R.color.btn_green_2_0_text_color));
					button.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.btn_green_2_0_press));
					button.setText(inn + "秒后重新发送");
					break;
				case 170:// 更新计时器按钮文字
					// Re-enables sending only when the countdown thread has exited.
					button.setEnabled(true);
					button.setBackgroundResource(R.drawable.btn_yellow_selector_2_0);
					button.setText("发送验证码");
					break;
			}
		}
	};


	// 手机发送短信
	private void requestHttpSend() {
		L.i(TAG + "requestHttpSend");
		L.i("requestHttpSend", captchaId + "");
		RequestParams params = new RequestParams();
		params.setHeader("Content-Type", "application/json;charset=UTF-8");

		HttpUtils http = new HttpUtils();
		String url = "https://mall.example/shop/api/v1/smscaptcha/send";
		L.i(url);
		try {
			params.setBodyEntity(new StringEntity(getSendSms(), "UTF-8"));
			L.i("https://mall.example/shop/api/v1/smscaptcha/send");

			http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException exception, String message) {
					L.i(message + exception.getExceptionCode());
					// A timeout gives an extra toast first, and the generic failure toast is shown
					// after it in every failure case.
					if (message.equals("java.net.SocketTimeoutException")) {
						ToastHelper.showToastShort(getApplicationContext(), "服务器响应超时");
					}
					exception.printStackTrace();
					ToastHelper.showToastShort(getApplicationContext(), "短信发送不成功");
				}

				@Override
				public void onSuccess(ResponseInfo<String> response) {
					Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(MyVIPVerify.this, response.result, true);
					if (isSuccess) {
						ToastHelper.showToastShort(getApplicationContext(), "短信发送成功");
						// The countdown starts only after the helper reports success, so a failed
						// send leaves the button usable.
						startButtonTimer();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String getSendSms() {

		// A random UUID without dashes gives 32 hex characters. This becomes the id that the later
		// verify request must repeat.
		captchaId = UUID.randomUUID().toString().replace("-", "");

		String json = "";
		try {
			JSONObject person = new JSONObject();
			person.put("phone", phone);
			person.put("captchaId", captchaId);
			person.put("tid", 1);
			json = person.toString();
			L.i(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}


	/* 监听手机返回键*/
	public void back() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the activity and is still passed to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		}
		return super.onKeyDown(keyCode, event);
	}

}
