/*
 * Fetches a tone description for an ID received through RSMIT2. The received JSON supplies an
 * "id", which is sent with the app ID, user ID and a timestamp in a signed GET query. The server's
 * reply is then checked against its own signature. Results reach the caller only through the
 * listener, which must be set beforehand: a JSON status string goes to onFinish and an "error:..."
 * message goes to onException. stopreceive and releaseresources forward to the same RSMIT2
 * instance that does the receiving.
 */
package com.dravemex.wallet.http;

import android.annotation.SuppressLint;
import android.util.Log;

import com.bradetec.kingmo.helper.http.HttpClientRequestHelper;
import com.priberio.rsmit.RSMIT2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;
import org.json.JSONTokener;

@SuppressLint("DefaultLocale")
public class DravemexHttpGet {
	/**
	 * Query parameters, kept across calls; each call overwrites the same four keys before signing.
	 */
	private HashMap<String, String> params = new HashMap<String, String>();
	private String secretKey = "0123456789ABCDEF0123456789ABCDEF";

	private String appId = "";
	private String userId = "";
	private String toneId = "";

	private RSMIT2 rsmitClient = new RSMIT2();

	private String baseUrl = "";
	private String receivedJson = "";
	/**
	 * Holds "error" or the last result JSON; the finally block reads it to decide whether a
	 * failure still has to be reported.
	 */
	private String status = "error";
	private String contentKey = "content";
	private static final String tokenKey = "ctoken";
	private String CONTENT_TYPE = "contenttype";

	private static String cachedValue = null;
	private String resultCodeKey = "http_resultcode";
	private String toneValue = "";
	private String resultCode = "";
	private String toneType = "";
	private String errorMessage = "";
	private onDravemexHttpSoundListenr listener = null;

	public DravemexHttpGet(String APPID, String USERID, String secrekey, String url) {
		this.appId = APPID;
		this.userId = USERID;
		this.secretKey = secrekey;
		// Query parameters are appended directly after the "?" that ends this prefix.
		this.baseUrl = HttpClientRequestHelper.apiBase(url) + "/api/v1/mit/tonginfo?";
	}

	public void setOnDravemexHttpSoundListenr(onDravemexHttpSoundListenr listener) {
		this.listener = listener;
	}

	/**
	 * Runs the whole receive, request and verify cycle synchronously on the calling thread,
	 * including the blocking HTTP call, and reports the outcome only through the listener.
	 */
	public void listenDravemexSoundHttpData() {
		params.put("appid", appId);
		// Millisecond timestamp; it is part of the signed string, so every call produces a
		// different signature.
		params.put("ts", String.valueOf(new Date().getTime()));
		params.put("userid", userId);

		if (rsmitClient != null) {
			receivedJson = rsmitClient.receive_ID();
		}

		Log.i("DravemexHttpGet", "----->1" + receivedJson);

		if (receivedJson == null) {
			status = "error";
			errorMessage = status + ":jsonArray is null";
			if (listener != null) {
				listener.onException(errorMessage);
			}
			return;
		}

		JSONTokener jsonParser = new JSONTokener(receivedJson);
		JSONObject jsonObject = null;
		// Reset so that a parse failure below leaves it null, which is then reported as "toneId is
		// null".
		toneId = null;
		try {
			jsonObject = (JSONObject) jsonParser.nextValue();
			toneId = jsonObject.getString("id");

		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			// 发生错误时的处理
			e.printStackTrace();
		}

		if (toneId == null) {
			status = "error";
			errorMessage = status + ":toneId is null";
			if (listener != null) {
				listener.onException(errorMessage);
			}
			return;
		}
		Log.i("DravemexHttpGet", "----->" + toneId);

		params.put("toneid", toneId);

		// Keys are sorted so the signed string has a fixed order; with the four keys it reads
		// "appid=A&toneid=T&ts=123&userid=U" once the trailing "&" is dropped.
		List<String> keys = new ArrayList<String>(params.size());
		keys.addAll(params.keySet());
		Collections.sort(keys);
		StringBuilder sb = new StringBuilder();
		for (String key : keys) {
			String value = params.get(key);
			sb.append(key);
			sb.append("=");
			sb.append(value);
			sb.append("&");
		}
		sb.deleteCharAt(sb.length() - 1);
		// The signature covers only the sorted pairs; it is appended last as "&sign=" and is not
		// part of what it signs.
		String signValue = signParams(sb.toString());

		sb.append("&").append("sign").append("=").append(signValue);

		String requestUrl = baseUrl + sb.toString();

		HttpClient httpClient = HttpClientFactory.createHttpClient();
		HttpGet request = new HttpGet(requestUrl);

		// Set when the tonetype branch has already called onException, so the finally block
		// doesn't report the same failure a second time.
		boolean exceptionReported = false;
		try {
			HttpResponse resp = httpClient.execute(request);
			String json = EntityUtils.toString(resp.getEntity());

			JSONObject resultJsonObject = new JSONObject(json);

			// getString throws when a field is missing, which sends control to the catch block as
			// an error.
			String receivedResultCode = resultJsonObject.getString("resultCode");
			String receivedToneType = resultJsonObject.getString("tonetype");
			String receivedToneValue = resultJsonObject.getString("tonevalue");
			String receivedResultSign = resultJsonObject.getString("resultSign");

			Log.i("DravemexHttpGet", "--jsonObject---url>" + resultJsonObject.toString() + "---" + requestUrl);
			
			// org.json returns a JSON null from getString as the text "null", so both forms count
			// as a missing tone type.
			if (receivedToneType == null  || receivedToneType.equals("null")) {
				Log.i("DravemexHttpGet", "--tonetype1---resultSign1>" + receivedToneType + "--" + receivedResultSign);
				status = "error";
				errorMessage = status + ":tonetype is null";
				if (listener != null) {
					listener.onException(errorMessage);
					exceptionReported = true;
				}
				return;
			}

			toneValue = receivedToneValue;
			resultCode = receivedResultCode;
			toneType = receivedToneType;
			// Only a 200 reply is checked against resultSign, and any other code is passed on
			// unverified; a non-numeric code throws into the catch block.
			if (Integer.parseInt(receivedResultCode) == 200) {
				if (!verifyResultSign(receivedResultCode, receivedToneType, receivedToneValue, receivedResultSign)) {
					// A signature mismatch is reported as result code 603 with content "error",
					// and it goes through onFinish rather than onException.
					toneValue = "error";
					resultCode = "603";
				}
			}
			// Produces {"http_resultcode":...,"contenttype":...,"content":...}, the string handed
			// to onFinish.
			status = new JSONStringer().object().key(resultCodeKey).value(resultCode).key(CONTENT_TYPE)
					.value(toneType).key(contentKey).value(toneValue).endObject().toString();
			Log.i("LJC_POS", "---mHttpSoundListenr:" + status + "--" + listener);
			if (listener != null) {
				listener.onFinish(status);
			}
		} catch (Exception e) {
			// Also reached if onFinish itself throws, in which case onException follows the
			// onFinish call.
			status = "error";
			errorMessage = status + ":" + e.getMessage();
			e.printStackTrace();
		} finally {
			if (status.equals("error") && listener != null && !exceptionReported) {
				listener.onException(errorMessage);
			}
		}
	}

	/**
	 * Rebuilds the server's signed string the same way as the request, giving for example
	 * "resultCode=200&tonetype=1&tonevalue=X" because "tonet" sorts before "tonev". The comparison
	 * is case-sensitive, which matches because signParams upper-cases its output.
	 */
	private boolean verifyResultSign(String resultCode, String tonetype, String tonevalue, String sign) {
		HashMap<String, String> paramsResult = new HashMap<String, String>();
		paramsResult.put("resultCode", resultCode);
		paramsResult.put("tonetype", tonetype);
		paramsResult.put("tonevalue", tonevalue);

		List<String> keys = new ArrayList<String>(paramsResult.size());
		keys.addAll(paramsResult.keySet());
		Collections.sort(keys);
		StringBuilder sb = new StringBuilder();
		for (String key : keys) {
			String value = paramsResult.get(key);
			sb.append(key);
			sb.append("=");
			sb.append(value);
			sb.append("&");
		}
		sb.deleteCharAt(sb.length() - 1);
		String signValue = signParams(sb.toString());

		return signValue.equals(sign);
	}

	private String signParams(String args) {
		// Upper-casing means both the outgoing sign and the value compared with resultSign are
		// upper case.
		return EncryptionUtil.sign(args, secretKey).toUpperCase();
	}

	public void stopreceive() {
		rsmitClient.interruptReceive();
	}

	public void releaseresources() {
		rsmitClient.closeAndRelease();
	}
}
