/*
 * Abstract base activity. On creation it tints the status bar, registers with AppManager,
 * initialises the library and prepares a beep-and-vibrate helper. It also wraps the base context
 * for fonts and makes the status bar transparent after each setContentView. While resumed, it
 * listens for one broadcast action carrying a URL in a "bundle" extra. The cached "ListenActivity"
 * and "ListenFlag" values decide whether that URL opens BrowserActivity directly, shows a confirm
 * dialog, or is ignored. The receiver is registered in onResume and released in onPause, so only
 * the foreground subclass reacts.
 */
package com.bradetec.kingmo.activity.old;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.kingmo.helper.StatusBarUtil;
import com.bradetec.kingmo.helper.common.AppManager;
import com.bradetec.kingmo.helper.common.BeepVibrateHelper;
import com.bradetec.kingmo.helper.common.SweetDialogHelper;
import com.bradetec.kingmo.view.font.CalligraphyContextWrapper;
import com.bradetec.library.LibraryInit;
import com.bradetec.library.utils.ACache;
import com.bradetec.library.utils.SystemBarTintHelper;

/**
 * 父类Activity,实现通用的功能</br>
 * 需要Activity继承此类 
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {
	/**
	 * Replaced with a new instance on every resume; it is null until the first registration.
	 */
	private ListenReceiveReceiver receiver3; 
	public static String BROADCAST_ACTION_NAME_LISTEN = "android.intent.action.macalline.old.MainListenReceiveReceiver";

	private BeepVibrateHelper mBeepVibrateHelper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 染色
		SystemBarTintHelper.getInstance().showStatusTint(this);
		AppManager.getAppManager().addActivity(this);
		LibraryInit.initLibrary(this);
		mBeepVibrateHelper = new BeepVibrateHelper(this);
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	@Override
	public void setContentView(int layoutResID) {
		//设置状态栏透明
		super.setContentView(layoutResID);
		// Runs after the layout is attached, so the transparency applies to the window that now
		// has content; subclasses can override setStatusBar to change it.
		setStatusBar();
	}

	/**
	 * 设置状态栏透明
	 */
	protected void setStatusBar(){
		StatusBarUtil.setTransparent(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
	}

	public class ListenReceiveReceiver extends BroadcastReceiver {
		private static final String TAG = "ListenReceiveReceiver";
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any failure, including a broadcast without the "bundle" extra where bundle is null,
			// is caught and logged so the receiver never crashes the activity.
			try {
				Bundle bundle = intent.getBundleExtra("bundle");
				String url = bundle.getString("url");
				Boolean isListenActivity = checkListnActivity();
				Log.d(TAG,"isListenActivity:"+isListenActivity);
				// "ListenActivity" = "1" opens the page at once with a beep. Otherwise the choice
				// passes to openDialog, which may show nothing.
				if(isListenActivity){
					openURL(url);
					if(mBeepVibrateHelper != null ){
						mBeepVibrateHelper.playBeepSoundAndVibrate();
					}
				}else{
					openDialog(url);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 打开Url地址
	 * @param url：url地址
	 */
	private void openURL(String url){
		Intent i = new Intent(this, BrowserActivity.class);
		i.putExtra("url", url);
		i.putExtra("canchangetitle", true);
		// 无需设置删除项
		ActivityStartHelper.startActivity(this,i, null);
	}

	/**
	 * Shows the prompt and beeps only when checkListenFlag is true. Confirm opens the URL; cancel
	 * and dismiss do nothing. setCloseTime(5) asks the dialog to close itself.
	 */
	private void openDialog(final String url){
		Boolean flag = checkListenFlag();
	    Log.d("","checkListenFlag():"+flag);
		if(checkListenFlag()){
			SweetAlertDialog sa =SweetDialogHelper.showNormalDialog(this,null,getString(R.string.listen_dialog_hint_text), true,
					getString(R.string.cancel), getString(R.string.listen_dialog_hint_button), new SweetDialogHelper.SweetDialogClickCallback() {

						@Override
						public void onClickCancel() {

						}

						@Override
						public void onClickConfirm() {
							openURL(url);
						}
					},false).setCloseTime(5);

			sa.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {

				}
			});

			if(mBeepVibrateHelper != null){
				mBeepVibrateHelper.playBeepSoundAndVibrate();
			}
		}
	}
	/**
	 * 检测Listen弹窗开关，check：checkListnActivity()
	 * @return false:不监听； true：监听
	 */
	public Boolean checkListenFlag(){
		if(ACache.get(this).getAsString("ListenFlag")!=null) {
			if (ACache.get(this).getAsString("ListenFlag").equals("1")) {
				return false ;
			}else{
				return true;
			}
		}
		return true;
	}

	/**
	 * 检测Listen页面是否启动，如果启动则会自动打开界面，check：checkListenFlag()
	 */
	private Boolean checkListnActivity() {
		if (ACache.get(this).getAsString("ListenActivity") != null) {
			if (ACache.get(this).getAsString("ListenActivity").equals("1")) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	private void registerReceiver() {
		// Releases any earlier receiver first, so a repeated resume does not leave two receivers
		// registered.
		unregisterReceiver();
		//监听Listen动态服务推送
		receiver3 = new ListenReceiveReceiver();
		IntentFilter filter3 = new IntentFilter();  
		filter3.addAction(BROADCAST_ACTION_NAME_LISTEN);  
		// From API 33 the receiver is registered not exported, so only broadcasts from this app
		// reach it; older versions use the plain call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver3, filter3, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver3, filter3);
		}
	}

	private void unregisterReceiver() {
		// Exceptions are swallowed because unregistering a null or never-registered receiver
		// throws, as on the first resume.
		try {
			unregisterReceiver(receiver3); 
			return ;
		} catch (Exception e) {
		}
	}
}
