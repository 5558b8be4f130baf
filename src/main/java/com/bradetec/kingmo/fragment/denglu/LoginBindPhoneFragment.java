/*
 * Lets a signed-in user link a mobile number to their member account by SMS code. Tapping send
 * posts the typed phone with a fresh captcha id. On success, a background thread counts down 60
 * seconds and posts ticks to a main-thread Handler that relabels the send button and later
 * re-enables it. Tapping bind checks that the code is non-empty, then posts code, captcha id and
 * phone for verification; only when that succeeds does a PUT attach the phone to mUserId. The bind
 * response decides which login broadcast goes out before the host activity is finished.
 */
package com.bradetec.kingmo.fragment.denglu;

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
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.activity.old.Login;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.BindPhoneResponseInfo;
import com.bradetec.kingmo.bean.ErrorBean;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.kingmo.helper.api.ApiPostOrPutHelper;
import com.bradetec.kingmo.helper.common.JSONTools;
import com.bradetec.weibo.helper.L;
import com.bradetec.kingmo.helper.common.ToastHelper;
import com.bradetec.kingmo.helper.http.ErrorCodeHelper;
import com.bradetec.kingmo.helper.http.HttpPostOrPutCallback;
import com.bradetec.kingmo.helper.http.HttpPostOrPutHelper;
import com.bradetec.kingmo.manager.ToolBarManager;
import com.bradetec.library.utils.EditTextUtils;
import com.bradetec.library.utils.FastClickUtil;
import com.bradetec.library.utils.StrUtil;
import com.bradetec.library.utils.UnitUtil;
import com.bradetec.library.view.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.UUID;

/**
 * Both buttons register this fragment as their listener, so one onClick dispatches on the view id.
 */
public class LoginBindPhoneFragment extends Fragment implements View.OnClickListener {

	private FragmentActivity mActivity;
	/**
	 * Written by the countdown thread on each tick and reset to 60 by startButtonTimer before a
	 * new thread starts.
	 */
	private int mCountTimerdown = 60;

	private View mView;

	// 控件
	private EditText mEtCode, mEtPhone;
	private Button mButtonBind;
	private Button mButtonTimerdown;

	/**
	 * phone and captchaId are captured when send is tapped and authcode when bind is tapped; all
	 * three go to the verify call, and captchaId ties that call to the matching send.
	 */
	private String phone, authcode, captchaId;

	private LoginHelper mLoginHelper;

	private ApiPostOrPutHelper mApiPostOrPutHelper;


	private Dialog mLoadingDialog;

	/**
	 * Fully qualified class name, used as the page key for the paired analytics start and end
	 * calls in onResume and onPause.
	 */
	private final String mPageName = getClass().getName();

	/**
	 * 传参
	 */
	private int mUserId;

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// The host must be a FragmentActivity, or this cast throws when the fragment attaches.
		mActivity = (FragmentActivity) activity;

		mLoginHelper = new LoginHelper(mActivity);
		mApiPostOrPutHelper = new ApiPostOrPutHelper(mActivity);

		// The dialog is created once per attach, so showLoading and hideLoading can reuse it
		// across every request this screen makes.
		mLoadingDialog = LoadingDialog.createLoadingDialog(mActivity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_login_bind_phone, container, false);
		// The order matters: the toolbar needs mView, and the handler must exist before initView
		// wires up the send button, because a send can start the countdown that posts to it.
		getParamater();
		setToolBar();
		initHandler();
		initView();
		return mView;
	}

	/**
	 * stop()方法时也要取消Loading，否则Loading会一直显示，无法再次被执行
	 */
	@Override
	public void onStop() {
		try {
			mLoadingDialog.cancel();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStop();
	}

	/**
	 * 显示加载框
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
	 * 隐藏加载框
	 */
	private void hideLoading() {
		try {
			if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取传递过来的参数
	 */
	private void getParamater() {
		try {
			if (getArguments() != null) {
				// Reads userId from a nested bundle stored under "bundle". If that nested bundle
				// is absent, the lookup throws, and the catch leaves mUserId at 0 without
				// finishing.
				mUserId = getArguments().getBundle("bundle").getInt("userId", 0);

				if (mUserId <= 0) {
					// 用户没有登录
					mActivity.finish();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private TextInputLayout til_sms_phone, til_sms_authcode;

	private void initView() {
		til_sms_phone = (TextInputLayout) mView.findViewById(R.id.til_sms_phone);
		til_sms_phone.setHint(getString(R.string.fragment_loginsms_phone_hint));

		til_sms_authcode = (TextInputLayout) mView.findViewById(R.id.til_sms_authcode);
		til_sms_authcode.setHint(getString(R.string.fragment_loginsms_code_hint));

		// The EditTexts are taken from their TextInputLayouts rather than looked up by id, so the
		// floating hints set above belong to these fields.
		mEtCode = til_sms_authcode.getEditText();
		mEtPhone = til_sms_phone.getEditText();
		EditTextUtils.focusAndShowSoftInput(mEtPhone);
		// 控件
		mButtonBind = (Button) mView.findViewById(R.id.btn_bind);
		mButtonTimerdown = (Button) mView.findViewById(R.id.btn_count_down);

		mButtonBind.setOnClickListener(this);
		mButtonTimerdown.setOnClickListener(this);
	}

	private Handler handler;

	private void initHandler() {
		// A Handler built without a Looper binds to the current thread's looper; since
		// onCreateView runs on the main thread, messages sent from the countdown thread are
		// handled on the UI thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 170:
						// isAdded guards getString and view updates, because a tick or the final
						// message can arrive after the fragment has detached.
						if (isAdded()) {
							mButtonTimerdown.setEnabled(true);
							mEtPhone.setEnabled(true);
							mButtonTimerdown.setBackgroundResource(R.drawable.btn_green_selector_2_0);
							mButtonTimerdown.setText(getString(R.string.input_code_send_button));
						}

						break;
					// 171 is one countdown tick. The label shows the count the tick carries, so
					// it reads 60, 59, … 1.
					case 171:
						if (isAdded()) {
							mButtonTimerdown.setEnabled(false);
							// getDimensionPixelSize returns pixels, while setTextSize(float)
							// expects scaled units, so the value is converted back to a
							// density-independent number first.
							mButtonTimerdown.setTextSize(UnitUtil.px2dip(mActivity, mActivity.getResources().getDimensionPixelSize(R.dimen.font14)));
							mButtonTimerdown.setTextColor(mActivity.getResources().getColor(R.color.btn_cancel_2_0_text_color));
							mButtonTimerdown.setBackgroundResource(R.drawable.btn_cancel_pressed_shape);
							mButtonTimerdown.setText(msg.arg1
									+ getString(R.string.input_code_send_button_countdown));
						}
						break;
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		// When FastClickUtil.isFastClick() reports true, the tap is dropped entirely, for either
		// button.
		if (FastClickUtil.isFastClick()) {
			return;
		}

		switch (v.getId()) {
			case R.id.btn_count_down:

				// 点击发送信息，查询手机号是否合法
				phone = mEtPhone.getText().toString().trim();
				if (StrUtil.isPhone(phone)) {
					// Locks the number while a code is requested, so the phone that is verified
					// and bound matches the one the code went to. Message 170 unlocks it, and so
					// does a failed send.
					mEtPhone.setEnabled(false);
					requestHttpSendSMSCode();

				} else {
					ToastHelper.showToastShort(mActivity, getString(R.string.input_phone_error));
				}

				break;
			case R.id.btn_bind:
				// phone is not re-read here, so verify and bind use the number captured at the
				// last send tap.
				authcode = mEtCode.getText().toString().trim();
				if (isAuth())
					requestSMSVerify();
				break;
		}
	}

	// region 发送短信、验证
	// 发送验证码
	private void requestHttpSendSMSCode() {
		showLoading();
		// The send button stays disabled during the request; it is re-enabled by the failure paths
		// below or by message 170 once the countdown ends.
		mButtonTimerdown.setEnabled(false);
		phone = mEtPhone.getText().toString().trim();

		// 生成GUID
		captchaId = UUID.randomUUID().toString().trim().replace("-", "");
		String smsSendPostParms = mLoginHelper.getHttpPostJSONOfSMSCode(phone, captchaId);
		HttpPostOrPutHelper httpPostOrPutHelper = new HttpPostOrPutHelper();
		httpPostOrPutHelper.httpPOST(
				"https://m.mallapp.example/jingfeng/api/v1/smscaptcha/send",
				smsSendPostParms, new HttpPostOrPutCallback<String>() {

					@Override
					public void onHttpSuccess(ResponseInfo<String> responseInfo) {
						hideLoading();
						Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(mActivity, responseInfo.result, true);

						// The countdown starts only after the server accepts the send; a rejected
						// send re-enables both controls right away so the user can retry.
						if (isSuccess) {
							// 短信发送成功
							ToastHelper.showToastShort(mActivity,
									mActivity.getString(R.string.input_code_send_success));
							startButtonTimer();
						} else {
							mButtonTimerdown.setEnabled(true);
							mEtPhone.setEnabled(true);
						}
					}

					@Override
					public void onHttpFailure(HttpException error, String msg) {
						hideLoading();
						ToastHelper.showToastShort(mActivity,
								mActivity.getString(R.string.input_code_send_error));
						mButtonTimerdown.setEnabled(true);
						mEtPhone.setEnabled(true);
					}
				});
	}

	// 验证验证码是否正确
	private void requestSMSVerify() {
		String smsCheckPostParms = mLoginHelper.getHttpPostJSONOfSMSCodeCheck(authcode, captchaId, phone);
		HttpPostOrPutHelper httpPostOrPutHelper = new HttpPostOrPutHelper();
		httpPostOrPutHelper.httpPOST(
				"https://m.mallapp.example/jingfeng/api/v1/smscaptcha/verify", smsCheckPostParms,
				new HttpPostOrPutCallback<String>() {

					@Override
					public void onHttpSuccess(ResponseInfo<String> responseInfo) {
						Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(mActivity, responseInfo.result, true);
						// Binding happens only after the server confirms the code, and no loading
						// dialog is shown during verification.
						if (isSuccess) {
							// 验证码输入正确
							bindPhoneNumber();

						}

					}

					@Override
					public void onHttpFailure(HttpException error, String msg) {
						ToastHelper.showToastShort(mActivity,
								mActivity.getString(R.string.input_checkcode_fail));
					}
				});
	}

	private void bindPhoneNumber() {
		// Uses mUserId from the arguments and the phone captured at send time.
		String params = mLoginHelper.getHttpPostJSONOfBindPhone(mUserId, phone);
		saveMemberPhone(params);
	}

    /**
     * 绑定手机号
     */
    public void saveMemberPhone(String params) {
        showLoading();
        HttpPostOrPutHelper mHttpPostOrPutHelper = new HttpPostOrPutHelper();
        mHttpPostOrPutHelper.httpPUT(
                "https://m.mallapp.example/jingfeng/api/v1/member/phone", params,
                new HttpPostOrPutCallback() {

                    @Override
                    public void onHttpSuccess(ResponseInfo responseInfo) {
                        hideLoading();
                        // The callback is raw, so result is an Object and is turned back into a
                        // String before parsing.
                        String result = (responseInfo.result).toString();
                        resolveResult(result);
                    }

                    @Override
                    public void onHttpFailure(HttpException error, String msg) {
                        hideLoading();
                        // 请求API失败
                        ToastHelper.showToastShort(mActivity, R.string.string_api_failure);
                    }

                    private void resolveResult(String result) {
                        Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(mActivity, result, true);

                        if (isSuccess) {
                            ToastHelper.showToastShort(mActivity, R.string.string_bind_success);
                            // 手机号绑定成功
                            try {
                                // The TypeToken keeps the generic parameter, so Gson builds
                                // BindPhoneResponseInfo as the item instead of a plain map.
                                APIResultInfo<BindPhoneResponseInfo> apiResultInfo = (APIResultInfo) new Gson().fromJson(result,
                                        new TypeToken<APIResultInfo<BindPhoneResponseInfo>>() {
                                        }.getType());
                                BindPhoneResponseInfo bindPhoneResponseInfo = apiResultInfo.getItem();

                                int userId = bindPhoneResponseInfo.getMemberId();
                                // The member id returned by the server is stored as the current
                                // user id, and it may differ from mUserId.
                                mLoginHelper.saveUserID(userId);


                                /**
                                 * 在手机绑定的时候，设置了是否需要绑定会员卡
                                 */
                                if (bindPhoneResponseInfo.isNeedBindCrmCard()) {
                                    // The need-card flag from the response selects between the
                                    // register broadcast and the login-success broadcast.
                                    Intent intent = new Intent(Login.BROADCAST_ACTION_NAME_LOGIN_REGISTER);
                                    mActivity.sendBroadcast(intent);
                                } else {
                                    Intent intent = new Intent(Login.BROADCAST_ACTION_NAME_LOGINSUCCESS);
                                    mActivity.sendBroadcast(intent);
                                }
                            } catch (Exception e) {
                                // 手机号绑定成功后反序列化结收到的反馈，报错
                                e.printStackTrace();
                                ToastHelper.showToastShort(mActivity, mActivity.getString(R.string.string_bind_success_relogin));
                            }
                            // Runs on every successful bind, including when parsing failed and the
                            // relogin toast was shown; unsuccessful results leave the screen open.
                            mActivity.finish();
                        }
                    }
                });

    }
	/**
	 * 会员合并
	 * @param id 合并到的会员 Id
	 */
	private void httpChangeMember(final int id){
		showLoading();
		final LoginHelper mLoginHelper = new LoginHelper(mActivity);
		// The constructor argument 3000 is the xUtils connection timeout in milliseconds. Retry
		// and cache are both zeroed so the PUT is sent exactly once and never answered from cache.
		HttpUtils http = new HttpUtils(3000);
		http.configRequestRetryCount(0);
		http.configHttpCacheSize(0);
		// For example, mUserId 12 merged into id 34 gives ".../member/12/mergeto/34".
		final String url = "https://m.mallapp.example/jingfeng/api/v1/member/" + mUserId + "/mergeto/" + id ;
		http.send(HttpRequest.HttpMethod.PUT, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				hideLoading();
				L.i("newPhoneChange",responseInfo.result);
				try {
					ErrorBean errorBean = JSONTools.fromJSONString(responseInfo.result, ErrorBean.class);
					if (errorBean != null){
						// An error code of 0 counts as success: the merged-into id becomes the
						// saved user id, and the login-success broadcast goes out before
						// finishing.
						if (errorBean.getErrorCode() == 0){
							ToastHelper.showToastShort(mActivity, "会员合并成功！");
							mLoginHelper.saveUserID(id);
							Intent intent = new Intent(Login.BROADCAST_ACTION_NAME_LOGINSUCCESS);
							mActivity.sendBroadcast(intent);
							mActivity.finish();
						}else {
							L.i("errorBean.getMessage()", errorBean.getMessage());
							ToastHelper.showToastShort(mActivity, "会员合并失败！");
						}
					}else {
						ToastHelper.showToastShort(mActivity, "会员合并失败！");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A transport failure only hides the loading dialog and shows no toast.
				hideLoading();
				error.printStackTrace();
			}
		});
	}

	// endregion

	// region 倒计时

	/**
	 * 倒计时
	 */
	public void startButtonTimer() {
		mCountTimerdown = 60;
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Each pass posts the current count, then decrements and sleeps one second.
				// Starting from 60, the last tick shows 1, and message 170 follows about one
				// second later, roughly 60 seconds after the start.
				while (mCountTimerdown > 0) {
					handler.obtainMessage(171, mCountTimerdown, 0).sendToTarget();
					mCountTimerdown--;
					SystemClock.sleep(1000);
				}
				handler.sendEmptyMessage(170);
			}
		}).start();
	}

	// endregion

	// region *** 验证 ***

	public boolean isAuth() {

		boolean result = true;
		// An empty code is rejected with a toast before any request is made; whitespace-only input
		// was already trimmed to empty.
		if (authcode.equals("")) {
			result = false;
			ToastHelper.showToastShort(mActivity, getString(R.string.input_code_null));
		}
		return result;
	}

	// endregion

	/**
	 * 标题
	 */
	private void setToolBar() {
		// ToolBarManager is a shared instance, so init must bind it to this activity and inflated
		// view before the title and back button are set.
		ToolBarManager.getInstance().init(mActivity, mView);
		ToolBarManager.getInstance().setTitle(mActivity.getString(R.string.fragment_title_BangDingShouJiHao));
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
		// Pairs with onPageStart in onResume, so analytics time the page only while it is in the
		// foreground.
		MobclickAgent.onPageEnd(mPageName);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
	}
}
