/*
 * Drives a two-step Wi-Fi login by SMS: tapping the countdown button checks the phone number,
 * starts a 60-second timer and requests a code from the mall's XR SMS address, and tapping next
 * sends the phone, the device MAC and the entered code to the mall's Wi-Fi portal address. The
 * verify step reads the phone captured when the code was sent, not the current field text. A
 * background thread drives the countdown by posting messages to a Handler, which updates the
 * button on the main thread. On a successful verify the code and phone are stored, a broadcast
 * asks WifiFragment's listeners to recheck, and the activity finishes.
 */
package com.bradetec.kingmo.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.MallInfo;
import com.bradetec.kingmo.bean.XRSMSResponse;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.kingmo.helper.MallHelper;
import com.bradetec.kingmo.helper.common.ToastHelper;
import com.bradetec.kingmo.helper.common.WifiHelper;
import com.bradetec.kingmo.helper.http.HttpClientRequestHelper;
import com.bradetec.kingmo.manager.ToolBarManager;
import com.bradetec.library.utils.CommonUtil;
import com.bradetec.library.utils.FastClickUtil;
import com.bradetec.library.utils.StrUtil;
import com.bradetec.library.utils.UnitUtil;
import com.bradetec.library.view.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

/**
 * WIFI登录-短信验证
 */
public class WifiXRSMSFragment extends Fragment implements View.OnClickListener 
{
	private View mView;
	private FragmentActivity mActivity;
	private EditText mEtPhone;
	private EditText mEtCode;
	private Dialog mLoadingDialog;
	private Button mButtonAction;
	private Button mButtonTimerdown;
	/**
	 * Seconds left on the resend button; reset to 60 by startButtonTimer, decremented by the timer
	 * thread and read by the handler when drawing the label.
	 */
	private int mCountTimerdown = 60;
	/**
	 * Created with the no-argument constructor on the thread that runs onCreateView, so its
	 * messages are handled there; 171 redraws the countdown and 170 restores the button.
	 */
	private Handler handler;
	private TextInputLayout til_sms_phone,til_sms_authcode;

	/**
	 * authcode is read on each next tap; phone is set on each send tap and reused by the verify
	 * request.
	 */
	private String authcode;
	private String phone;
	private String captchaId;
	private MallInfo mallInfo;

	/**
	 * Page name reported to MobclickAgent, paired between onResume and onPause.
	 */
	private final String mPageName = getClass().getName();

	// 登录类
	private LoginHelper mLoginHelper;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// The host must be a FragmentActivity, or this cast throws ClassCastException.
		mActivity = (FragmentActivity) context;
		mLoginHelper = new LoginHelper(mActivity);
		mLoadingDialog = LoadingDialog.createLoadingDialog(mActivity);
		// Supplies the two hosts used in the send and verify URLs.
		mallInfo = MallHelper.getMall(mActivity);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated before the other setup steps, which all look up views in mView.
		mView = inflater.inflate(R.layout.fragment_wifi_xrsms, container, false);
		setToolBar();
		initHandler();
		initView();
		return mView;
	}

	// 初始化控件
	private void initView() {

		til_sms_phone = (TextInputLayout) mView.findViewById(R.id.til_sms_phone);
		til_sms_phone.setHint(getString(R.string.fragment_wifi_xrsms_phone_hint));

		til_sms_authcode = (TextInputLayout) mView.findViewById(R.id.til_sms_authcode);
		til_sms_authcode.setHint(getString(R.string.fragment_wifi_xrsms_code_hint));

		// Both EditTexts come from their TextInputLayouts, so the layout must nest one inside
		// each.
		mEtCode = til_sms_authcode.getEditText();
		mEtPhone = til_sms_phone.getEditText();

		mButtonAction = (Button) mView.findViewById(R.id.btn_next);
		mButtonTimerdown = (Button) mView.findViewById(R.id.btn_count_down);

		mButtonAction.setOnClickListener(this);
		mButtonTimerdown.setOnClickListener(this);

		// 获取手机号码
		try{
			// Prefills the phone only for a logged-in user (ID above 0); any exception here is
			// printed and the field stays empty.
			if (mLoginHelper.getUserID() > 0) {
				mEtPhone.setText(mLoginHelper.getUserInfo().getPhone());
				mEtPhone.setSelection(mEtPhone.getText().length());
			}
		}catch (Exception ex){
			ex.printStackTrace();
		}

	}


	private void initHandler(){
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
					// 倒计时结束，恢复发送按钮
					case 170:
						if (isAdded()) {
							mButtonTimerdown.setEnabled(true);
							mEtPhone.setEnabled(true);

							mButtonTimerdown
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.btn_green_selector_2_0));
							mButtonTimerdown.setText(getString(R.string.fragment_wifi_xrsms_sendcode));
						}
						break;
					// 倒计时中，刷新剩余秒数
					case 171:
						if (isAdded()) {
							mButtonTimerdown.setEnabled(false);
							mButtonTimerdown.setTextSize(UnitUtil.px2dip(
									mActivity,
									mActivity.getResources()
											.getDimensionPixelSize(R.dimen.font14)));
							mButtonTimerdown.setTextColor(mActivity
									.getResources()
									.getColor(R.color.btn_green_2_0_text_color));
							mButtonTimerdown.setBackgroundDrawable(getResources()
									.getDrawable(
											R.drawable.btn_green_2_0_pressed_shape));
							mButtonTimerdown
									.setText(mCountTimerdown
											+ getString(R.string.fragment_wifi_xrsms_countdown));
						}
						break;

					default:
						break;
					}
				};
		};
	}

	public void onClick(View v) {
		// Taps that isFastClick reports as too quick are dropped.
		if (!FastClickUtil.isFastClick()) {
			switch (v.getId()) {
			case R.id.btn_next:
				// Trimmed so a code of only spaces counts as empty in isAuth.
				authcode = mEtCode.getText().toString().trim();
				if (isAuth()) {
					requestSMSVerify();
				}
				break;
			case R.id.btn_count_down:
				phone = mEtPhone.getText().toString().trim();
				// The phone field is locked so the number verified later matches the one the code
				// went to; it unlocks when the countdown ends.
				if(StrUtil.isPhone(phone)){
					mEtPhone.setEnabled(false);
					requestHttpSendSMSCode();
				} else {
					ToastHelper.showToastShort(mActivity, getString(R.string.input_phone_error));
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 发送验证码请求
	 */
	private void requestHttpSendSMSCode() {

		// 按钮计时
		startButtonTimer();

		// 初始化loading
		mLoadingDialog.show();
		// Disabled right away, before the timer thread's first 171 message arrives.
		mButtonTimerdown.setEnabled(false);

		phone = mEtPhone.getText().toString().trim();

		// Separators are stripped and letters uppercased, e.g. aa:bb:cc:dd:ee:ff becomes
		// AABBCCDDEEFF; a null MAC skips this and String.format writes it as the text null.
		String MAC = CommonUtil.getLocalMacAddress(mActivity);
		if(MAC != null) {
			MAC = MAC.replace("-","").replace(":","").toUpperCase();
		}

		// AN carries the phone and MAC the normalized address, sent to the mall's XR SMS host.
		String url = String.format("https://%1$s/authentication/?AN=%2$s&MAC=%3$s&SID=3XXXXXXXXXXXXX", mallInfo.getMallProperties().getXrSmsAddress(), phone, MAC);

		//开始请求
		new HttpClientRequestHelper().sendRequestWithHttpClient(url, true,
				new HttpClientRequestHelper.HttpClientCallback() {
					@Override
					public void result(int code, String result) {
						try {

							Gson gson = new Gson();
							XRSMSResponse xrsmsResponse = gson.fromJson(result, XRSMSResponse.class);
							// Status 1 means the code was sent; Gson returns null for an empty
							// body, which falls to the error toast.
							if(xrsmsResponse != null && xrsmsResponse.getStatus().equals("1") ) {
								ToastHelper.showToastShort(mActivity, getString(R.string.input_code_send_success));
							}else{
								ToastHelper.showToastShort(mActivity, getString(R.string.input_code_send_error));
							}
						}catch (JsonSyntaxException ex){
							ex.printStackTrace();
							ToastHelper.showToastShort(mActivity, getString(R.string.input_code_send_error));
						}
					}

					@Override
					public void timeout() {
						// The dialog is cancelled here and in end; the toast appears only while
						// the fragment is attached.
						mLoadingDialog.cancel();
						if (isAdded()) {
							ToastHelper.showToastShort(mActivity, getString(R.string.input_code_send_timeout));
						}
					}

					@Override
					public void end() {
						mLoadingDialog.cancel();

					}
				});
	}

	/**
	 * 校验短信验证码
	 */
	private void requestSMSVerify() {

		// 初始化loading
		mLoadingDialog.show();

		String MAC = CommonUtil.getLocalMacAddress(mActivity);
		if(MAC != null) {
			MAC = MAC.replace("-","").replace(":","").toUpperCase();
		}

		// Same MAC handling as the send request; PW carries the entered code, sent to the Wi-Fi
		// portal host.
		String url = String.format("https://%1$s/authorization/?AN=%2$s&MAC=%3$s&PW=%4$s&SID=3XXXXXXXXXXXXX", mallInfo.getMallProperties().getWifiPortalAddress(), phone, MAC, authcode);
		//开始请求
		new HttpClientRequestHelper().sendRequestWithHttpClient(url, true,
				new HttpClientRequestHelper.HttpClientCallback() {
					@Override
					public void result(int code, String result) {
						try {
							//直接登陆成功的情况
							if(result.toLowerCase().contains("success")){
								WifiHelper wifiHelper = new WifiHelper(mActivity);
								// The code is saved as the XR password with the phone, then the
								// broadcast and finish follow in both success branches.
								wifiHelper.saveWiFi_XR_PW(authcode);
								wifiHelper.saveWiFi_XR_Phone(phone);
								Intent intent = new Intent(WifiFragment.BROADCAST_ACTION_NAME_CHECKXR);
								mActivity.sendBroadcast(intent);
								mActivity.finish();
							} else {
								Gson gson = new Gson();
								XRSMSResponse xrsmsResponse = gson.fromJson(result, XRSMSResponse.class);
								if (xrsmsResponse != null && xrsmsResponse.getStatus().equals("1")) {
									WifiHelper wifiHelper = new WifiHelper(mActivity);
									wifiHelper.saveWiFi_XR_PW(authcode);
									wifiHelper.saveWiFi_XR_Phone(phone);
									Intent intent = new Intent(
											WifiFragment.BROADCAST_ACTION_NAME_CHECKXR);
									mActivity.sendBroadcast(intent);
									mActivity.finish();
								} else {
									// A parsed response with another status shows the check-failed
									// toast.
									ToastHelper.showToastShort(mActivity, getString(R.string.input_checkcode_fail));
								}
							}
						}catch (JsonSyntaxException ex){
							ex.printStackTrace();
							// A malformed body shows the checkcode-timeout text.
							ToastHelper.showToastShort(mActivity, getString(R.string.input_checkcode_timeout));
						}
					}

					@Override
					public void timeout() {
						mLoadingDialog.cancel();
						if (isAdded()) {
							ToastHelper.showToastShort(mActivity, getString(R.string.input_code_send_timeout));
						}
					}

					@Override
					public void end() {
						mLoadingDialog.cancel();

					}
				});
	}


	/**
	 * 重新发送倒时
	 */
	public void startButtonTimer() {
		// Resets to 60 before each run. The loop posts 171, sleeps 1 s and counts down, so the
		// button shows 60 down to 1, then 170 restores it after about 60 s. Each call starts a new
		// thread.
		mCountTimerdown = 60;
		new Thread(new Runnable() {
			public void run() {
				while (mCountTimerdown > 0) {
					handler.sendEmptyMessage(171);
					SystemClock.sleep(1000);
					mCountTimerdown--;
				}
				handler.sendEmptyMessage(170);
			}
		}).start();

	}

	/**
	 * 判断验证码是否为空
	 */
	public boolean isAuth() {

		// Returns false with a toast only when the trimmed code is empty.
		if (authcode.equals("")) {
			ToastHelper.showToastShort(mActivity, getString(R.string.input_code_null));
			return false;
		} else {
			return true;
		}

	}

	private void setToolBar() {
		// Needs mView, so it runs only after inflation.
		ToolBarManager.getInstance().init(mActivity, mView);
		ToolBarManager.getInstance().setTitle(mActivity.getString(R.string.fragment_wifi_xrsms_title));
		// The back arrow finishes the host activity.
		ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left, null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
	}


}
