/*
 * Submits the member's sign-in, marking it on-site or normal, and keeps the last sign-in record in
 * SharedPreferences. httpSignin debounces taps and asks checkAtSpot whether the device is at the
 * mall, first by Wi-Fi SSID and then by location distance. It then posts to the sign-in endpoint
 * and reports the outcome through TabMineFragment.SignInCallback. httpSigninStatus requests one
 * month's sign-in list. saveLastSignInfo and getLastSignInfo round-trip a Signin model as JSON
 * under one preference key.
 */
package com.bradetec.kingmo.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.bradetec.kingmo.bean.ErrorBean;
import com.bradetec.kingmo.bean.MallInfo;
import com.bradetec.kingmo.bean.Signin;
import com.bradetec.kingmo.fragment.TabMineFragment;
import com.bradetec.kingmo.helper.baidulocation.LocationHelper;
import com.bradetec.kingmo.helper.common.JSONTools;
import com.bradetec.weibo.helper.L;
import com.bradetec.kingmo.helper.common.WifiConnect;
import com.bradetec.kingmo.helper.http.ErrorCodeHelper;
import com.bradetec.weibo.helper.common.ToastHelper;

import java.util.Date;

public class SignInHelper {
	/**
	 * Values passed to signFailTodaySigned: 0 after a transport failure, 1 when the server
	 * answered with an error, letting the callback tell the two cases apart.
	 */
	private static final int SIGNIN_FAILURE = 0; 
	private static final int SIGNIN_SUCCESSED = 1;
	String TAG = "SignInHelper";
	Context context;
	private SharedPreferences sp = null;
	private final String SP_NAME = "signinfo_last";
	private final String KEY_SIGNINFO = "signinfo";
	LoginHelper mLoginHelper;

	public SignInHelper(Context context) {
		this.context = context;
		this.mLoginHelper = new LoginHelper(context);
		this.sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Time of the last request actually sent; it starts at 0, so the first tap always passes the
	 * check.
	 */
	private long mPreSumitClickTime = 0;

	public void httpSignin(final TabMineFragment.SignInCallback callback) {
		long now = new Date().getTime();
		// ignore repeated taps within 2 seconds
		if (now - mPreSumitClickTime >= 2000) {
			// Updated only when a request goes out, so taps inside the window do not extend it.
			mPreSumitClickTime = now;
			String URL = "https://m.mall.example/mall/api/v1/member/"
					+ mLoginHelper.getUserID() + "/signin";
			HttpUtils http = new HttpUtils();
			http.configRequestRetryCount(0);
			// Appends ?type=spot when checkAtSpot holds, else ?type=normal.
			Boolean isSpot = checkAtSpot();
			if (isSpot) {
				URL = URL + "?type=spot";
			} else {
				URL = URL + "?type=normal";
			}
			L.i(TAG, URL);
			http.send(HttpRequest.HttpMethod.POST, URL,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException exception,
								String arg1) {
							callback.signFailTodaySigned(SIGNIN_FAILURE);
							ToastHelper.showToastShort(context, arg1);
							exception.printStackTrace();
						}

						@Override
						public void onSuccess(ResponseInfo<String> infos) {
							L.i(TAG, infos.result);
							Boolean isSuccess = ErrorCodeHelper
									.checkSuccessOrError(context, infos.result,
											false);
							if (isSuccess) {
								callback.signSuccess(infos.result);
							} else {
								// A server-side rejection is parsed as ErrorBean so its message
								// can be shown before the callback.
								ErrorBean errorBean = JSONTools.fromJSONString(
										infos.result, ErrorBean.class);
								ToastHelper.showToastShort(context,
										errorBean.getMessage());
								callback.signFailTodaySigned(SIGNIN_SUCCESSED);
							}
						}
					});
		}

	}

	public void httpSigninStatus(int year, int month,
			final TabMineFragment.SignInCallback callback) {
		String yearMonth = "";
		// The month is zero-padded to two digits after the year, so month 3 appends "03" and month
		// 11 appends "11".
		if (month < 10) {
			yearMonth = year + "0" + month;
		}else{
			yearMonth = "" +year + month;
		}
		String URL = "https://m.mall.example/mall/api/v1/member/"
				+ mLoginHelper.getUserID() + "/signin/list?month="+yearMonth;
		HttpUtils http = new HttpUtils();
		http.configRequestRetryCount(0);
		L.i(TAG, URL);
		http.send(HttpRequest.HttpMethod.GET, URL,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception,
							String arg1) {
						exception.printStackTrace();
					}

					@Override
					public void onSuccess(ResponseInfo<String> infos) {
						L.i(TAG, infos.result);
						Boolean isSuccess = ErrorCodeHelper
								.checkSuccessOrError(context, infos.result,
										true);
						String message;
						if (isSuccess) {
							message = infos.result;
						}
					}
				});

	}

	/**
	 * A Wi-Fi match wins outright. Otherwise location counts only if LocationHelper reports a
	 * successful fix, a mall is known and the device is within 1000.0 of the mall point, passed as
	 * pointY then pointX. Any exception returns false.
	 */
	public Boolean checkAtSpot() {
		Boolean isClose2Mall = false;
		try {
			isClose2Mall = checkWifiSSID();
			if (isClose2Mall == false) {
				if (LocationHelper.getInstance(context).isLoctionSuccess()) {
					MallInfo mall = MallHelper.getMall(context);
					if (mall != null) {
						if (LocationHelper.getInstance(context).isAtSpot(1000.0,
								mall.getPointY(), mall.getPointX())) {
							isClose2Mall = true;
							Log.i(TAG, "小于1000米，现场");
						} else {
							isClose2Mall = false;
							Log.i(TAG, "大于1公里，非现场");
						}
					}
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			isClose2Mall = false;
		}
		return isClose2Mall;
	}

	public Boolean checkWifiSSID() {
		Boolean isClose2Mall = false;
		try {
			WifiConnect mWifiConnect = new WifiConnect(context);
			String SSID = mWifiConnect.getSSID();
			MallInfo mallInfo = MallHelper.getMall(context);
			// With a configured mall SSID the device SSID must equal it bare or wrapped in quotes.
			// Without one, the literal "MALL_WIFI" is accepted. A null SSID or any exception gives
			// false.
			if (mallInfo != null && mallInfo.getMallProperties() != null
					&& mallInfo.getMallProperties().getWifiSsid() != null) {
				// the SSID may be reported with or without surrounding quotes
				if (SSID != null
						&& SSID.equals(mallInfo.getMallProperties()
								.getWifiSsid())) {
					isClose2Mall = true;
				} else {
					if (SSID != null
							&& SSID.equals("\""
									+ mallInfo.getMallProperties()
											.getWifiSsid() + "\"")) {
						isClose2Mall = true;
					} else {
						isClose2Mall = false;
					}
				}
			} else if (SSID != null && SSID.equals("MALL_WIFI")) {
				isClose2Mall = true;
			} else {
				isClose2Mall = false;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			isClose2Mall = false;
		}
		return isClose2Mall;
	}

	public Boolean saveLastSignInfo(Signin model) {
		try {
			SharedPreferences.Editor edit = sp.edit();

			Gson gson = new Gson();
			edit.putString(KEY_SIGNINFO,
					gson.toJson(model, Signin.class));
			// commit writes synchronously and its boolean result is ignored, so false is returned
			// only when an exception is thrown.
			edit.commit();
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public Signin getLastSignInfo() {
		Signin model = null;
		try {
			// A missing entry reads as "", and line breaks are removed before parsing; a parse
			// exception leaves null as the result.
			String json = sp.getString(KEY_SIGNINFO, "").replace("\n", "");
			model = JSONTools.fromJSONString(json, Signin.class);
		} catch (Exception e) {
			// 解析异常
			e.printStackTrace();
		}
		return model;
	}
}
