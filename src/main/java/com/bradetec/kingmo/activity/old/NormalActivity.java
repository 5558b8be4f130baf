/*
 * Generic host activity whose content class is chosen at runtime. It takes a class name from the
 * "class" extra, loads it by reflection and hands it to a NormalMiddleManager, which switches the
 * middle area to that UI. A NormalTitleManager is registered as its observer to follow changes.
 * Pause and resume are forwarded to the current UI, and destroy is forwarded to the middle
 * manager.
 */
package com.bradetec.kingmo.activity.old;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.activity.old.ui.BaseUI;
import com.bradetec.kingmo.activity.old.ui.manager.NormalMiddleManager;
import com.bradetec.kingmo.activity.old.ui.manager.NormalTitleManager;
import com.umeng.analytics.MobclickAgent;

public class NormalActivity extends BaseActivity {
	public String TAG = "NormalActivity";
	public Activity INSTANCE = null;
	
	NormalMiddleManager nMiddleManager;
	NormalTitleManager nTitleManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");
		INSTANCE = this;
		
		setContentView(R.layout.activity_normal);
		Intent intent = getIntent();
		if (intent != null) {
			// Must be a fully qualified class name. If it cannot be loaded, init never runs and
			// both managers stay null.
			String className = intent.getStringExtra("class");
			try {
				Class targetClazz = Class.forName(className);
				// The raw Class goes to init without any check here that it extends BaseUI.
				init(targetClazz);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		Log.i(TAG, "onCreate00000");
	}
	

	private void init(Class<? extends BaseUI> targetClazz) {
		try {
			Log.i(TAG, "init");
			nMiddleManager = new NormalMiddleManager();
			nTitleManager = new NormalTitleManager();
			nMiddleManager.init(NormalActivity.this);
			nTitleManager.init(NormalActivity.this, nMiddleManager);
			// Both managers are initialised and the observer is attached before changeUI, so the
			// title manager is registered when the first UI is shown.
			nMiddleManager.addObserver(nTitleManager);
			nMiddleManager.changeUI(targetClazz);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		nMiddleManager.destory();
	}

	@Override
	// 点击返回键时关闭页面
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isKeyEventProcessed = false;
		// Back is consumed here: the activity finishes and returns true without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			isKeyEventProcessed = true;
		} else {
			isKeyEventProcessed = super.onKeyDown(keyCode, event);
		}
		return isKeyEventProcessed;

	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("NormalScreen");
		MobclickAgent.onPause(this);
		// The try catches any exception thrown while forwarding the pause to the current UI, so it
		// is only logged.
		try {
			nMiddleManager.getCurrentUI().onPause();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		Log.i(TAG, "onResume");
		super.onResume();
		MobclickAgent.onPageStart("NormalScreen");
		MobclickAgent.onResume(this);
		try {
			nMiddleManager.getCurrentUI().onResume();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


}
