/*
 * Runs a shake-to-race horse game for one group, using the openId and HorseConfig passed in the
 * intent extras. Game status is polled every 500 ms through statusRunnable and requestStatus, and
 * the last server state drives the waiting, countdown and start views. When state 2 is seen,
 * polling stops and uploadRunnable and timeRunnable start on the same Handler, while OnShake
 * counts shakes for upload. An upload reply or failure can end the game through closeGame and a
 * result dialog, with isShow allowing only one dialog at a time. Losing the network pauses polling
 * and uploads, and shows a network dialog that is cleared when the connection returns.
 */
package com.bradetec.kingmo.fragment.racing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.activity.BaseActivity;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.racing.HorseConfig;
import com.bradetec.kingmo.bean.racing.HorseResult;
import com.bradetec.kingmo.bean.racing.PrepareInformation;
import com.bradetec.kingmo.bean.racing.ShakeCount;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.kingmo.helper.ShakeDetector;
import com.bradetec.kingmo.helper.common.NetBroadcastReceiver;
import com.bradetec.kingmo.helper.common.SweetDialogHelper;
import com.bradetec.kingmo.helper.http.ErrorCodeHelper;
import com.bradetec.kingmo.helper.http.HttpGetCacheCallback;
import com.bradetec.kingmo.helper.http.HttpGetCacheHelper;
import com.bradetec.kingmo.helper.http.HttpPostOrPutCallback;
import com.bradetec.kingmo.helper.http.HttpPostOrPutHelper;
import com.bradetec.kingmo.manager.ToolBarManager;
import com.bradetec.kingmo.view.ColorsProgressBar;
import com.bradetec.kingmo.view.HorseResultDialog;
import com.bradetec.kingmo.view.MyAnimationDrawable;
import com.bradetec.kingmo.view.StrokeTextView;
import com.bradetec.library.view.LoadingDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class HorseGameActivity extends BaseActivity implements ShakeDetector.OnShakeListener,NetBroadcastReceiver.NetEvevt{

	private Activity mActivity;
	private LoginHelper mLoginHelper;
	private LayoutInflater mLayoutInflater;
	private View mView;
	private ImageView mHorse_movement;
	private LinearLayout mTime_ll;
	private ColorsProgressBar mTime_progress;
	private StrokeTextView mTv_game_time;
	private LinearLayout mWait_ll;
	private ColorsProgressBar mNumber_progress;
	private LinearLayout  mCount_down_ll;
	private StrokeTextView mTv_count_down;
	private RelativeLayout mGray_rl;
	private Dialog mLoadingDialog;
	
	private PrepareInformation prepareInformation;
	private HorseResult horseResult;
	private HorseConfig horseConfig;
	private String openId;
	private boolean isStart=false;

	private int shakeCount=0;
	private int useTime=0;// 游戏用时s 
	private ShakeCount count=new ShakeCount();//用户上传的实体类
	private HorseResultDialog horseResultDialog;
	private boolean isShow=false;//是否已显示结果弹窗
	private AnimationDrawable animationDrawable;
	private boolean isRun=false;
	private Handler statusHandler=new Handler(); //服务器更新数据 状态
	/**
	 * Counts upload ticks in a row with no new shakes; uploadRunnable resets it after each upload.
	 */
	private int noReporting=0;//摇动次数未变化时 未上传的次数
	private MyAnimationDrawable myAnimationDrawable;
	/**
	 * Counts failed or rejected uploads from both uploadData and formatDataResult; it is never
	 * reset, so failures add up over the whole game.
	 */
	private int errorCount=0;
	private final int MAX_ERROR_COUNT=10;//最大的错误次数
	/**
	 * Raw shakeCount at the last upload, before clamping, so uploadRunnable compares like with
	 * like.
	 */
	private int lastShakeCount;//上一次上传的摇动次数
	/**
	 * Set to the newest instance in onCreate as the network-change listener.
	 */
	public static NetBroadcastReceiver.NetEvevt evevt;
	private boolean isHaveNet=true;//判断网络
	private boolean isNetDialog=false;//当前弹窗是否为网络提示
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLayoutInflater=LayoutInflater.from(this);
		mView=mLayoutInflater.inflate(R.layout.fragment_horse_game, null);
		setContentView(mView);
		// Stores this instance in the static listener field before anything can return early.
		evevt=this;
		mActivity=this;
		mLoginHelper=new LoginHelper(mActivity);
		mLoadingDialog=LoadingDialog.createLoadingDialog(mActivity);
		getParamater();
		// getParamater has already called finish in this case; returning skips setup that
		// dereferences horseConfig.
		if (horseConfig==null) {
			return;
		}
		setToolBar();
		initView();
		mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The immediate requestStatus below issues the first request, and the runnable repeats it
		// every 500 ms after that.
		statusHandler.postDelayed(statusRunnable, 500);//执行状态
		requestStatus();
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		// Stops the detector, every runnable on statusHandler and the sound player, so nothing
		// fires after the activity is gone.
		ShakeDetector.stop();
		ShakeDetector.destroy();
		statusHandler.removeCallbacks(statusRunnable);
		try {
			statusHandler.removeCallbacks(timeRunnable);
		} catch (Exception e) {
		}
		try {
			statusHandler.removeCallbacks(uploadRunnable);
		} catch (Exception e) {
		}
		if (player!=null) {
			player.release();
			player=null;
		}
		
	}

	/**
	 * Created in initView and released and nulled in onDestroy; startVibrato uses it on each
	 * counted shake.
	 */
	MediaPlayer player;
	/**
	 * 获取页面传入的参数
	 */
	private void getParamater() {
		try {
			Bundle bundle=getIntent().getExtras();
			if (bundle!=null) {
				 openId=bundle.getString("openId");
				 horseConfig=(HorseConfig) bundle.getSerializable("horseConfig");
			}
			if (horseConfig==null) {
				mActivity.finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * 设置头部
	 */
	private void setToolBar() {
		
		ToolBarManager.getInstance().init(mActivity, mView);
		ToolBarManager.getInstance().setTitle("赛马场");
		ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left, null, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// onKeyDown swallows the hardware back key, so this confirmation is the only way
				// out apart from the result dialogs.
				SweetDialogHelper.showNormalDialog(mActivity, "提示", "游戏正在进行,您是否退出游戏?", new SweetDialogHelper.SweetDialogClickCallback() {
					
					@Override
					public void onClickConfirm() {
						mActivity.finish();
					}
					
					@Override
					public void onClickCancel() {
						
					}
				});
			}
		});
		
	}

	private void initView() {
		mHorse_movement=(ImageView) mView.findViewById(R.id.horse_movement);
		// The first runnable sets isRun true and the second sets it false; OnShake starts the
		// animation only while isRun is false, so repeated shakes do not restart it.
		myAnimationDrawable=new MyAnimationDrawable(this, R.drawable.horse_moven_animation, mHorse_movement, new Runnable() {
			@Override
			public void run() {
				isRun=true;
			}
		}, new Runnable() {
			@Override
			public void run() {
				isRun=false;
			}
		});
		mTime_ll=(LinearLayout) mView.findViewById(R.id.time_ll);
		mTime_progress=(ColorsProgressBar) mView.findViewById(R.id.time_progress);
		mTv_game_time=(StrokeTextView) mView.findViewById(R.id.tv_game_time);
		mWait_ll=(LinearLayout) mView.findViewById(R.id.wait_ll);
		mNumber_progress=(ColorsProgressBar) mView.findViewById(R.id.number_progress);
		mCount_down_ll=(LinearLayout) mView.findViewById(R.id.count_down_ll);
		mTv_count_down=(StrokeTextView) mView.findViewById(R.id.tv_count_down);
		mGray_rl=(RelativeLayout) mView.findViewById(R.id.gray_rl);
		
		// Participant progress runs up to the group's racer limit, and shake progress runs up to
		// the step total that uploadData also clamps to.
		mNumber_progress.setMaxProgress(horseConfig.getRacerUpperLimit());//初始化 人数上限
		mTime_progress.setMaxProgress(horseConfig.getTotalStep());//初始化玩家 最大摇动次数
		// The detector settings are applied only when create reports success.
		if (ShakeDetector.create(mActivity, this)) {
			ShakeDetector.updateConfiguration(4.5f, 1);
		}
		player=MediaPlayer.create(mActivity, R.raw.horse_cry);
		player.setLooping(false);  
		
	}

	Runnable statusRunnable=new Runnable() {
		
		@Override
		public void run() {
			// Reposts itself before any check, so polling goes on every 500 ms while the network
			// is down. Only requestStatus (on state 2), closeGame and onDestroy remove it.
			statusHandler.postDelayed(this, 500);
			if (!isHaveNet) {
				return;
			}
			if (!isStart) {
				requestStatus();
			}
			
		}
	};
	/**
	 * 访问服务器 获取活动状态
	 */
	private void requestStatus() {
		// Acts on the state from the previous response, since the new one is only parsed in
		// formatStatus. Non-null states other than 0 and 1 reach this branch, but only state 2
		// does anything here.
		if (	prepareInformation!=null&&prepareInformation.getState()!=0&&prepareInformation.getState()!=1) {
			if (prepareInformation.getState()==2) {//活动进行中 开始游戏
				isStart=true;
				mTime_ll.setVisibility(View.VISIBLE);
				// Ends polling, although the status request further down still runs this one last
				// time.
				statusHandler.removeCallbacks(statusRunnable);
				// The first upload waits one upload period and the timer starts after 1 s, while
				// uploadData below reports the current count at once.
				statusHandler.postDelayed(uploadRunnable, horseConfig.getUploadFrequency());
				statusHandler.postDelayed(timeRunnable, 1000);
				uploadData();
				mGray_rl.setVisibility(View.GONE);
			}
		}else if (prepareInformation!=null) {
			if (prepareInformation.getState()==0) {//等待开始
				mCount_down_ll.setVisibility(View.GONE);
			}else if (prepareInformation.getState()==1) {//活动定义开始时间
				mWait_ll.setVisibility(View.GONE);
				mCount_down_ll.setVisibility(View.VISIBLE);
				// Shows the raw difference of the two server values. For example, a startTime of
				// 1000 and a serverTime of 990 displays "10".
				String timeStr=String.valueOf(prepareInformation.getStartTime()-prepareInformation.getServerTime());
				mTv_count_down.setText(timeStr);
			}
		}
		
		HttpGetCacheHelper httpGetCacheHelper = new HttpGetCacheHelper(mActivity);
		String url = String.format("https://m.mall.example/api/v1/horseracing/groups/%1$s/status/start", openId);//状态游戏URL
		// Both the network reply and the cache reply go through formatStatus; failures are ignored
		// and the next 500 ms poll tries again.
		httpGetCacheHelper.loadFromHttpOnly(url, new HttpGetCacheCallback<String>(){

			@Override
			public void onHttpSuccess(ResponseInfo<String> responseInfo) {
				formatStatus(responseInfo.result);
				
			}
			@Override
			public void onHttpFailure(HttpException error, String msg) {
			}

			@Override
			public void onCacheSuccess(String responseInfo) {
				formatStatus(responseInfo);
			}});
	}

	/**
	 * 0.等待开始 1.定议开始时间 2. 进行中 3.活动结束 
	 * @param result 
	 */
	private void formatStatus(String result) {
		try {
			Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(mActivity, result, false);
			if (isSuccess) {//请求成功
				Gson gson=new Gson();
				APIResultInfo<PrepareInformation> apiResultInfo=new APIResultInfo<PrepareInformation>();
				apiResultInfo=gson.fromJson(result, new TypeToken<APIResultInfo<PrepareInformation>>() {
				}.getType());
				prepareInformation=apiResultInfo.getItem();
				if (prepareInformation!=null) {//更新赛马场上现在人数
					// Updates the bar counting how many players are in the group.
					mNumber_progress.setProgress(prepareInformation.getParticipantNum());
				}
			}else {//提示错误 
				// A rejected status ends the game unless the last upload already reported group
				// status 3. The dialog's close sends REF_HORSE_DATA and then finishes.
				if (horseResult==null||horseResult.getGroupStatus()!=3 ) {
					closeGame();
					if (!isShow) {
						horseResultDialog=new HorseResultDialog(mActivity,null, new HorseResultDialog.CloseCallBack() {
							@Override
							public void close() {
								Log.d("wang", "执行关闭");
								Intent intent =new Intent(HorseRaceMainFragment.REF_HORSE_DATA);
								mActivity.sendBroadcast(intent);
								mActivity.finish();
							}
						},"活动已经结束");
						if (!horseResultDialog.isShowing()) {
							horseResultDialog.show();
							isShow=true;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Stops status polling, uploads, the timer and shake detection. isStart false also makes OnShake ignore later
	 * shakes.
	 */
	private void closeGame() {
		statusHandler.removeCallbacks(statusRunnable);
		statusHandler.removeCallbacks(uploadRunnable);
		statusHandler.removeCallbacks(timeRunnable);
		ShakeDetector.stop();
		ShakeDetector.destroy();
		isStart=false;
		mTime_ll.setVisibility(View.GONE);
		mWait_ll.setVisibility(View.GONE);
	}
	
	/**
	 * 上传摇动次数到服务器
	 */
	private void uploadData() {
		HttpPostOrPutHelper httpPostHelper = new HttpPostOrPutHelper();
		String url = String.format("https://m.mall.example/api/v1/horseracing/groups/%1$s/%2$s/racing", openId,mLoginHelper.getUserID());
		// Clamps the reported count to the step total. For example, with totalStep 100 and 105
		// shakes, 100 is sent.
		if (shakeCount>horseConfig.getTotalStep()) {
			count.setShakeCount(horseConfig.getTotalStep());//已经满了
		}else {
			this.count.setShakeCount(shakeCount);//没有满
		}
		// Records the unclamped count, so a count above the limit that keeps rising still counts
		// as a change.
		lastShakeCount=shakeCount;
		String params = new Gson().toJson(count, new TypeToken<ShakeCount>() {
		}.getType());
		httpPostHelper.httpPOST(url, params, new HttpPostOrPutCallback<String>(){

			@Override
			public void onHttpSuccess(ResponseInfo<String> responseInfo) {
				formatDataResult(responseInfo.result);
				
			}

			@Override
			public void onHttpFailure(HttpException error, String msg) {
				errorCount++;//错误次数 ++
				// The game closes on the 11th failure, because the check is strictly greater than
				// MAX_ERROR_COUNT (10).
				if (errorCount>MAX_ERROR_COUNT) {
					if (horseResult==null||horseResult.getGroupStatus()!=3 ) {
						closeGame();
						if (!isShow) {
						horseResultDialog=new HorseResultDialog(mActivity,null, new HorseResultDialog.CloseCallBack() {
							@Override
							public void close() {
								Intent intent =new Intent(HorseRaceMainFragment.REF_HORSE_DATA);
								mActivity.sendBroadcast(intent);
								mActivity.finish();
							}
						},"活动已经结束");
						if (!horseResultDialog.isShowing()) {
							horseResultDialog.show();
							isShow=true;
						}
						}
					}
				}
				
			}});
	}
	/**
	 * 获取上传数据 结果
	 * @param result  结果 
	 */
	private void formatDataResult(String result) {
		Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(mActivity, result, false);
		if (isSuccess) {//请求成功
			Gson gson=new Gson();
			APIResultInfo<HorseResult> apiResultInfo=new APIResultInfo<HorseResult>();
			apiResultInfo=gson.fromJson(result, new TypeToken<APIResultInfo<HorseResult>>() {
			}.getType());
			// Kept so the status and upload error paths can tell whether the group has already
			// finished.
			horseResult=apiResultInfo.getItem();
			
			// Group status 3 shows the full result, and its close only finishes the activity
			// without the refresh broadcast.
			if (horseResult.getGroupStatus()==3) {
				closeGame();
				if (!isShow) {
					horseResultDialog=new HorseResultDialog(mActivity,horseResult, new HorseResultDialog.CloseCallBack() {
						@Override
						public void close() {
							mActivity.finish();
						}
					});
					if (!horseResultDialog.isShowing()) {
						horseResultDialog.show();
						isShow=true;
					}
				}
			}else if (horseResult.getGroupStatus()==2&&horseResult.getState()==1) {
				if (!isShow) {
					closeGame();
					horseResultDialog=new HorseResultDialog(mActivity,horseResult, new HorseResultDialog.CloseCallBack() {
						@Override
						public void close() {
							Intent intent =new Intent(HorseRaceMainFragment.REF_HORSE_DATA);
							mActivity.sendBroadcast(intent);
							mActivity.finish();
						}
					});
					if (!horseResultDialog.isShowing()) {
						horseResultDialog.show();
						isShow=true;
					}
				}
			}
		}else {//提示错误 
			// A rejected upload counts toward the same limit as a network failure.
			errorCount++;//错误次数 ++
			if (errorCount>MAX_ERROR_COUNT) {
				if (horseResult==null||horseResult.getGroupStatus()!=3 ) {
					closeGame();
					if (!isShow) {
						horseResultDialog=new HorseResultDialog(mActivity,null, new HorseResultDialog.CloseCallBack() {
							@Override
							public void close() {
								Intent intent =new Intent(HorseRaceMainFragment.REF_HORSE_DATA);
								mActivity.sendBroadcast(intent);
								mActivity.finish();
							}
						},"活动已经结束");
						if (!horseResultDialog.isShowing()) {
							horseResultDialog.show();
							isShow=true;
						}
					}
				}
			}
		}
		
		
	}
	
	Runnable uploadRunnable=new Runnable() {
		
		@Override
		public void run() {
				// Reposts before checking, so it keeps ticking through network loss until
				// closeGame or onDestroy removes it.
				statusHandler.postDelayed(this, horseConfig.getUploadFrequency());
				if (isStart&&isHaveNet) {
					// With no new shakes, an upload is sent only every 10th tick, so the server
					// still gets reports and the result check still runs. For example, a 1000 ms
					// period with no shaking uploads every 10 s.
					if (lastShakeCount==shakeCount) {
						noReporting++;
						if (noReporting>=10) {
							uploadData();
							noReporting=0;
						}
					}else {
						uploadData();
						noReporting=0;
					}
				}
		}
	};
	
	
	Runnable timeRunnable=new Runnable() {
		
		@Override
		public void run() {
			// Adds one second and reposts only while isStart is true; closeGame also removes it.
			useTime++;
			toTime(useTime);
			if (isStart) {
				statusHandler.postDelayed(this, 1000);
			}
		}
	};
	
	
	private void toTime(int second){
		//将秒化为：分秒 
		String dateFormat="mm:ss";
		SimpleDateFormat sdf=new SimpleDateFormat(dateFormat);
		// Formatting an offset from the epoch in UTC keeps the local zone from shifting the
		// minutes. For example, 75 gives "01:15", and since only minutes and seconds are shown,
		// 3600 gives "00:00".
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		String hms=sdf.format(new Date(second * 1000));
		mTv_game_time.setText(hms);
	}
	
	@Override
	public void OnShake() {
		// Shakes before the start or after closeGame are not counted.
		if (isStart) {
			startVibrato();
			Log.d("wang", "shakeCount="+shakeCount);
			shakeCount++;
			mTime_progress.setProgress(shakeCount);
			if (!isRun) {
				myAnimationDrawable.run();
			}
		}
		
	}
	
	
	
	
	public void startVibrato(){
		// The sound starts only when idle, so fast repeated shakes do not cut it off and restart
		// it.
		if( player.isPlaying() == false ) //如果没有在播放，则开始播放声音
		{  
			player.start();  
		}   
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if (keyCode== KeyEvent.KEYCODE_BACK) {
			// Returning true consumes the back key, so the system never handles it here.
			return true;
		}
		return super.onKeyDown(keyCode, event); 
	}

	

	@Override
	public void onNetChange(int netMobile) {
		Log.d("wang", "网络状态度="+netMobile);
		// The value -1 is treated as no network. isHaveNet false makes both repeating runnables
		// skip their work while they keep reposting.
		if (netMobile==-1) {
			isHaveNet=false;
			if (!isShow) {
					horseResultDialog=new HorseResultDialog(mActivity,null, new HorseResultDialog.CloseCallBack() {
						@Override
						public void close() {
							Intent intent =new Intent(HorseRaceMainFragment.REF_HORSE_DATA);
							mActivity.sendBroadcast(intent);
							mActivity.finish();
						}
					},"请检查您的网络");
					if (!horseResultDialog.isShowing()) {
						horseResultDialog.show();
						isShow=true;
						// Marks this dialog as the network notice, so a reconnect knows it may
						// dismiss it.
						isNetDialog=true;
					}
			}
		}else {
			isHaveNet=true;//正常
			
			// When the network dialog is up, clears isShow and closes it so a result dialog can still appear after the connection returns.
			if (isNetDialog) {
				isNetDialog=false;
				isShow=false;
				if (horseResultDialog!=null) {
					horseResultDialog.dismiss();
				}
			}
		}
		
	}
	
}
