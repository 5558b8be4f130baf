/*
 * Receives the WeChat SDK's login callback and turns the returned authorization code into an app
 * login. onResp stores the code and starts four asynchronous requests, each launched from the
 * previous one's success callback: requestHttpA exchanges the code for tokens, requestHttpB
 * refreshes them, requestHttpC fetches the WeChat profile, and requestHttpD posts that profile to
 * the member login endpoint. initString4 reads the server's reply and posts a code to handler,
 * which broadcasts the outcome and finishes the activity. Failures along the chain mostly post
 * message 0, either through loginFailed or directly, and that likewise closes the screen.
 */
package com.bradetec.kingmo.wxapi;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.activity.old.Login;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.UserInfoSimple;
import com.bradetec.kingmo.bean.WXInfo;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.kingmo.helper.common.ConstantHelper;
import com.bradetec.kingmo.helper.common.JSONTools;
import com.bradetec.weibo.helper.L;
import com.bradetec.kingmo.helper.common.ToastHelper;
import com.bradetec.kingmo.helper.http.ErrorCodeHelper;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends WechatHandlerActivity implements IWXAPIEventHandler {

	/**
	 * Static WeChat API handle, recreated in each onCreate and reused by onNewIntent to dispatch
	 * later intents.
	 */
	private static IWXAPI api;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;  
	/**
	 * Authorization code from the latest successful SendAuth response; getMap reads it, so onResp
	 * must assign it before building the first request.
	 */
	private String token;
	private LoginHelper mLoginHelper;
	 /**
	  * Scratch JSON holder that getMap2, getMap3 and initString4 overwrite in turn, each parse
	  * replacing the previous response.
	  */
	 private JSONObject jsonObject;
	 private ImageView infoOperatingIV;
	 
		/**
		 * Server-side user id set by initString4 and read by the handler for the bind-phone
		 * broadcast, so it must be assigned before that message is posted.
		 */
		private int id ;
		/**
		 * Built with the no-argument constructor, so it binds to the Looper of the thread that
		 * creates the activity and runs handleMessage there.
		 */
		private Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// 1000100 asks for phone binding and carries the user id as "userid"; 10001001
				// reports a finished login; 10001002 is posted when the server sets
				// needBindCrmCard.
				if(msg.what == 1000100){ //去验证
					Intent intent = new Intent(Login.BROADCAST_ACTION_NAME_NEEDBINDPHONE);
					intent.putExtra("userid", id);
					sendBroadcast(intent);
				}else if(msg.what == 10001001){
					Intent intent = new Intent(Login.BROADCAST_ACTION_NAME_LOGINSUCCESS);
					sendBroadcast(intent);
				}else if(msg.what == 10001002){
					Intent intent = new Intent(Login.BROADCAST_ACTION_NAME_LOGIN_REGISTER);
					sendBroadcast(intent);
				}
				// Every message, including 0 and any unlisted code, falls through to the end
				// broadcast and finish, so each login attempt should post exactly one message.
				L.i("WXEntryActivity");
				Intent intent = new Intent();
				intent.setAction("action.bradetec.wx.resp.end");
				sendBroadcast(intent);
				overridePendingTransition(R.anim.bg_logo_in, R.anim.bg_logo_out);
				finish();
			}
		}; 
	@Override
	public void onGetMessageFromWXReq(WXMediaMessage msg) {

		// Brings the app's own launcher activity forward when WeChat hands over a message.
		Intent iLaunchMyself = getPackageManager().getLaunchIntentForPackage(getPackageName());
		startActivity(iLaunchMyself);
	}

	@Override
	public void onShowMessageFromWXReq(WXMediaMessage msg) {
		// Only an app-extension payload is shown, as a short toast of its extInfo; other media are
		// ignored.
		if (msg != null && msg.mediaObject != null
				&& (msg.mediaObject instanceof WXAppExtendObject)) {
			WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;
			Toast.makeText(this, obj.extInfo, Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created first because the HTTP callbacks and initString4 save ids and profile data
		// through it.
		mLoginHelper = new LoginHelper(this);
		
		setContentView(R.layout.progress_circol);
		Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.tip);
		operatingAnim.setInterpolator(new LinearInterpolator());
		// 通过WXAPIFactory工厂获取IWXApI的示例
		String appid = ConstantHelper.getWeixinAppid(this);
		ConstantHelper.getWeixinAppSecret(this);
		// The third argument asks the WeChat SDK to check the app signature; the handle must exist
		// before handleIntent is called below.
		api = WXAPIFactory.createWXAPI(this, appid, true);
		

		L.i("WXEntryActivity", "onCreate");
		
		// handleIntent parses the intent and calls back onReq or onResp on this activity.
		if(getIntent() != null)
			api.handleIntent(getIntent(), this);
		
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Storing the new intent keeps getIntent consistent with the one being dispatched.
		setIntent(intent);
		api.handleIntent(intent, this);
	}
	@Override
	protected void onResume() {
		super.onResume();
        // Paired with onPageEnd in onPause, so the analytics page start and end bracket the time
        // this screen is visible.
        MobclickAgent.onPageStart("WXEntryActivity");
        MobclickAgent.onResume(this);

	}
	@Override  
	public void onPause() {  
		super.onPause();  
		MobclickAgent.onPageEnd("WXEntryActivity");
		MobclickAgent.onPause(this);
	}
	
	
	@Override
	public void onReq(BaseReq req) {
		// Incoming requests from WeChat are only logged.
		Log.i("onReq", "onReq000000000000000000000000000");	
	}
	
	
	@Override
	public void onResp(BaseResp resp) {
		L.i("onResp...........");
		// Only ERR_OK is handled; other codes, such as a cancelled or denied login, leave this
		// method without posting a handler message.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:	//同意登录

			try {
				// A response that is not an auth response throws ClassCastException here; the
				// catch below prints it, and no request starts.
				SendAuth.Resp re = (SendAuth.Resp) resp;
				token = re.code;
				// Starts the asynchronous request chain; token is assigned first because getMap
				// copies it into the "code" parameter.
				requestHttpA("https://api.weixin.qq.com/sns/oauth2/access_token",getMap()); //获取到openid和access_token
				Intent intent = new Intent();
				// Sent once the first request is queued, telling listeners the login chain has
				// begun.
				intent.setAction("action.bradetec.wx.resp.begin");
				sendBroadcast(intent);
				L.i("onResp","ACTION_RECIVER_WEIXINRESPBEGIN");
				
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		
		}
	}

	public void initString3(String s1) {
	}	
	/**
	 * Reads the member-login reply. For example,
	 * {"id":42,"needBindPhone":false,"needBindCrmCard":true} saves user id 42 and posts 10001002.
	 * An id of 0 or below shows a toast and posts 0, and a missing "id" throws JSONException,
	 * which also posts 0.
	 */
	public void initString4(String s1) {

		L.i("initString4", "initString");
		try {
			jsonObject = new JSONObject(s1);
			if (jsonObject == null) {
				ToastHelper.showToastShort(getApplicationContext(), "微信登录不成功");
				handler.sendEmptyMessage(0);
			} else {
				id = jsonObject.getInt("id");
				Log.i("id:::", ""+id);
				if(id > 0)
				{
					boolean needbindphone = false;
					boolean needbindcrmcard = false;
					
					// Each flag is read in its own try, so a missing key leaves that flag false
					// without skipping the other.
					try {
						needbindphone = jsonObject.getBoolean("needBindPhone");
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						needbindcrmcard = jsonObject.getBoolean("needBindCrmCard");
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// Phone binding takes priority over card binding, and in that case the id is
					// not saved locally, only broadcast.
					if(needbindphone){
						handler.sendEmptyMessage(1000100);
					}else{
						mLoginHelper.saveUserID(id);
						if(needbindcrmcard){
							handler.sendEmptyMessage(10001002);
						}else{
							handler.sendEmptyMessage(10001001);
						}
					}
					
				}
				else{
					ToastHelper.showToastShort(getApplicationContext(), "微信登录不成功");
					handler.sendEmptyMessage(0);
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		}

		L.i("initString4", "initString000000000000");
	}
	
	/**
	 * Fetches the member profile for userid and, on a successful reply, stores the profile, id,
	 * name and alias; a network failure clears stored user info instead. Every outcome posts
	 * message 0, which ends the activity.
	 */
	private void requestHttpInfo(int userid)
	{
		String url = "https://m.mall.example/api/v1/member/"+userid+"/info";
		Log.i("address:::", url);
		HttpUtils http = new HttpUtils();
		
		 // No retries and no HTTP cache, so each call makes one fresh request.
		 http.configRequestRetryCount(0);
	        //不使用缓存
        http.configHttpCacheSize(0);
		 http.send(HttpRequest.HttpMethod.GET,
				   url,
				   new RequestCallBack<String>() {
				       @Override
				       public void onFailure(HttpException exception, String msg) {
				    	  exception.printStackTrace();
				    	  mLoginHelper.clearUserInfo();
				    	  ToastHelper.showToastShort(getApplicationContext(), "获取用户信息失败");
				    	  handler.sendEmptyMessage(0);
				       }
				       @Override
				       public void onSuccess(ResponseInfo<String> responseInfo) {
				    		Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(WXEntryActivity.this, responseInfo.result,true);
				    		if(isSuccess){
				    			try {
				    				Gson gson=new Gson();
				    				APIResultInfo<UserInfoSimple> apiInfo = new APIResultInfo<UserInfoSimple>();
				    				// The TypeToken subclass keeps the generic argument, so Gson
				    				// builds the item as UserInfoSimple rather than a generic map.
				    				apiInfo = gson.fromJson(responseInfo.result, new TypeToken<APIResultInfo<UserInfoSimple>>(){}.getType());
				    				mLoginHelper.saveUserInfo(apiInfo.getItem());
				    				mLoginHelper.saveUserID(apiInfo.getItem().getId()); //将用户id保存到本地
				    				mLoginHelper.saveUserName(apiInfo.getItem().getName());
				    				mLoginHelper.aliasAdd(apiInfo.getItem().getId());
								} catch (Exception e) {
									e.printStackTrace();
								}
				    			
				    			// Posted even when parsing threw, so the screen closes either way.
				    			handler.sendEmptyMessage(0);
				    		}
				    		else{
				    			handler.sendEmptyMessage(0);
				    		}
				       }

				   });
		
		
	}
	
	/**
	 * Query parameters for exchanging the authorization code for tokens; appid and secret come
	 * from ConstantHelper and the code comes from token.
	 */
	public Map<String, String> getMap() {  
		Map<String, String> map = new HashMap<String, String>();
		String appid = ConstantHelper.getWeixinAppid(this);
		String appSecret = ConstantHelper.getWeixinAppSecret(this);
		map.put("appid", appid);
		map.put("secret", appSecret);
		map.put("code", token);
		map.put("grant_type", "authorization_code"); 
	    return map;  
	}  
	/**
	 * Reads refresh_token from the first response and builds the refresh parameters; on a JSON
	 * error it reports the failure and returns null, which stops the chain.
	 */
	public Map<String, String> getMap2(String s1) {  
		L.i("initString", "initString");
		Map<String, String> map = new HashMap<String, String>();

		String appid = ConstantHelper.getWeixinAppid(this);
		ConstantHelper.getWeixinAppSecret(this);

		map.put("appid", appid);
		map.put("grant_type", "refresh_token"); 
		try {
			jsonObject = new JSONObject(s1);
			String refresh_token=jsonObject.getString("refresh_token");
			map.put("refresh_token", refresh_token);
			
		} catch (JSONException e) {
			e.printStackTrace();
			loginFailed();
			return null;
		}
		L.i("initString", "initString000000000000");
	    return map;  
	}
	/**
	 * Takes openid and access_token from the refresh response, saves openid, and returns both as
	 * user-info query parameters, or returns null after reporting failure when either key is
	 * missing.
	 */
	public Map<String, String> getMap3(String s1) {  
		L.i("initString3", "initString");
		Map<String, String> map = new HashMap<String, String>();
		try {
			jsonObject = new JSONObject(s1);
			String openid=jsonObject.getString("openid");
			map.put("openid", openid); 
			String access_token=jsonObject.getString("access_token");
			map.put("access_token", access_token);
			mLoginHelper.saveOpenID(openid);
		} catch (JSONException e) {
			e.printStackTrace();
			loginFailed();
			return null;
		}
		
		L.i("initString2", "initString000000000000");
	    return map;  
	}
	/**  
	 * GET请求  
	 *   
	 * @param url  
	 * @param params  
	 */    
	public void requestHttpA(String url, Map<String, String> params) {  
		L.i("requestHttpA...........");
		url = getUrl(url, params);   
		HttpUtils http = new HttpUtils();
		 http.configRequestRetryCount(0);
		http.send(HttpRequest.HttpMethod.GET,    
				  url,    
				  new RequestCallBack<String>() {    
			@Override    
		public void onFailure(HttpException error, String msg) {    
				// A network failure ends the login with a toast and message 0.
				loginFailed();
		}    

			@Override    
		public void onSuccess(ResponseInfo<String> responseInfo) {    
				L.i("requestHttpA");
				Map<String, String> map2 = getMap2(responseInfo.result);
				// A null map means getMap2 has already reported failure and closed the screen, so
				// nothing more is requested.
				if (map2 != null)
					requestHttpB("https://api.weixin.qq.com/sns/oauth2/refresh_token",map2);
		}   
		});  
	}    

	/**
	 * Tells the user that the WeChat login failed and closes this screen.
	 */
	private void loginFailed() {
		ToastHelper.showToastShort(getApplicationContext(), "微信登录失败！");
		// Message 0 matches none of the handler's codes, so only the end broadcast and finish run.
		handler.sendEmptyMessage(0);
	}
	/**
	 * Second step: sends the refresh parameters and hands the reply to getMap3, whose result
	 * drives the user-info request.
	 */
	private void requestHttpB(String url,Map<String, String> map) {
		
		L.i("requestHttpB...........");
		url=getUrl(url, map);
		HttpUtils http=new HttpUtils();
		 http.configRequestRetryCount(0);
		http.send(HttpRequest.HttpMethod.GET,
				  url,
				  new RequestCallBack<String>() {
				

			@Override
			public void onFailure(HttpException error, String msg) {
				loginFailed();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				L.i("requestHttpB");
				Map<String, String> map3 = getMap3(responseInfo.result);
				if (map3 != null)
					requestHttpC("https://api.weixin.qq.com/sns/userinfo",map3); //获取用户信息
			}
		});
	}

	/**
	 * Joins map entries into a query string: {appid=a, code=c} builds "&appid=a&code=c", then the
	 * first "&" becomes "?", giving url?appid=a&code=c. An empty map returns url unchanged, and
	 * HashMap iteration decides the parameter order.
	 */
	private String getUrl(String url, Map<String, String> map) {
		L.i("getUrl...........");
		String paramStr = "";   
		Iterator<?> iter = map.entrySet().iterator();    
		while (iter.hasNext()) {    
			Map.Entry entry = (Map.Entry) iter.next();    
			Object key = entry.getKey();    
			Object val = entry.getValue();    
			paramStr+="&" + key + "=" + val;
		}    
		if (!paramStr.equals("")) {    
			paramStr = paramStr.replaceFirst("&", "?");    
			url += paramStr;    
		}    
		return url;
	}    
	
	/**
	 * Third step: fetches the WeChat user profile with openid and access_token, and forwards it,
	 * converted to the login body, to requestHttpD.
	 */
	private void requestHttpC(String url,Map<String, String> map) {
		L.i("requestHttpC...........");
		url=getUrl(url, map);
		HttpUtils http=new HttpUtils();
		http.configRequestRetryCount(0);
		http.send(HttpRequest.HttpMethod.GET,
				  url,
				  new RequestCallBack<String>() {
				

			@Override
			public void onFailure(HttpException error, String msg) {
				loginFailed();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					 // URLEncoder.encode declares UnsupportedEncodingException for the charset
					 // name, hence the try; the encoding only affects this log line.
					 L.i("requestHttpC", URLEncoder.encode(responseInfo.result,"UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				requestHttpD("https://m.mall.example/api/v1/member/wxlogin",getUserWXIfo(responseInfo.result));
			}
		});
	}
	
	/**
	 * Parses the profile into WXInfo, builds the login JSON through a LoginHelper, and saves
	 * openid and unionid; it returns an empty string when building the JSON throws.
	 */
	private String getUserWXIfo(String result) {
		String json = "";
		WXInfo info = JSONTools.fromJSONString(result, WXInfo.class);
		try { 
			LoginHelper mLoginHelper = new LoginHelper(this);
			json = mLoginHelper.getHttpPostJSONOfWeixinLogin(info);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mLoginHelper.saveOpenID(info.getOpenid());
		mLoginHelper.saveUnionID(info.getUnionid());
		return json;
	}

	/**
	 * Final step: POSTs the JSON body to the member login endpoint and passes the reply to
	 * initString4, which picks the handler message.
	 */
	private void requestHttpD(String url ,String body){
		L.i("requestHttpD...........");
		RequestParams params = new RequestParams();
		params.setHeader("Content-Type", "application/json;charset=UTF-8"); 
		HttpUtils http=new HttpUtils();
		http.configRequestRetryCount(0);
		try {
			// Building the UTF-8 entity can throw, so it sits in the same try as the send; a
			// caught exception is printed and no request goes out.
			params.setBodyEntity(new StringEntity(body,"UTF-8"));
			http.send(HttpRequest.HttpMethod.POST,
					url,
					params,
					new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception,
							String msg) {
						// A failed POST closes the screen with message 0 and shows the failure
						// toast.
						handler.sendEmptyMessage(0);
						exception.printStackTrace();
						L.i("getExceptionCode", "" + exception.getExceptionCode());
					ToastHelper.showToastShort(
								getApplicationContext(),
								"微信登录失败！" );
					}
	
					@Override
					public void onSuccess(
							ResponseInfo<String> responseInfo) {
						L.i("requestHttpD", responseInfo.result);
						initString4(responseInfo.result);
					}
				});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	

	
}
