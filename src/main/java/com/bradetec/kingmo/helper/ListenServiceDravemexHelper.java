/*
 * Runs periodic sound listening through an HTTP listening client and turns what it hears into
 * in-app broadcasts. onResume builds a Timer whose task, when isRun is false, starts a worker
 * thread that creates a client (startListen). A second thread stops that listen after listenTime
 * ms if it is still the newest one. The client calls back onFinish or onException. onFinish parses
 * the reply, filters repeats in checkContent, and posts it to a Handler, which broadcasts a URL or
 * sends a shake request. isRun, isOnPause and zHttpGet are shared by the timer thread, the workers
 * and the callbacks, and onPause cancels the Timer that onResume created, so onResume must come
 * first.
 */
package com.bradetec.kingmo.helper;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.activity.BaseActivity;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.ListenResponseInfo;
import com.bradetec.kingmo.bean.ShakeInfo;
import com.bradetec.kingmo.helper.common.JSONTools;
import com.bradetec.weibo.helper.L;
import com.bradetec.kingmo.helper.common.ToastHelper;
import com.bradetec.kingmo.helper.http.ErrorCodeHelper;
import com.bradetec.library.helper.LibraryMallHelper;
import com.bradetec.library.utils.ACache;
import com.bradetec.library.utils.MD5;
import com.dravemex.wallet.http.DravemexHttpGet;
import com.dravemex.wallet.http.onDravemexHttpSoundListenr;

import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.entity.StringEntity;

/**
 * 频听
 */

public class ListenServiceDravemexHelper implements onDravemexHttpSoundListenr{
	
	private static final String TAG = "DravemexHelper";
	
	/**
	 * The key, app id and endpoint below are passed to each new client built in startListen.
	 */
	private String SECRETKEY = "YOUR_SECRET_KEY";
	
	private String APPID = "YOUR_APP_ID";
	
	private String URL = "https://live.dravemex.cn";
	
	/**
	 * Built by initHandler; carries parsed results from the client callback thread to the thread
	 * that constructed this helper.
	 */
	private Handler mHandler;
	
	/**
	 * The current client; set to null by releaseDravemexHttp so that the next startListen builds a
	 * fresh one.
	 */
	private DravemexHttpGet zHttpGet;
	
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * True from startListen until onFinish, onException, stopListen, releaseDravemexHttp or a
	 * failed start; while it is true, ticks start nothing.
	 */
	private Boolean isRun = false;
	/**
	 * Set by onPause and cleared by onResume; a worker that sees it true skips startListen.
	 */
	private Boolean isOnPause = false;
	/**
	 * Tick period in ms; zero or less means one immediate run only.
	 */
	private int schedueTime = 0;
	/**
	 * Cap on one listen in ms; zero or less means no cap, and errors or non-200 codes then rebuild
	 * the timer.
	 */
	private int listenTime = 0;
	/**
	 * Incremented by each tick that starts a listen. If generation 3 is sleeping and tick 4 has
	 * started, the stop thread of 3 sees 4 and leaves the newer listen alone.
	 */
	private final AtomicInteger listenGeneration = new AtomicInteger();
	
	Context context;
	
	private DataHelper mDataHelper;
	private LoginHelper mLoginHelper;

	
	/**
	 * Must run on a thread with a Looper, because the Handler created in initHandler binds to the
	 * current thread's looper.
	 */
	public ListenServiceDravemexHelper(Context c) {
		this.context = c;
		mDataHelper = new DataHelper(context);
		mLoginHelper = new LoginHelper(context);
		initHandler();
	}
	
	/**
	 * 启动服务
	 */
	public void onResume(final int listenTime, int schedueTime){
		// A new Timer is built on every call because a cancelled java.util.Timer cannot schedule
		// again.
		this.isRun = false;
		this.isOnPause = false;
		this.schedueTime = schedueTime;
		this.listenTime = listenTime;
		Log.d(TAG, "onResume set isRun:" + this.isRun);

		this.timer = new Timer();
        this.timerTask = new TimerTask() {
            @Override
            public void run() {
            	Log.d(TAG, "isRun:" + String.valueOf(isRun));
            	// A tick starts nothing while a listen is still running; isRun is cleared by
            	// onFinish, onException, stopListen and releaseDravemexHttp so the next tick can
            	// start again.
            	if ( isRun == false ) {
            		// Captured before both threads start, so the stop thread can tell whether its
            		// own listen is still the newest.
            		final int generation = listenGeneration.incrementAndGet();
            		new Thread(new Runnable() {
						
						@Override
						public void run() {
		            		if ( isOnPause ) {
		            			Log.d(TAG, "isOnPause:" + String.valueOf(isOnPause));
		            		} else {
		            			startListen();
		            		}
						}
					}).start();
            		
            		new Thread(new Runnable() {
						
						@Override
						public void run() {
							
							// With no cap this thread ends at once, and the listen ends only
							// through the client callbacks or onPause.
							if ( listenTime > 0 ) {
								try {
									Thread.sleep(listenTime);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								
								if ( isRun && generation == listenGeneration.get() ) {
									stopListen();
									releaseDravemexHttp();
								}
							}
						}
					}).start();
            	}
            }
        };
        scheduleTimer();
	}
	
	private void scheduleTimer() {
		
		if ( this.schedueTime > 0 ) {
			// First tick after 4000 ms, then about every schedueTime ms; with 10000 the ticks come
			// at roughly 4 s, 14 s and 24 s.
			this.timer.schedule(this.timerTask, 4000, this.schedueTime);
		} else {
			// Single run at the current time; later listens come only from the restarts in
			// onException or the handler.
			this.timer.schedule(this.timerTask, new Date());
		}
	}

	/**
	 * 暂停服务
	 */
	public void onPause(){

		// Set before the timer is cancelled, so worker threads already launched skip startListen.
		this.isOnPause = true;
		this.timer.purge();
		// Cancel drops scheduled ticks but lets a tick that is already running finish.
		this.timer.cancel();
		
		stopListen();
		releaseDravemexHttp();
	}
	
	@Override
	public void onException(String message) {
		isRun = false;
		Log.d(TAG, "set isRun:" + this.isRun);
		Log.d(TAG, "onException:" + message);
		
		// Without a listenTime cap nothing else would start a new listen after an error, so the
		// timer is rebuilt through pause and resume; a listen ended by onPause stays ended.
		if ( listenTime <= 0 && !isOnPause ) {
			// onPause sets isOnPause and onResume clears it again, so the restart leaves the
			// helper unpaused.
			this.onPause();
			this.onResume(listenTime, schedueTime);
		}
	}

	
	@Override
	public void onFinish(String message) {
		isRun = false;
		Log.d(TAG, "set isRun:" + this.isRun);
		Log.d(TAG, "onFinish:" + message);
		try {
    		Gson gson = new Gson();
    		ListenResponseInfo listeninfo = gson.fromJson(message, ListenResponseInfo.class);
    		if ( listeninfo != null ) {
    			Message msg = new Message();
                msg.obj = listeninfo.getContent();
                // Both codes are turned into ints; a value that cannot be parsed throws
                // NumberFormatException, which is caught below, and nothing is sent.
                msg.arg1 = Integer.valueOf(listeninfo.getHttp_resultcode());
                msg.arg2 = Integer.valueOf(listeninfo.getContenttype());
                if (this.checkContent(listeninfo.getContent())) {
                    mHandler.sendMessage(msg);
                }
    		}
    	} catch (JsonSyntaxException e) {
    		e.printStackTrace();
    	} catch (NumberFormatException e) {
    		e.printStackTrace();
    	}
	}
	
	/**
	 * Returns false for null or empty content. Returns true when the listen-activity flag or the
	 * test preference is on. Otherwise it keeps a per-content timestamp in seconds, keyed by the
	 * content's MD5. With listenHour 1 and a stored value of 1000, now=4599 gives 3599 < 3600
	 * (false) and now=4600 gives true, storing 4600.
	 */
	private boolean checkContent(String content) {
        Boolean isShow = false;
        if ( content != null && !content.equals("")) {
            if ( this.checkListnActivity() ) {
                isShow = true;
            } else {
                Boolean isTest = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.key_listen_test_enable), false);
                if ( isTest ) {
                    isShow = true;
                } else {
                	// Stays 1 hour if the preference string is not a number.
                	int listenHour = 1;
                    try {
                        listenHour = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.key_listen_hour), context.getString(R.string.default_listen_hour)));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    String md5 = MD5.getMD5(content);
                    String listenTimeString = ACache.get(context).getAsString(md5);
                    if (listenTimeString != null && !listenTimeString.equals("")) {
                        try {
                            long listenTime = Long.parseLong(listenTimeString);
                            long timeDif = System.currentTimeMillis() / 1000 - listenTime;

                            if ( timeDif >= listenHour * 60 * 60 ) {
                            	ACache.get(context).put(md5, String.valueOf("" + System.currentTimeMillis() / 1000));
                                isShow = true;
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // First sighting of this content: the time is recorded and the content is
                        // shown.
                        ACache.get(context).put(md5, String.valueOf("" + System.currentTimeMillis() / 1000));
                        isShow = true;
                    }
                }
            }
        }
        return isShow;
    }
	
	 private Boolean checkListnActivity(){
	        // True only when the cached "ListenActivity" value is exactly "1".
	        return ACache.get(context).getAsString("ListenActivity") != null ? ACache.get(context).getAsString("ListenActivity").equals("1") ? true : false : false;
	    }
	 
	 private void startListen(){

		Log.d(TAG, "startListen");
		try {
	        // 模拟器关闭频听
			if ( "generic".equalsIgnoreCase(Build.BRAND)) {
				
			} else {
				if ( this.isOnPause == false ) {
					isRun = true;
					Log.d(TAG, "startListen set isRun:" + isRun);
				}
				
				// The device token is used first, then a positive login user id, then the app id;
				// the chosen value is MD5-hashed.
				String userId = mDataHelper.getDeviceToken();
				if ( userId != null && !userId.equals("")) {
					userId = MD5.getMD5(userId);
				} else {
					try {
						if ( mLoginHelper.getUserID() > 0 ) {
							userId = MD5.getMD5("" + mLoginHelper.getUserID());
						} else {
							userId = MD5.getMD5(mDataHelper.getAppid());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				// Only one DravemexHttpGet is kept; the previous one is released before it is
				// replaced.
				if ( zHttpGet != null ) {
					zHttpGet.releaseresources();
					Log.d(TAG, "zHttpGet.releaseresources()");
				}
				
				zHttpGet = new DravemexHttpGet(APPID, userId, SECRETKEY, URL);
				Log.d(TAG, "new DravemexHttpGet");
				// The listener must be set before listening starts, so that replies reach onFinish
				// and onException.
				zHttpGet.setOnDravemexHttpSoundListenr(this);
				Log.d(TAG, " setOnDravemexHttpSoundListenr");
				zHttpGet.listenDravemexSoundHttpData();
				Log.d(TAG, " listenDravemexSoundHttpData");
			}
		} catch(Exception e) {
			e.printStackTrace();
			// Any failure while starting clears isRun, so the next tick retries.
			isRun = false;
			Log.d(TAG, "set isRun:" + isRun);
		}
	}
	 
	 private void stopListen() {
		 // Cleared first, so ticks and stop threads see no running listen even if stopreceive
		 // throws.
		 isRun = false;
		 Log.d(TAG, "stopListen");
		 try {
		 
			 if ( zHttpGet != null ) {
				 zHttpGet.stopreceive();
			 }
		 } catch (Exception e) {
			 e.printStackTrace();
		 }
	}

	private void initHandler()
	 {
	        mHandler = new Handler()
	        {
	            @Override
	            public void handleMessage(Message msg)
	            {
	                super.handleMessage(msg);
	                // arg1 holds the HTTP result code, arg2 the content type and obj the content;
	                // String.valueOf turns a null obj into "null".
	                int code = msg.arg1;
	                int type = msg.arg2;
	                String content = String.valueOf(msg.obj);
	                Log.d(TAG, "listen:" + code);
	                if (code == 200)
	                {
	                		// 网址
	                		if ( type == 100 )
	                		{
	                			try {
									listenURL(content);
								} catch (Exception e) {
									e.printStackTrace();
								}
	                		}
	                		// 内容
	                		else if ( type == 110 )
	                		{
	                			try {
									 listenContent(content);
								} catch (Exception e) {
									e.printStackTrace();
								}
	                		}
	                } else {
	                	// Same restart as in onException, for when no cap would otherwise end and
	                	// restart the listen.
	                	if ( listenTime <= 0 ) {
	                		onPause();
	                		onResume(listenTime, schedueTime);
	                	}
	                	ToastHelper.showToastShort(context, "" + code);
	                }
	            }
	        };
	    }
	
	/**
	 * 摇一摇
	 */
	private void shakeFromListen() {
		try {
			String uri = "https://m.mall.example/mall/api/v1/activity/sharkitoff";
			RequestParams params = new RequestParams();
			HttpUtils http = new HttpUtils();
			// A failed POST is not retried; onFailure only prints the error.
			http.configRequestRetryCount(0);
			params.setBodyEntity(new StringEntity(getShakeJSON(), "UTF-8"));
			http.send(HttpRequest.HttpMethod.POST, uri, params, new RequestCallBack<String>(){

				@Override
				public void onStart() {
					super.onStart();
				}
				
				@Override
				public void onFailure(HttpException error, String msg) {
					error.printStackTrace();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					
					L.i(TAG, responseInfo.result);
					
					Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(context, responseInfo.result, false);
					
					if (isSuccess) {
						APIResultInfo<ShakeInfo> info = new APIResultInfo<ShakeInfo>();
						Gson gson = new Gson();
						// TypeToken keeps the generic ShakeInfo type so that Gson fills item.
						info = gson.fromJson(responseInfo.result, new TypeToken<APIResultInfo<ShakeInfo>>(){}.getType());
						if (info != null) {
							String mHost = info.getHost();
							String mContextPath = info.getContextPath();
							String mSchema = info.getSchema();

							ShakeInfo item = info.getItem();
							if ( item != null ) {
								
								String text = item.getAwardDescription();
								String url = item.getUrl();
								String icon = "";
								
								ShakeInfo.ShakeAward award = item.getAward();
								if ( award != null ) {
									icon = award.getIcon();
									if ( icon != null && !icon.equals("")) {
										// A non-empty icon path is expanded using the schema, host
										// and context path from the response.
										icon = JSONTools.formatURL(icon, mSchema, mHost, mContextPath);
									}
								}
								
								if ( url != null && !url.equals("")) {
									// The bundle with url, icon and text is broadcast only when
									// the reward has a URL and one of the app's activities is on
									// top.
									if (isTopActivity()) {
										Bundle bundle = new Bundle();
										bundle.putString("url", url);
										bundle.putString("icon", icon);
										bundle.putString("text", text);
										Intent shareIntent = new Intent(BaseActivity.BROADCAST_ACTION_NAME_LISTEN);
										shareIntent.putExtra("bundle", bundle);
										context.sendBroadcast(shareIntent);
									}
								}
							}
							
						}
					}
				}
				
			});
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the shake request body: member id, listen type, Android terminal, spot or normal
	 * source, the time in seconds, area 0 and the mall id.
	 */
	private String getShakeJSON() {
        LoginHelper mLoginHelper = new LoginHelper(context);
        JsonObject paramObject = new JsonObject();
        paramObject.addProperty("memberId", mLoginHelper.getUserID());
        paramObject.addProperty("type", "listen");
        paramObject.addProperty("terminal", "app_android");
        SignInHelper mSignInHelper = new SignInHelper(context);
        Boolean isSpot = mSignInHelper.checkAtSpot();
        if ( isSpot ) {
            paramObject.addProperty("source", "spot");
        } else {
            paramObject.addProperty("source", "normal");
        }
        paramObject.addProperty("sharkTime", System.currentTimeMillis() / 1000);
        paramObject.addProperty("areaID", 0);
        paramObject.addProperty("mallId", LibraryMallHelper.getMallId(context));

        return paramObject.toString();
    }
	
	private void listenContent(String content) {
		// The heard content is not used; every type-110 result triggers the same shake request.
		this.shakeFromListen();
	}

	private void listenURL(String url)
	{
		Log.d(TAG, "listen:" + url);
		if ( !url.startsWith("http://") && !url.startsWith("https://") )
		{
			url = "http://" + url;
		}
		
		if (isTopActivity()) {

			Bundle bundle = new Bundle();
			bundle.putString("url", url);
			Intent shareIntent = new Intent(BaseActivity.BROADCAST_ACTION_NAME_LISTEN);
			shareIntent.putExtra("bundle", bundle);
			context.sendBroadcast(shareIntent);
		}
	}
	
	private void releaseDravemexHttp() {
		// Clearing zHttpGet after releasing it makes the next startListen skip a second release.
		isRun = false;
		Log.d(TAG, "set isRun:" + this.isRun);
		Log.d(TAG, "releaseDravemexHttp");
		
		try {
			if ( zHttpGet != null ) {
				zHttpGet.releaseresources();
				zHttpGet = null;
			}
			
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}
	
	// 判断当前Activity是否在Top
	private boolean isTopActivity() {
		ActivityManager mActivityManager = (ActivityManager) context
				.getSystemService(context.ACTIVITY_SERVICE);
		// Only the top task is read, and its top activity must belong to the com.bradetec.kingmo
		// package.
		List<ActivityManager.RunningTaskInfo> mRunningTaskInfos = mActivityManager
				.getRunningTasks(1);
		// An empty task list counts as not on top.
		if (mRunningTaskInfos.size() > 0 && "com.bradetec.kingmo"
				.equals(mRunningTaskInfos.get(0).topActivity.getPackageName())) {
			return true;
		} else {
			return false;
		}
	}

}
