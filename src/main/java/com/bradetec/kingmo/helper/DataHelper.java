/*
 * Stores app settings in a private SharedPreferences file named config, keeps a keyword search
 * history in ACache, and registers the push device token with the server. Saving a token writes it
 * locally first. Then postToServer builds a JSON body through postParams and sends it as an
 * asynchronous POST whose outcome is only logged. getDeviceToken prefers the registration ID from
 * MiPushClient and falls back to the stored token while asking MiPush to register again. Search
 * history is a JSON array of objects with a single word field, and the whole array is rewritten on
 * every add.
 */
package com.bradetec.kingmo.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.bradetec.weibo.helper.L;
import com.bradetec.library.utils.ACache;
import com.bradetec.library.utils.CommonUtil;
import com.bradetec.library.utils.SIMCardInfo;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.UnsupportedEncodingException;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class DataHelper {
	private String TAG = "DataHelper";
	/**
	 * Static, so one value is shared by every DataHelper instance and set through setTipMessage.
	 */
	private static String tipMessage = null;// 提示消息
	private SharedPreferences sp = null;

	private Context context;
	private final String SP_NAME = "config";
	private final String KEY_APPID = "APPID";
	private final String KEY_INSTALLFIRST = "FLAG_INSTALL_FIRST";// 第一次运行
	private final String KEY_DEVICETOKEN = "DEVICETOKEN";// devicetoken
	private final String KEY_SEARCH_HISTORY = "SEARCH_HISTORY";// 搜索历史

	public DataHelper(Context context) {
		this.context = context;
		// Every instance opens the same private config file, so values saved through one helper
		// are visible to all others.
		sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 设置提示消息
	 * 
	 * @param tipMessage2
	 */
	public static void setTipMessage(String tipMessage2) {
		tipMessage = tipMessage2;
	}

	public void saveInstallFirst(Boolean InstallFirst) {

		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(KEY_INSTALLFIRST, InstallFirst);
		// commit writes synchronously, so the flag is on disk before this method returns.
		editor.commit();

	}

	public Boolean getInstallFirst() {
		// Defaults to true when nothing was saved, so a fresh install reads as a first run until
		// saveInstallFirst(false) is called.
		Boolean ret = sp.getBoolean(KEY_INSTALLFIRST, true);
		return ret;
	}

	public void saveAppid(String appId) {

		SharedPreferences.Editor editor = sp.edit();
		editor.putString(KEY_APPID, appId);
		editor.commit();

	}

	public String getAppid() {
		// Returns an empty string when no ID was saved, and that value is then sent as appId in
		// the device registration body.
		return sp.getString(KEY_APPID, "");
	}

	public void saveDeviceToken(String deviceToken) {
		// Null or empty tokens are dropped here, leaving the stored token and the server
		// untouched.
		if (deviceToken == null || deviceToken.equals("")) {
			return;
		}
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(KEY_DEVICETOKEN, deviceToken);
		editor.commit();

		// The member ID comes from the current login and the phone is passed as null, so
		// postParams falls back to the SIM number or the logged-in user's phone.
		LoginHelper mLoginHelper = new LoginHelper(context);
		int userid = mLoginHelper.getUserID();
		postToServer(deviceToken, userid, null);
	}

	public void saveDeviceToken(String deviceToken, int userid, String phoneNumber) {
		if (deviceToken == null || deviceToken.equals("")) {
			return;
		}
		// 保存在本地，并提交到服务器
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(KEY_DEVICETOKEN, deviceToken);
		editor.commit();
		postToServer(deviceToken, userid, phoneNumber);
	}

	private void postToServer(final String deviceToken, int userid, String phoneNumber) {
		final String URL = "https://m.mall.example/mall/api/v1/app/device";
		String str = postParams(deviceToken, userid, phoneNumber);
		HttpUtils http = new HttpUtils();
		// With zero retries, a failed POST is not resent and the token stays stored only locally.
		http.configRequestRetryCount(0);
		RequestParams params = new RequestParams();
		try {
			StringEntity entity = new StringEntity(str, "UTF-8");
			params.setBodyEntity(entity);
			// send is asynchronous and returns before the response, and both callbacks only log
			// the outcome.
			http.send(HttpRequest.HttpMethod.POST, URL, params, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException error, String msg) {
					error.printStackTrace();
					L.i(TAG, error.toString());
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					L.i(TAG, responseInfo.result);
				}
			});
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * 拼装设备注册的 JSON 参数：deviceToken、appType、appName、appVersion、appId、
	 * deviceId、mac、appOs、appOsVersion、tokenType、memberId（大于0时）、phone
	 */
	private String postParams(String deviceToken, int memberId, String phoneNumber) {
		// If building the JSON fails, this empty string is returned and posted as the body.
		String params = "";
		try {
			JsonObject jo = new JsonObject();
			jo.addProperty("deviceToken", deviceToken);
			jo.addProperty("appType", "android");
			jo.addProperty("appName", "jingfeng_android");
			jo.addProperty("appVersion", CommonUtil.getCurVersion(context));
			jo.addProperty("appId", getAppid());
			jo.addProperty("deviceId", "com.bradetec.kingmo_" + CommonUtil.getDeviceID(context));
			jo.addProperty("mac", CommonUtil.getLocalMacAddress(context));
			jo.addProperty("appOs", "Android");
			jo.addProperty("appOsVersion", CommonUtil.getOsVersion(context));
			jo.addProperty("tokenType", "mipush");
			// memberId is left out unless it is positive.
			if (memberId > 0) {
				jo.addProperty("memberId", memberId);
			}

			// The phone is chosen in this order: SIM number, then the phoneNumber argument, then
			// the logged-in user's phone. For example, if the SIM gives "" and phoneNumber is
			// null, the user's stored phone is used.
			try {
				SIMCardInfo siminfo = new SIMCardInfo(context);
				String simPhoneNum = siminfo.getNativePhoneNumber();
				if (simPhoneNum != null && !simPhoneNum.equals("")) {
					jo.addProperty("phone", simPhoneNum);
				} else if (phoneNumber != null && !phoneNumber.equals("")) {
					jo.addProperty("phone", phoneNumber);
				} else {
					/*
					 * 此处添加服务器注册用户手机号
					 */
					LoginHelper helper = new LoginHelper(context);
					// If reading the user info fails, only the phone field is missing and the rest
					// of the body is still sent.
					try {
						jo.addProperty("phone", helper.getUserInfo().getPhone());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			params = jo.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	public String getDeviceToken() {
		String deviceToken = "";
		// An empty result means MiPush has no registration ID yet.
		deviceToken = MiPushClient.getRegId(context);
		if (StringUtils.isEmpty(deviceToken)) {
			deviceToken = sp.getString(KEY_DEVICETOKEN, "");
			// Starts a new registration so an ID can arrive later, while this call returns the
			// stored token, or "" if none was saved.
			MiPushClient.registerPush(context, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
		}
		return deviceToken;
	}

	/**
	 * { * "word":"串串香" * }
	 * 
	 * @param keyword
	 */
	public void addSearchHistory(String keyword) {
		try {
			JSONArray jArr = getSearchHistory();
			JSONArray jArrNew = new JSONArray();
			// A null history, when nothing is cached yet, is treated like an empty one.
			if (jArr != null && jArr.length() > 0) {
				for (int i = 0; i < jArr.length(); i++) {
					JSONObject jo = (JSONObject) jArr.get(i);
					String word = jo.get("word").toString();
					// Dropping the earlier entry keeps each word once and moves a repeated word to
					// the end, so the newest search is always last. For example, [a, b, c] plus b
					// gives [a, c, b].
					if (!word.equals(keyword)) {
						jArrNew.put(jo);
					}
				}
			}

			JSONObject jObj = new JSONObject();
			jObj.put("word", keyword);
			jArrNew.put(jObj);

			// Any exception, such as an entry without a word key, aborts the add and leaves the
			// cached array unchanged.
			ACache.get(context).put(KEY_SEARCH_HISTORY, jArrNew, Integer.MAX_VALUE);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * {
	 * "word":"串串香"
	 * }
	 */
	public JSONArray getSearchHistory() {
		return ACache.get(context).getAsJSONArray(KEY_SEARCH_HISTORY);
	}

	/**
	 * {
	 * "word":"串串香"
	 * }
	 */
	public void clearSearchHistory() {
		// 清空搜索历史
		ACache aCache = ACache.get(context);
		// Stores an empty array rather than removing the key.
		aCache.put(KEY_SEARCH_HISTORY, new JSONArray(), Integer.MAX_VALUE);
	}
}
