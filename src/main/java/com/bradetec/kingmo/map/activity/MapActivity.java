/*
 * Hosts the map fragment on a landscape screen and, while the activity is alive, repeatedly asks
 * WifiConnect to scan for one SSID. startScanWifi picks the SSID and posts the first message. On
 * message 0, handler starts a scan only while scanFlag is set, and each scan callback posts the
 * next message one second later, so the scans form a chain rather than a fixed timer. stopScanWifi
 * clears scanFlag, so the next message starts no scan, no callback follows, and the chain ends.
 * configLog points log4j at the same dated file that LogTextFragment displays.
 */
package com.bradetec.kingmo.map.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.bradetec.kingmo.ConfigCommon;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.activity.BaseActivity;
import com.bradetec.kingmo.bean.MallInfo;
import com.bradetec.kingmo.callback.WifiScanCallback;
import com.bradetec.kingmo.helper.MallHelper;
import com.bradetec.kingmo.helper.common.WifiConnect;
import com.bradetec.kingmo.manager.ToolBarManager;
import com.bradetec.library.utils.DDUtils;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.io.File;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * 商户导航
 */
public class MapActivity extends BaseActivity {
    private final String TAG = "MapActivity";
    private WifiConnect mWifiConnect;
    private String ssid;
    /**
     * This is the delay in milliseconds between a scan callback and the next scan request.
     */
    private final int SCAN_INTERVAL=1000;
    private boolean scanFlag=false;
    private Logger gLogger;
    public void configLog() {
        final LogConfigurator logConfigurator = new LogConfigurator();

        String fileName = ConfigCommon.SDCARD_PATH + File.separator + "log" + File.separator + "map_" + DDUtils.getDate(System.currentTimeMillis()/1000) + ".log";
        logConfigurator.setFileName(fileName);
        // The root logger records DEBUG and above, while loggers under org.apache are limited to
        // ERROR.
        logConfigurator.setRootLevel(Level.DEBUG);
        logConfigurator.setLevel("org.apache", Level.ERROR);
        logConfigurator.configure();

        gLogger = Logger.getLogger(getClass());

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_main);
        // Landscape is requested only when it is not already the requested orientation.
        if(getRequestedOrientation()!= ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        //加入地图碎片
        getSupportFragmentManager().beginTransaction().replace(R.id.ll_map_content, new MapFragment()).commitAllowingStateLoss();

        //加入WIFI扫描
        startScanWifi();

    }

    private void setToolBar(){
        ToolBarManager.getInstance().init(this, null);
        ToolBarManager.getInstance().setTitle(getString(R.string.fragment_shanghudaohang_map));
        ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left, "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MapActivity.this.finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        //关闭WIFI扫描
        stopScanWifi();

        super.onDestroy();
    }




    private void startScanWifi() {
        mWifiConnect=new WifiConnect(this);
        ssid="KINGMO";

        MallInfo mall = MallHelper.getMall(this);
        // The SSID falls back to KINGMO unless a mall is stored, its properties exist, it supports
        // WLAN and it names an SSID.
        if (mall != null && mall.getMallProperties() != null && mall.getMallProperties().isSupportWlan() && mall.getMallProperties().getWifiSsid()!=null) {
            ssid=mall.getMallProperties().getWifiSsid();
        }
        scanFlag=true;
        handler.sendEmptyMessageDelayed(0, SCAN_INTERVAL);
    }
    private void stopScanWifi() {
        scanFlag=false;

    }


    /**
     * The handler is created with the activity, so it is bound to that thread's looper, and every
     * scan request starts from there.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // The flag is checked here rather than when scheduling, because the callbacks
                    // reschedule unconditionally; this is where the loop stops after stopScanWifi.
                    if(scanFlag) {
                        mWifiConnect.startScanWifi(ssid, new MyWifiScanCallback());
                    }
                    break;
                default:
                    break;
            }

        }
    };

    private class MyWifiScanCallback implements WifiScanCallback {
        @Override
        public void showOpenWifiError() {
            Log.d(TAG, "========WLAN设置关闭========");
            // The loop keeps retrying every second while WLAN is off, rather than stopping.
            handler.sendEmptyMessageDelayed(0, SCAN_INTERVAL);
        }

        @Override
        public void handlerScanResult(Boolean scanResultSuccess) {
            handler.sendEmptyMessageDelayed(0, SCAN_INTERVAL);
        }
    }

}
