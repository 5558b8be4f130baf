/*
 * Shows a full-screen splash and checks the app signature. If the check fails, it shows only a
 * dialog, and confirming it closes the screen. If it passes, a startup-ad view is added and
 * AdStartupHelper reports whether an ad or the default image is shown. The activity then schedules
 * the jump to MainActivity on the shared handler after 3000 or 900 ms; a skip cancels the wait and
 * jumps at once. A first run also stores a fresh random app id, and the map download service is
 * started on both branches.
 */
package com.bradetec.kingmo.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.helper.AdStartupHelper;
import com.bradetec.kingmo.helper.DataHelper;
import com.bradetec.kingmo.helper.common.ConstantHelper;
import com.bradetec.kingmo.helper.common.ServiceHelper;
import com.bradetec.library.helper.SharedPreferencesHelper;
import com.bradetec.kingmo.view.StartupAdImageView;
import com.bradetec.library.LibraryInit;
import com.bradetec.library.utils.CommonUtil;
import com.bradetec.library.utils.FastClickUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.UUID;

/**
 * 展示欢迎页面
 * 1. 无广告： 展示默认图片，延时900毫秒后加载Acitivity
 * 2. 有 广告： 展示广告，延时3000毫秒，用户可以点击跳过就直接加载Acitivity
 */
public class SplashActivity extends Activity {

    private final static String TAG = "SplashActivity";
    private DataHelper mDataHelper; // 数据读取
    private RelativeLayout mMainView;
    private StartupAdImageView startImageView;
    /**
     * Written by the ad callback just before hideStartAd reads it, so it decides which delay is
     * used.
     */
    private Boolean bWillShowStartAD = false;  // 是否会显示起始广告图片，默认为FALSE
    private final int DELAY_TIME_AD = 3000; // 广告延时3秒
    private final int DELAY_TIME_NORMAL = 900; // 默认图片延时0.9秒
    /**
     * Shared by every delayed launch, so skipImage and onDestroy can cancel all pending posts with
     * removeCallbacksAndMessages(null).
     */
    private final Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LibraryInit.initLibrary(this);
        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.welcome_activity);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mDataHelper = new DataHelper(this);
        mMainView = (RelativeLayout) findViewById(R.id.relWelcomeImg);
        /* 检测签名  */
        Boolean isSign = ConstantHelper.checkSign(this);
        // On a failed signature check neither the ad nor the first-run setup runs, so no delayed
        // launch is ever posted; only the dialog's confirm button leaves the screen.
        if (!isSign) {
            new AlertDialog.Builder(this)
                    .setIcon(R.mipmap.ic_launcher)
                    .setTitle(R.string.app_name)
                    .setMessage("当前程序签名异常无法正常使用，请升级新版本！")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // finish runs only when FastClickUtil does not judge the tap a fast
                            // repeat, so a rapid double tap does not act twice.
                            if (!FastClickUtil.isFastClick()) {
                                finish();
                            }
                        }
                    })
                    .setNegativeButton("取消", null)
                    .show();
        } else {
            initStartAD();
            initFirst();
        }
        // 启动service，获取离线包
        ServiceHelper.startServiceIfnotrunning(this, "com.bradetec.kingmo.service.MapDownService");
    }

    private void initStartAD() {
        // The ad view is attached to the layout before the helper gets it, so whatever the helper
        // draws appears on the splash.
        startImageView = new StartupAdImageView(this);
        mMainView.addView(startImageView);
        AdStartupHelper ash = new AdStartupHelper(this, startImageView);
        // The helper is told to download and then to show; showStartAd reports back through the
        // callback below, which schedules or forces the switch.
        ash.downStartAd();
        ash.showStartAd(new AdStartupHelper.StartAdCallback() {
            @Override
            public void willShowStartAD() {
                bWillShowStartAD = true;
                hideStartAd();
            }

            @Override
            public void willShowDefaultImage() {
                bWillShowStartAD = false;
                hideStartAd();
            }

            @Override
            public void skipImage() {
                // Clears the pending delayed loadMainUI before jumping, otherwise MainActivity
                // would be started a second time when the timer fired.
                mHandler.removeCallbacksAndMessages(null);
                loadMainUI();
            }

            @Override
            public void gifPlayEnd() {

            }
        });
    }

    /**
     * Schedules loadMainUI instead of hiding anything. With an ad, bWillShowStartAD is true and
     * the launch waits 3000 ms; with the default image it waits 900 ms.
     */
    private void hideStartAd() {
        // 隐藏起始启动页
        if (bWillShowStartAD) {  // 如果显示广告
            Handler handler = mHandler;
            handler.postDelayed(new Runnable() {
                public void run() {
                    //execute the task
                    loadMainUI();
                }
            }, DELAY_TIME_AD);
        } else {  // 如果显示默认图片
            Handler handler = mHandler;
            handler.postDelayed(new Runnable() {
                public void run() {
                    //execute the task
                    loadMainUI();
                }
            }, DELAY_TIME_NORMAL);
        }
    }

    private void initFirst() {
        boolean installedFirst = mDataHelper
                .getInstallFirst(); // true:第一次安装程序,false:非第一次安装程序

        // The UUID is generated and saved only while the first-install flag is true, and the flag
        // is cleared afterwards, so later launches keep the same app id.
        if (installedFirst) {
            String appId = UUID.randomUUID().toString().trim();
            mDataHelper.saveAppid(appId);
            mDataHelper.saveInstallFirst(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Drops any launch still queued, so a closed splash does not start MainActivity later.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void loadMainUI() {
        String key = "LastVersionCode";
        int lastVersionCode = SharedPreferencesHelper.getInstance(getApplicationContext()).getInt(key, 0);
        int versionCode = CommonUtil.getVersionCode(getApplicationContext());
        // 跳转后 flag
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a MainActivity already in the task and removes anything
        // above it; NEW_TASK lets the start work as a fresh task entry.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // Removes the splash from the back stack, so Back from MainActivity does not return here.
        finish();
    }
}
