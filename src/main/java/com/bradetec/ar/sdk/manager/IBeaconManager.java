package com.bradetec.ar.sdk.manager;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 扫描 iBeacon，按信号强度估算距离，并广播：
 * activity.found.target.ibeacon（发现 iBeacon）、activity.near.target.ibeacon（进入 NEAR_DISTANCE 米内）、
 * activity.target.ibeacon.disappeared（超过 DISAPPEAR_TIME 毫秒没有再收到）。
 * 没有蓝牙（如模拟器）时扫描不会开始，也不会有广播。
 */
public class IBeaconManager {

    public static final String ACTION_FOUND = "activity.found.target.ibeacon";
    public static final String ACTION_NEAR = "activity.near.target.ibeacon";
    public static final String ACTION_DISAPPEARED = "activity.target.ibeacon.disappeared";

    /** 请求打开蓝牙的 requestCode，调用方在 onActivityResult 里处理 */
    public static final int REQUEST_ENABLE_BT = 1;

    private static final double NEAR_DISTANCE = 1.0;
    private static final long DISAPPEAR_TIME = 5000;
    private static final int RSSI_SAMPLES = 5;

    private Activity mActivity;
    private BluetoothAdapter mBluetoothAdapter;
    private boolean mScanning = false;
    private Timer mTimer;

    private final LinkedList<Integer> mRssiList = new LinkedList<Integer>();
    private long mLastSeenTime = 0;
    private boolean mFound = false;
    private boolean mNear = false;

    private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            int txPower = parseTxPower(scanRecord);
            if (txPower != 0) {
                onBeacon(rssi, txPower);
            }
        }
    };

    public IBeaconManager(Activity activity) {
        mActivity = activity;
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
            try {
                activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public BluetoothAdapter getmBluetoothAdapter() {
        return mBluetoothAdapter;
    }

    public boolean isScanning() {
        return mScanning;
    }

    public void scanLeDevice(boolean enable) {
        if (mBluetoothAdapter == null) {
            mScanning = false;
            return;
        }
        try {
            if (enable) {
                if (mBluetoothAdapter.isEnabled()) {
                    mScanning = mBluetoothAdapter.startLeScan(mLeScanCallback);
                }
            } else {
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
                mScanning = false;
            }
        } catch (SecurityException e) {
            // 没有蓝牙扫描权限
            e.printStackTrace();
            mScanning = false;
        }
    }

    /**
     * 每秒检查一次 iBeacon 是否已消失
     */
    public void startTimer() {
        stopTimer();
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (mRssiList) {
                    if (mFound && System.currentTimeMillis() - mLastSeenTime > DISAPPEAR_TIME) {
                        mFound = false;
                        mNear = false;
                        mRssiList.clear();
                        mActivity.sendBroadcast(new Intent(ACTION_DISAPPEARED));
                    }
                }
            }
        }, 1000, 1000);
    }

    public void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    private void onBeacon(int rssi, int txPower) {
        synchronized (mRssiList) {
            mLastSeenTime = System.currentTimeMillis();
            mRssiList.add(rssi);
            if (mRssiList.size() > RSSI_SAMPLES) {
                mRssiList.removeFirst();
            }
            int sum = 0;
            for (int value : mRssiList) {
                sum += value;
            }
            double distance = calculateDistance(txPower, (double) sum / mRssiList.size());
            if (!mFound) {
                mFound = true;
                mActivity.sendBroadcast(new Intent(ACTION_FOUND));
            }
            boolean near = distance <= NEAR_DISTANCE;
            if (near && !mNear) {
                mActivity.sendBroadcast(new Intent(ACTION_NEAR));
            }
            mNear = near;
        }
    }

    /**
     * 由 1 米处的信号强度 txPower 和收到的 rssi 估算距离（米）
     */
    static double calculateDistance(int txPower, double rssi) {
        if (rssi == 0) {
            return -1.0;
        }
        double ratio = rssi / txPower;
        if (ratio < 1.0) {
            return Math.pow(ratio, 10);
        }
        return 0.89976 * Math.pow(ratio, 7.7095) + 0.111;
    }

    /**
     * 广播包中找 iBeacon 格式（厂商数据 0x4C 0x00 0x02 0x15 + UUID16 + major2 + minor2 + txPower1），
     * 返回 txPower（有符号），不是 iBeacon 时返回 0
     */
    static int parseTxPower(byte[] scanRecord) {
        if (scanRecord == null) {
            return 0;
        }
        for (int i = 0; i + 25 <= scanRecord.length; i++) {
            if ((scanRecord[i] & 0xff) == 0x4c && scanRecord[i + 1] == 0x00
                    && scanRecord[i + 2] == 0x02 && scanRecord[i + 3] == 0x15) {
                return scanRecord[i + 24];
            }
        }
        return 0;
    }
}
