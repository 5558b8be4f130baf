/*
 * Shows a portrait camera preview behind a radar-style scanning animation and reveals a treasure
 * chest when an "activity.near.target.ibeacon" broadcast arrives. The camera is opened in
 * surfaceCreated, previewed in surfaceChanged and released in surfaceDestroyed. A Timer thread
 * ticks every 30 ms and sweeps a line down a circle; marginTop is the state it shares with the UI
 * thread. The first near-target broadcast speeds up the rings, stops them and plays the chest
 * animation. Tapping the chest restores the scan, and needShowAward gates the reveal so it happens
 * once per cycle.
 */
package com.bradetec.ar.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bradetec.ar.sdk.R;
import com.bradetec.ar.sdk.helper.ToastHelper;
import com.bradetec.ar.sdk.manager.IBeaconManager;
import com.bradetec.library.utils.UnitUtil;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.Animator.AnimatorListener;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TreasureActivity extends Activity implements SurfaceHolder.Callback {

	private Camera mCamera;
	/**
	 * Lets surfaceChanged stop a running preview before it sets the display and starts the preview
	 * again.
	 */
	private boolean isCameraviewOn = false;

	private ImageView mView_out, mView_center, mView_in, mView_line, mRed_img;
	/**
	 * Volatile because the Timer thread advances it and the chest click handler resets it on the
	 * UI thread.
	 */
	private volatile int marginTop;
	private SurfaceHolder mSurfaceHolder;

	private ObjectAnimator oaAnimator, centerAnimator, inAnimator;

	private Activity mActivity;
	/**
	 * Radius and diameter are pixel sizes of the scan circle from initData; defaultMargin is an
	 * extra inset added on both sides of the line.
	 */
	private int radius = 0;
	private int diameter = 0;
	private int defaultMargin;

	private AnimatorSet redSet;

	private Handler handler = new Handler();

	/**
	 * One-shot gate: cleared by the first near-target broadcast and set again only when the chest
	 * is tapped.
	 */
	private boolean needShowAward = true;

	private IBeaconManager iBeaconManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_treasure);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		mActivity = this;
		iBeaconManager = new IBeaconManager(mActivity);
		initView();
		initData();
		startAnimation();
		// Must follow initData, since the task reads radius, diameter and defaultMargin; ticks
		// start at once and repeat every 30 ms.
		animationTimer.schedule(animationTask, 0, 30);
		registerReceiver();
	}

	private void initView() {
		getWindow().setFormat(PixelFormat.UNKNOWN);
		SurfaceView mSurfaceview = (SurfaceView) findViewById(R.id.cameraview);
		mSurfaceHolder = mSurfaceview.getHolder();
		mSurfaceHolder.addCallback(this);
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		mView_out = (ImageView) findViewById(R.id.view_out);
		mView_in = (ImageView) findViewById(R.id.view_in);
		mView_line = (ImageView) findViewById(R.id.view_line);
		mView_center = (ImageView) findViewById(R.id.view_center);
		mRed_img = (ImageView) findViewById(R.id.red_img);
		mRed_img.setVisibility(View.GONE);
		mRed_img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Restarts the rings at normal speed, returns the line to the top and puts back
				// the closed chest image that onAnimationEnd replaced.
				startAnimation();
				marginTop = 0;
				mRed_img.setVisibility(View.GONE);
				mRed_img.setImageResource(R.drawable.bt_treasure_hunt_box);
				mView_line.setVisibility(View.VISIBLE);
				needShowAward = true;
			}
		});
	}

	private void initData() {
		// At a density of 2, for example, radius is 210 px, diameter 420 px and defaultMargin 40
		// px.
		radius = UnitUtil.dip2px(mActivity, 105);
		diameter = radius * 2;
		defaultMargin = UnitUtil.dip2px(mActivity, 20);
		marginTop = 0;
		oaAnimator = ObjectAnimator.ofFloat(mView_out, "rotation", 0f, 360f);
		// The center and inner rings swing to +45°, back, to -45° and back each cycle, while the
		// outer ring turns a full circle.
		centerAnimator = ObjectAnimator.ofFloat(mView_center, "rotation", 0f, 45f, 0f, -45f, 0f);
		inAnimator = ObjectAnimator.ofFloat(mView_in, "rotation", 0f, 45f, 0f, -45f, 0f);
		oaAnimator.setRepeatCount(ValueAnimator.INFINITE);// 表示无限循环
		centerAnimator.setRepeatCount(ValueAnimator.INFINITE);
		inAnimator.setRepeatCount(ValueAnimator.INFINITE);

		setAwardAnimation();
	}

	private void setAwardAnimation() {
		redSet = new AnimatorSet();
		ObjectAnimator oaRedaAlphaAnimator = ObjectAnimator.ofFloat(mRed_img, "alpha", 0, 1f);
		// Scale X, scale Y and alpha grow from 0 to 1 together over 2000 ms.
		redSet.playTogether(ObjectAnimator.ofFloat(mRed_img, "scaleX", 0, 1f).setDuration(2000), ObjectAnimator.ofFloat(mRed_img, "scaleY", 0, 1f).setDuration(2000), oaRedaAlphaAnimator.setDuration(2000));
		// Orders the 1000 ms wobble after the alpha animator shared with playTogether, so the
		// chest wobbles once it is fully shown, about 3000 ms in all.
		redSet.playSequentially(oaRedaAlphaAnimator, ObjectAnimator.ofFloat(mRed_img, "rotation", 25f, -25f, 25f, -25f, 25f, 0f).setDuration(1000));
		redSet.addListener(new AnimatorListener() {

			@Override
			public void onAnimationStart(Animator arg0) {
				// The chest starts GONE, so it is made visible as its animation begins.
				mRed_img.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {
			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				mRed_img.setImageResource(R.drawable.bt_treasure_hunt_boxopen);
			}

			@Override
			public void onAnimationCancel(Animator arg0) {
			}
		});
	}

	/** 寻宝动画 */
	private void normalAnimation() {
		// One full outer turn takes 3000 ms; the inner ring starts 500 ms after the center ring,
		// so the two swing out of step.
		oaAnimator.setDuration(3000);// 持续时间
		centerAnimator.setDuration(2000);
		inAnimator.setStartDelay(500);
		inAnimator.setDuration(2000);
	}

	/** 宝箱出现加快动画 */
	private void fastAnimation() {
		// Durations are a tenth of the normal ones, so the rings spin fast just before the chest
		// appears.
		oaAnimator.setDuration(300);// 持续时间
		centerAnimator.setDuration(200);
		inAnimator.setDuration(200);
	}

	private void startAnimation() {
		normalAnimation();
		oaAnimator.start();
		centerAnimator.start();
		inAnimator.start();
	}

	private void stopAnimation() {
		oaAnimator.cancel();
		centerAnimator.cancel();
		inAnimator.cancel();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// The preview must be stopped before the display is set again on a changed surface.
		if (isCameraviewOn) {
			mCamera.stopPreview();
			isCameraviewOn = false;
		}

		if (mCamera != null) {
			try {
				mCamera.setPreviewDisplay(mSurfaceHolder);
				mCamera.startPreview();
				isCameraviewOn = true;
				// Continuous focus is set 1500 ms after the preview starts.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						setAutoFocus();
					}
				}, 1500);

			}
			catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Camera.open() returns null on a device with no back-facing camera and throws if the
			// camera cannot be opened; both leave mCamera null, so the preview is skipped.
			mCamera = Camera.open();
		}
		catch (RuntimeException e) {
			e.printStackTrace();
			mCamera = null;
		}
		if (mCamera != null) {
			// Turns the preview 90° to match the fixed portrait orientation.
			mCamera.setDisplayOrientation(90);
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		isCameraviewOn = false;
	}

	/** 设置自动聚焦 */
	private void setAutoFocus() {
		if (mCamera != null) {
			Parameters myParam = mCamera.getParameters();
			// 自动对焦
			List<String> focusModes = myParam.getSupportedFocusModes();
			// Focus mode is changed only when continuous video focus is supported; otherwise the
			// camera default stays.
			if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
				myParam.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
				mCamera.setParameters(myParam);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// If the user refuses to enable Bluetooth, the activity closes; if they accept, beacon
		// scanning starts.
		if (requestCode == IBeaconManager.REQUEST_ENABLE_BT) {
			if (resultCode == Activity.RESULT_CANCELED) {
				finish();
			} else if (resultCode == Activity.RESULT_OK) {
				if (iBeaconManager != null) {
					iBeaconManager.scanLeDevice(true);
				}
			}
		}
	}

	@Override
	protected void onStop() {
		// Scanning runs only while the activity is on screen: stopped here, started again in
		// onResume unless it is already running.
		if (iBeaconManager != null && iBeaconManager.isScanning()) {
			iBeaconManager.scanLeDevice(false);
		}
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (iBeaconManager != null && !iBeaconManager.isScanning()) {
			iBeaconManager.scanLeDevice(true);
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling the timer first stops further layout updates from being posted to the UI
		// thread.
		animationTimer.cancel();
		stopAnimation();
		unregisterReceiver();
		super.onDestroy();
	}

	private void registerReceiver() {
		try {
			IntentFilter filter = new IntentFilter();
			filter.addAction("activity.near.target.ibeacon");
			filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
			registerReceiver(receiver, filter);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void unregisterReceiver() {
		try {
			unregisterReceiver(receiver);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("activity.near.target.ibeacon".equals(action)) {
				// Ignores further broadcasts until the chest is tapped.
				if (needShowAward) {
					needShowAward = false;
					mView_line.setVisibility(View.GONE);
					// The rings spin fast for 2000 ms and then stop, while the chest animation
					// runs alongside.
					fastAnimation();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							stopAnimation();
						}
					}, 2000);
					redSet.start();
				}
			} else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				BluetoothAdapter mfBluetoothAdapter = iBeaconManager.getmBluetoothAdapter();
				// The state toast is shown only when the manager has a Bluetooth adapter.
				if (mfBluetoothAdapter != null) {
					// -1 is returned when the extra is absent. Only STATE_OFF and STATE_ON show a
					// toast; -1 and the transitional states show none.
					int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
					if (state == BluetoothAdapter.STATE_OFF) {
						ToastHelper.showToastLong(mActivity, R.string.string_blue_tooth_off);
					} else if (state == BluetoothAdapter.STATE_ON) {
						ToastHelper.showToastLong(mActivity, R.string.string_blue_tooth_on);
					}
				}
			}
		}
	};

	private Timer animationTimer = new Timer();
	private TimerTask animationTask = new TimerTask() {
		public void run() {
			// 计算当前x
			final int top = marginTop;
			// Insets the line to the chord of the circle at height top. With radius 210 and
			// defaultMargin 40, top 0 gives 210 - 0 + 40 = 250 px on each side; top 210 gives 210
			// - 210 + 40 = 40 px, the widest line.
			final int lineMargin = radius - (int) Math.sqrt(Math.pow(radius, 2) - Math.pow(top - radius, 2)) + defaultMargin;

			// Layout params may be changed only on the UI thread, so the values computed on the
			// timer thread are posted there.
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setLayoutMargin(mView_line, top, lineMargin);
				}
			});
			// Moves 10 px per tick and wraps after reaching the diameter; with diameter 420 that
			// is 43 positions, 0 to 420, about 1290 ms per sweep.
			if (marginTop < diameter) {// 线的范围只能在直径以内
				marginTop = marginTop + 10;
			} else {
				marginTop = 0;
			}
		}
	};

	/** 设置Margin距离 */
	private void setLayoutMargin(View view, int top, int side) {
		// Keeps the view's width and height and sets equal left and right margins with a top
		// offset, as FrameLayout params.
		ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(view.getLayoutParams());
		margin.setMargins(side, top, side, 0);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(margin);
		view.setLayoutParams(layoutParams);
	}
}
