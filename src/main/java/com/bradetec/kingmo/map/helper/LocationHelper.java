/*
 * Asks a map server over HTTP for a device's position by MAC address and hands the parsed
 * coordinate to a LocationCallback. Each request allows no retries and a one-second socket
 * timeout. The last result is kept for getLocation, and a request failure or a parse error yields
 * null.
 */
package com.bradetec.kingmo.map.helper;

import android.content.Context;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.bradetec.kingmo.map.bean.CoordinateBean;
import com.bradetec.kingmo.map.callback.LocationCallback;

import org.json.JSONObject;

public class LocationHelper {
	private CoordinateBean mCoordinateBean;
	private static final String TAG = "LocationHelper";
	Context context;

	public LocationHelper(Context context) {
		this.context = context;
	}

	/**
	 * Returns the result of the most recent completed lookup, which is null before the first
	 * lookup or after a failure. It is written from the request callback.
	 */
	public CoordinateBean getLocation() {
		return mCoordinateBean;
	}

	public void locationOnce(String mac,
			final LocationCallback locationCallback) {
		HttpUtils httpUtils = new HttpUtils(1000);
		// Zero retries and zero cache expiry make each call ask the server again rather than reuse
		// an earlier answer.
		httpUtils.configRequestRetryCount(0);
		httpUtils.configSoTimeout(1000);
		httpUtils.configDefaultHttpCacheExpiry(0L);
		String url = "https://map-server.example/MapServer/navigation?signaling=2&mac="
				+ mac.replace(":", "-");
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				//获取位置失败依然会返回Callback,只是mCoordinateBean为null
				mCoordinateBean = null;
				locationCallback.locationEnd(mCoordinateBean);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String sJson = responseInfo.result;
				L.i(TAG, "request result:" + sJson);
				try {
					JSONObject jObj = new JSONObject(sJson);
					// x, y and z arrive as strings. z must parse as an integer, so a value like
					// 2.0 throws and the whole result becomes null.
					double x = Double.parseDouble(jObj.getString("x"));
					double y = Double.parseDouble(jObj.getString("y"));
					int z = Integer.parseInt(jObj.getString("z"));
					// Parsed numbers are turned back into strings, so an x given as 5 is stored as
					// 5.0.
					mCoordinateBean = new CoordinateBean(x + "", y + "", z + "");
				} catch (Exception e) {
					e.printStackTrace();
					mCoordinateBean = null;
				}
				locationCallback.locationEnd(mCoordinateBean);
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}
		});

	}

}
