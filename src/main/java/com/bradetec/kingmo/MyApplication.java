/*
 * Process-wide Application subclass that, on start, sets up the image loader, the default font and
 * the Weibo and AR handlers. In the main process only, it also registers Xiaomi push, and it
 * installs a logger for the push SDK. It holds static session values (nickname, uid, mobile, login
 * type) and caches display metrics lazily for screen-size queries. When the system asks it to trim
 * memory, it stores the current time under OUT_TIME. The static context fields and the singleton
 * are filled during onCreate, so they are null before it runs.
 */
package com.bradetec.kingmo;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.support.multidex.MultiDexApplication;
import android.util.DisplayMetrics;
import android.util.Log;

import com.bradetec.ar.sdk.ARInitHelper;
import com.bradetec.library.helper.SharedPreferencesHelper;
import com.bradetec.kingmo.view.font.CalligraphyConfig;
import com.bradetec.kingmo.view.font.CustomViewWithTypefaceSupport;
import com.bradetec.kingmo.view.font.TextField;
import com.bradetec.weibo.WeiboInitHelper;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

public class MyApplication extends MultiDexApplication {
    /**
     * Class name, used as the Logcat tag by the push logger installed in onCreate.
     */
    public static final String TAG = MyApplication.class.getName();
    public static String currentUserNick = "";
    public static String uid = "";
    public static String mUserMobile = "";
    public static Context applicationContext;
    /**
     * Assigned in onCreate only after the image loader and fonts are configured, so getInstance
     * returns null before that point.
     */
    private static MyApplication instance;
    public static Context mAppContext;
    /**
     * Starts at 1; setLoginType stores any int it is given without checking it.
     */
    private static int loginType = 1;
    /**
     * Stays null until the first screen-size getter or a setDisplayMetrics call fills it.
     */
    private DisplayMetrics displayMetrics = null;
    /**
     * Preferences key under which onTrimMemory stores the wall-clock time in milliseconds.
     */
    public static final String OUT_TIME = "app_out_time";
    /**
     * 10 × 60 × 1000 = 600000 ms, which is ten minutes.
     */
    public static final long DEFAULT_TIME = 10*60*1000L;

    public static MyApplication getInstance()
    {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before initImageLoader so the loader is built from this context; ImageLoader
        // must be initialised before any image is displayed through it.
        mAppContext = this;
        initImageLoader(mAppContext);
        // Sets the default font and the attribute and custom views it applies to; activities pick
        // it up through the CalligraphyContextWrapper they attach.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("font/FZZHJW-Arial-Dekar.otf")
                .setFontAttrId(R.attr.fontPath)
                .addCustomViewWithSetTypeface(CustomViewWithTypefaceSupport.class)
                .addCustomStyle(TextField.class, R.attr.textFieldStyle)
                .build()
        );
        applicationContext = this;
        instance = this;
        WeiboInitHelper.getInstance(this).setWeiboHandler(new JingfengWeiboHandler(this));
        ARInitHelper.getInstance(this).setVTCHandler(new AppARHandler(this));


        // 云推送 Begin ======================================================================
        if (!"generic".equalsIgnoreCase(Build.BRAND)) {
        }
        // only register push in the main process
        if (shouldInit()) {
            MiPushClient.registerPush(this, "YOUR_XIAOMI_APP_ID", "YOUR_XIAOMI_APP_KEY");
        }
        // 云推送 END ======================================================================
        LoggerInterface newLogger = new LoggerInterface() {
            // Tags are ignored; each push SDK message goes to Logcat at debug level under TAG,
            // with the throwable when one is supplied.
            @Override
            public void setTag(String tag) {
                // ignore
            }

            @Override
            public void log(String content, Throwable t) {
                Log.d(TAG, content, t);
            }

            @Override
            public void log(String content) {
                Log.d(TAG, content);
            }
        };
        Logger.setLogger(this, newLogger);
    }

    /**
     * Returns true only when the running-process list holds an entry whose pid is this process and
     * whose name equals the package name, i.e. the default process; a process named with a suffix
     * after the package name returns false.
     */
    private boolean shouldInit() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    public static int getLoginType() {
        return loginType;
    }

    public static void setLoginType(int type) {
        loginType = type;
    }


    /**
     * Each of the three getters fills the cache from the resources on first use and then reads a
     * field of that cached object; a later setDisplayMetrics call replaces what all three return.
     */
    public float getScreenDensity() {
        if (null == displayMetrics) {
            setDisplayMetrics(getResources().getDisplayMetrics());
        }
        return displayMetrics.density;
    }

    public int getScreenHeight() {
        if (null == displayMetrics) {
            setDisplayMetrics(getResources().getDisplayMetrics());
        }
        return displayMetrics.heightPixels;
    }

    public int getScreenWidth() {
        if (null == displayMetrics) {
            setDisplayMetrics(getResources().getDisplayMetrics());
        }
        return displayMetrics.widthPixels;
    }

    public void setDisplayMetrics(DisplayMetrics metrics) {
        this.displayMetrics = metrics;
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Runs at every trim level, and each call overwrites the previous timestamp stored under
        // OUT_TIME.
        SharedPreferencesHelper.getInstance(getApplicationContext()).setLong(OUT_TIME,System.currentTimeMillis());
    }


    /**
     * Images default to caching in memory and on disc; the disc cache has no size limit, lives in
     * the app cache directory and uses MD5-hashed file names, while the memory cache is capped at
     * 1*1000*1000 = 1,000,000 bytes.
     */
    public static void initImageLoader(Context context) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory()
                .cacheOnDisc()
                .build();

        // Up to 10 loader threads run at priority NORM_PRIORITY - 2 = 3, and only one decoded size
        // of each image is kept in memory.
        ImageLoaderConfiguration imageconfig = new ImageLoaderConfiguration.Builder(context)
                .threadPoolSize(10)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .memoryCacheSize(1 * 1000 * 1000)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .defaultDisplayImageOptions(options)
                .discCache(new UnlimitedDiscCache(context.getCacheDir()))
                .build();
        ImageLoader.getInstance().init(imageconfig);
    }
}
