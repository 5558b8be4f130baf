/*
 * Process-wide BLE scanner that forwards adapter state changes, scan start and stop, and found
 * devices to one BluetoothLEListener. build takes the default adapter and, on its first call,
 * registers a state receiver on the application context. startScan and cancelScan drive the LE
 * scan, with the scanning flag recording whether one is running. release stops any scan, drops the
 * listener and unregisters the receiver, so a later build registers it again.
 */
package com.bradetec.kingmo.helper.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.bradetec.kingmo.helper.bluetooth.base.BluetoothLEListener;

/**
 * BLE 扫描：扫到的设备交给 BluetoothLEListener.onActionDeviceFound
 */
public class BluetoothLEController {

    private static BluetoothLEController instance;
    private BluetoothAdapter mAdapter;
    private BluetoothLEListener mListener;
    /**
     * True only while a scan started successfully and has not been cancelled or ended by the
     * adapter turning off; it keeps startScan from starting twice and cancelScan from stopping an
     * idle scan.
     */
    private boolean scanning;
    private Context mContext;

    /** 蓝牙开关状态变化（如用户在提示后打开蓝牙）交给 onActionStateChanged */
    private final BroadcastReceiver mStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            if (state == BluetoothAdapter.STATE_OFF) {
                // Turning the adapter off ends any scan, so the flag is cleared to let startScan
                // run again once Bluetooth is back on.
                scanning = false;
            }
            if (mListener != null) {
                mListener.onActionStateChanged(intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, BluetoothAdapter.ERROR), state);
            }
        }
    };

    private final BluetoothAdapter.LeScanCallback mScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (mListener != null) {
                // RSSI is narrowed to short to match the listener's signature; signal strengths
                // fit easily in that range.
                mListener.onActionDeviceFound(device, (short) rssi, scanRecord);
            }
        }
    };

    public static synchronized BluetoothLEController getInstance() {
        if (instance == null) {
            instance = new BluetoothLEController();
        }
        return instance;
    }

    public BluetoothLEController build(Activity activity) {
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        // Registering only while no context is held keeps repeated build calls from registering
        // the receiver twice.
        if (mContext == null) {
            mContext = activity.getApplicationContext();
            mContext.registerReceiver(mStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        }
        return this;
    }

    public void setBluetoothListener(BluetoothLEListener listener) {
        mListener = listener;
    }

    public void startScan() {
        if (mAdapter != null && mAdapter.isEnabled() && !scanning) {
            // The flag takes the adapter's result, so a failed start leaves scanning false, but
            // the started notification is sent either way.
            scanning = mAdapter.startLeScan(mScanCallback);
            if (mListener != null) {
                mListener.onActionDiscoveryStateChanged(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            }
        }
    }

    public void cancelScan() {
        if (mAdapter != null && scanning) {
            mAdapter.stopLeScan(mScanCallback);
            scanning = false;
            if (mListener != null) {
                mListener.onActionDiscoveryStateChanged(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            }
        }
    }

    public void release() {
        // Cancelling first lets the finished notification reach the listener before it is cleared.
        cancelScan();
        mListener = null;
        if (mContext != null) {
            mContext.unregisterReceiver(mStateReceiver);
            mContext = null;
        }
    }
}
