/*
 * Guides the signed-in user onto the selected mall's Wi-Fi network and then starts the XR connect
 * step through WifiHelper. Once the user is logged in, a background thread posts to a main-thread
 * Handler every 6000 ms, and each post runs checkWifiStatus. That check closes the activity when
 * the mall has no Wi-Fi, asks WifiHelper to verify authentication, or turns the button into a
 * one-key connect. The one-key path connects to the open SSID, waits, then has the field handler
 * confirm the SSID and call checkXR. checkXR also runs on the XRReceiver broadcast and on the
 * first resume after openWebview sets isFromWebview.
 */
package com.bradetec.kingmo.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.activity.old.Login;
import com.bradetec.kingmo.bean.MallInfo;
import com.bradetec.kingmo.callback.WifiHelperCallback;
import com.bradetec.kingmo.callback.WifiScanCallback;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.kingmo.helper.DataHelper;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.kingmo.helper.MallHelper;
import com.bradetec.kingmo.helper.common.SweetDialogHelper;
import com.bradetec.kingmo.helper.common.ToastHelper;
import com.bradetec.kingmo.helper.common.WifiConnect;
import com.bradetec.kingmo.helper.common.WifiHelper;
import com.bradetec.kingmo.manager.ToolBarManager;
import com.bradetec.library.utils.ScreenUtils;
import com.bradetec.library.view.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

public class WifiFragment extends Fragment {

	private final String TAG = "WIFI";
	/**
	 * Action string that XRReceiver listens for; any broadcast carrying it makes this fragment run
	 * checkXR.
	 */
	public static String BROADCAST_ACTION_NAME_CHECKXR ="android.intent.action.macalline.WifiFragment.XRReceiver";
	/**
	 * Message codes for the field handler: 0 shows the "not connected" toast and 2 checks the
	 * SSID, then either runs checkXR or reports failure.
	 */
	private static final int WHAT_NOTCONNECTIONWIFI=0;
	private static final int WHAT_BEGINONEKEYLOGIN = 2;
	private FragmentActivity mActivity;
	private WifiHelper mWifiHelper;
	private MallInfo mallInfo;
	private LoginHelper mLoginHelper;
	private DataHelper mDataHelper;
	private WifiHelperCallback mWifiHelperCallback;
	private View mView;
	private int screenWidth;
    private WifiConnect mWifiConnect;
    private Dialog onekeyDialog;
    private TextView btn_wifi_connect;
    private Boolean isXR = false;
    private RelativeLayout mBtnWifiConnect;
    private Boolean isFromWebview = false;
    /**
     * The runtime class name is the page key given to MobclickAgent in both onResume and onPause,
     * so the start and end events match.
     */
    private final String mPageName = getClass().getName();
    private ImageView wifi_img;

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// The host must be a FragmentActivity, or this cast throws ClassCastException.
		mActivity = (FragmentActivity) activity;

		screenWidth = (int) new ScreenUtils(mActivity).getScreenWidth();

		mDataHelper = new DataHelper(mActivity);
		mLoginHelper = new LoginHelper(mActivity);
		mWifiConnect = new WifiConnect(mActivity);
		// One loading dialog serves the whole one-key flow: oneKeyWifiConnect shows it, the
		// callbacks and handler hide it, and onDestroy dismisses it.
		onekeyDialog = LoadingDialog.createLoadingDialog(mActivity,getString(R.string.fragment_wifi_dialog_text));
		mWifiHelperCallback = new WifiHelperCallback() {
			@Override
			public void checkAuthCallback(boolean success) {
				// Callbacks can arrive after the fragment is detached, when getString would throw,
				// so all UI work is skipped then.
				if (isAdded()) {
					if (success) {
						if(isWifi()){
							btn_wifi_connect.setOnClickListener(null);
							String connected=mActivity.getString(R.string.app_wifi_success_connected);
							btn_wifi_connect.setText(connected);
							// Once connected and authenticated, polling keeps going; if the thread
							// is already running, the flag check in startAutoCheckThread makes
							// this call do nothing.
							startAutoCheckThread();
						}else{
							btn_wifi_connect.setText(getString(R.string.app_wifi_button_okwifi));
							mBtnWifiConnect
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											stopAutoCheckThread();
											oneKeyWifiConnect();
										}
									});
						}
					}else {
					    // Auth failed, so the button offers the one-key connect, and polling stops
					    // first so checkWifiStatus does not reset the button while the connect is
					    // under way.
					    mBtnWifiConnect.setOnClickListener(new View.OnClickListener() {
	                        @Override
	                        public void onClick(View v) {
	                            stopAutoCheckThread();
	                            oneKeyWifiConnect();
	                        }
	                    });
						btn_wifi_connect.setText(getString(R.string.app_wifi_button_okwifi));
					}
				}
				}

			@Override
			public void connectLogs(String status) {
			}
			// Ends the one-key flow started in oneKeyWifiConnect by hiding its dialog and
			// reporting the XR result.
			public void connectXR(boolean isok){
				if(isAdded()){
				onekeyDialog.hide();
				if(isok){
					ToastHelper.showToastShort(mActivity, getString(R.string.fragment_wifi_success));
				}else{
					ToastHelper.showToastShort(mActivity, getString(R.string.fragment_wifi_fail));
				}}
			}
			// Marks that a web view was opened, so the next onResume runs checkXR once.
			public void openWebview(){
			    onekeyDialog.hide();
			    isFromWebview = true;
			}
		};
		mWifiHelper = new WifiHelper(mActivity, mWifiHelperCallback);
	}

	/**
	 * Looks only at the active network, so a null result (no connection) counts as not on Wi-Fi.
	 */
	public boolean isWifi() {
		ConnectivityManager cm = (ConnectivityManager)mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
		if (activeNetInfo != null
				&& activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return true;
		}
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_wifi, container, false);
		initView();
		setToolBar();

		// checkLogin starts Login and finishes the activity when signed out; mall lookup and
		// polling run only after a successful login check.
		if (checkLogin()) {
			checkMallInfo();
            startAutoCheckThread();
		}
        // The receiver is registered even when login fails, so onDestroy can always unregister it.
        registerReceiver();
		return mView;
	}

	/**
	 * Runs on the main thread for each message the polling thread posts; it does nothing about
	 * Wi-Fi until mallInfo and its properties are loaded.
	 */
	private void checkWifiStatus() {
		if (mallInfo != null && mallInfo.getMallProperties() != null) {
			// A mall without WLAN support or without an SSID cannot be joined, so polling stops
			// and either dialog button closes the activity.
			if (!mallInfo.getMallProperties().isSupportWlan() || mallInfo.getMallProperties().getWlanssid()==null) {
				stopAutoCheckThread();
				SweetDialogHelper.showNormalDialog(mActivity, null,String.format(getString(R.string.fragment_wifi_notsupport), mallInfo.getName()),
						true, getString(R.string.cancel),
						getString(R.string.ok),
						new SweetDialogHelper.SweetDialogClickCallback() {
							@Override
							public void onClickCancel() {
								mActivity.finish();
							}

							@Override
							public void onClickConfirm() {
								mActivity.finish();
							}
						}, false);
				return;
			} else if (mWifiHelper.checkConnectToSSID(mallInfo
					.getMallProperties().getWlanssid())) {
				mWifiHelper.checkAuthSuccessOrFail();
			} else {
			    // Not on the mall SSID, so the failure branch of the callback is reused to show
			    // the one-key connect button.
			    mWifiHelperCallback.checkAuthCallback(false);
			}
		}
		showGuideText();
	}

	private void checkXR() {
		if (mallInfo != null && mallInfo.getMallProperties() != null) {
			mWifiHelper.startXRConnect(mallInfo);
		}
	}

	private void showGuideText() {
		if (mallInfo != null && mallInfo.getMallProperties() != null
				&& mallInfo.getMallProperties().getWlanssid() != null) {
			String QrTxt = mallInfo.getMallProperties().getWlanssid();
		}
	}

	private void initView() {
		mBtnWifiConnect = (RelativeLayout) mView.findViewById(R.id.btn_wifi_connect);
		wifi_img = (ImageView)mView.findViewById(R.id.wifi_img);
		btn_wifi_connect = (TextView) mView.findViewById(R.id.tv_wifi_connect);
		// The button is sized to 38% and the image to 24% of the screen width; at 1080 px that
		// gives 410 and 259 px after truncation.
		RelativeLayout.LayoutParams btnParam = (RelativeLayout.LayoutParams) mBtnWifiConnect.getLayoutParams();
		btnParam.width = (int) (screenWidth * 0.38);
		mBtnWifiConnect.setLayoutParams(btnParam);
		RelativeLayout.LayoutParams imgParam = (RelativeLayout.LayoutParams) wifi_img.getLayoutParams();
        imgParam.width = (int) (screenWidth * 0.24);
        wifi_img.setLayoutParams(imgParam);
	}



    /**
     * Maps full-width characters to their half-width forms: the ideographic space 12288 becomes an
     * ASCII space, and 65281 to 65374 shift down by 65248, so 65313 becomes 65 ('A'). A null input
     * throws NullPointerException.
     */
    public static String ToDBC(String input) {
        char[] c = input.toCharArray();
        for (int i = 0; i< c.length; i++) {
            if (c[i] == 12288) {
                c[i] = (char) 32;
                continue;
            }if (c[i]> 65280&& c[i]< 65375)
                c[i] = (char) (c[i] - 65248);
            }
        return new String(c);
    }

	private void setToolBar() {
		ToolBarManager.getInstance().init(mActivity, mView);
		ToolBarManager.getInstance().setTitle(mActivity.getString(R.string.fragment_wifi_title));
		ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left, null,new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);

		// The helpers are rebuilt on every resume, replacing the ones made in onAttach, and the
		// WifiHelper gets the same callback again.
		mWifiHelper = new WifiHelper(mActivity, mWifiHelperCallback);
		mDataHelper = new DataHelper(mActivity);
		mLoginHelper = new LoginHelper(mActivity);
		mWifiConnect = new WifiConnect(mActivity);

		// The flag is cleared before checkXR so a web view return triggers exactly one XR attempt.
		if(isFromWebview){
			isFromWebview=false;
			checkXR();
		}
	}

	/**
	 * 检测是否已经登录
	 */
	private Boolean checkLogin() {
		// When signed out, the activity finishes after starting Login, so the caller must stop its
		// own setup on false.
		if (!mLoginHelper.isLogin()) {
			ActivityStartHelper.startActivity(mActivity, Login.class);
			mActivity.finish();
			return false;
		}
		return true;
	}

	private void checkMallInfo() {
		mallInfo = MallHelper.getMall(mActivity);

		// With no saved mall, mallInfo stays null; Cancel closes the activity and OK opens the
		// branch list.
		if (null == mallInfo)
			SweetDialogHelper.showNormalDialog(mActivity, null,getString(R.string.fragment_wifi_selectmall_text),
					true, getString(R.string.cancel),
					getString(R.string.ok),
					new SweetDialogHelper.SweetDialogClickCallback() {
						@Override
						public void onClickCancel() {
							mActivity.finish();
						}

						@Override
						public void onClickConfirm() {
							ActivityStartHelper.goActivityWhickNestSomefragment(
									mActivity, BranchListFragment.class, null);
						}
					}, false);
	}

    /**
     * Assigned in the instance initializer at the end of the class, so it exists before any
     * lifecycle method runs. The no-argument Handler binds to the looper of the thread that
     * constructs the fragment.
     */
    Handler handler;

	private void oneKeyWifiConnect() {
		checkMallInfo();

		// mallInfo is reloaded first, and the scan-and-connect path runs only when the device is
		// not already on the mall SSID.
		if (!mWifiHelper.checkConnectToSSID(mallInfo.getMallProperties().getWlanssid())) {

			onekeyDialog.show();
			mWifiHelper.startConnectSSID(mallInfo.getMallProperties().getWlanssid(), new WifiScanCallback() {
                @Override
                public void showOpenWifiError() {

                    onekeyDialog.hide();
                    Toast.makeText(mActivity, mActivity.getString(R.string.app_wifi_error_enabledfalse), Toast.LENGTH_LONG).show();
                }

                @Override
				public void handlerScanResult(Boolean scanResultSuccess) {
					if (scanResultSuccess) {
						// Joins the SSID as an open network with an empty password; a failed
						// attempt is only logged, and the delayed SSID check below still runs.
						Boolean isConnectWifi = mWifiConnect.Connect(mallInfo.getMallProperties().getWlanssid(), "" ,WifiConnect.WifiCipherType.WIFICIPHER_NOPASS);
						if(!isConnectWifi){
							Log.i(TAG, "can not connect wifi ssid");
						}

						    new Thread(new Runnable() {
			                    @Override
			                    public void run() {
			                        try {
			                            // Waits 7000 ms for the association to settle before the
			                            // handler checks the SSID on the main thread.
			                            Thread.sleep(7000);
			                        } catch (InterruptedException e) {
			                            e.printStackTrace();
			                        }
			                        handler.sendEmptyMessage(WHAT_BEGINONEKEYLOGIN);
			                    }
			                }).start();
					}else{
						// The "@ssid" placeholder in the resource text is replaced with the mall
						// SSID.
						String msg = mActivity.getString(R.string.app_wifi_error_notfind);
						msg = msg.replace("@ssid", mallInfo.getMallProperties().getWlanssid());
		                Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
					    onekeyDialog.hide();
					}
				}
			});
		}else{
			// Already on the right SSID, so the handler's check runs at once with no scan or
			// delay.
			onekeyDialog.show();
			handler.sendEmptyMessage(WHAT_BEGINONEKEYLOGIN);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
        unregisterReceiver();
		stopAutoCheckThread();
		// Dismiss, rather than hide, releases the dialog made in onAttach.
		onekeyDialog.dismiss();
	}

	private XRReceiver receiver;

	/**
	 * 注册XR检测广播
	 */
	private void registerReceiver() {
		try {			
			receiver = new XRReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(BROADCAST_ACTION_NAME_CHECKXR);			
			// Registered on the activity context, so it must be unregistered on that same context,
			// which onDestroy does.
			mActivity.registerReceiver(receiver, filter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void unregisterReceiver() {
		try {			
			// Exceptions are caught because unregistering a receiver that was never registered
			// throws IllegalArgumentException.
			mActivity.unregisterReceiver(receiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	volatile Thread threadAutoCheck;
    volatile Boolean threadAutoCheckFlag = false;
    private void startAutoCheckThread() {
        // A new local Handler each call, separate from the field handler; any message it receives
        // runs checkWifiStatus.
        Handler handler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);
                checkWifiStatus();
            }
        };

        // When polling is already on, no second thread starts. After stopAutoCheckThread, a new
        // thread replaces threadAutoCheck, and the old one fails its identity check on waking and
        // exits.
        if (true!=threadAutoCheckFlag) {
            threadAutoCheck = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Each pass posts one status check, sleeps 6000 ms, then repeats.
                    // Clearing threadAutoCheckFlag ends the loop within one sleep, and an
                    // interrupt also ends it through the catch.
                    try {
                        while (threadAutoCheckFlag && Thread.currentThread() == threadAutoCheck) {
                            handler.sendEmptyMessage(0);
                            Thread.sleep(6000);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // The flag is set before start so the new thread sees true on its first loop test;
            // setting it after start could let the thread exit at once.
            threadAutoCheckFlag = true;
            threadAutoCheck.start();
        }
    }

    private void stopAutoCheckThread() {
        // Only clears the flag, so the thread ends after its current sleep of up to 6000 ms.
        threadAutoCheckFlag = false;
    }

	public class XRReceiver extends BroadcastReceiver {		
		private static final String TAG = "XRReceiver";

		@Override
		public void onReceive(Context context, Intent intent) {
			try{
				// Calls into the enclosing fragment; errors are printed so a bad broadcast cannot
				// crash the receiver.
				checkXR();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	{
		handler = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {
				if(msg.what==WHAT_NOTCONNECTIONWIFI){
					String notWifi = mActivity.getString(R.string.app_wifi_error_notconnectwifi);
					notWifi = notWifi.replace("@ssid", mallInfo.getMallProperties().getWlanssid());
					Toast.makeText(mActivity, notWifi, Toast.LENGTH_LONG).show();
				}
				else if (msg.what == WHAT_BEGINONEKEYLOGIN) {
					String ssid = mWifiConnect.getSSID();
					Log.i(TAG, "SSID:"+ssid);
					// The dialog stays shown on success, because connectXR or openWebview in the
					// callback hides it; on failure it is hidden here.
					Boolean isRightSSID = mWifiHelper.checkConnectToSSID(mallInfo.getMallProperties().getWlanssid());


					if(isRightSSID){
						checkXR();
					} else{
						// Reports failure through a second message, which shows the toast with
						// "@ssid" replaced by the mall SSID.
						handler.sendEmptyMessage(WHAT_NOTCONNECTIONWIFI);
						onekeyDialog.hide();
					}
				}
			}
		};
	}
}
