/*
 * Process-wide helper for the Bluetooth switch. build binds the default adapter and an activity,
 * isEnabled reads the adapter state, and openBluetooth launches the system enable prompt from that
 * activity. build must run before openBluetooth, and release drops the activity reference.
 */
package com.bradetec.kingmo.helper.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

/**
 * 蓝牙开关
 */
public class BluetoothController {

    private static BluetoothController instance;
    private BluetoothAdapter mAdapter;
    private Activity mActivity;

    public static synchronized BluetoothController getInstance() {
        if (instance == null) {
            instance = new BluetoothController();
        }
        return instance;
    }

    public BluetoothController build(Activity activity) {
        mActivity = activity;
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        return this;
    }

    public boolean isEnabled() {
        return mAdapter != null && mAdapter.isEnabled();
    }

    /**
     * 请求打开蓝牙，设备没有蓝牙时返回 false
     */
    public boolean openBluetooth() {
        if (mAdapter == null) {
            return false;
        }
        // The intent only asks the user and its result is not tracked, so true means the prompt
        // was launched, not that Bluetooth is on.
        mActivity.startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
        return true;
    }

    public void release() {
        mActivity = null;
    }
}
