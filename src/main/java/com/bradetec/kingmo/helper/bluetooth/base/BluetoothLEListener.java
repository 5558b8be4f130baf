/*
 * Callback surface for Bluetooth activity: adapter and scan-mode transitions with previous and new
 * values, discovery start and finish as intent action strings, devices found with signal strength
 * and raw advertisement bytes, and GATT characteristic reads, writes and changes.
 */
package com.bradetec.kingmo.helper.bluetooth.base;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 * 蓝牙状态与 BLE 扫描、读写的回调
 */
public interface BluetoothLEListener {
    void onActionStateChanged(int preState, int state);

    void onActionDiscoveryStateChanged(String discoveryState);

    void onActionScanModeChanged(int preScanMode, int scanMode);

    void onBluetoothServiceStateChanged(int state);

    void onActionDeviceFound(BluetoothDevice device, short rssi, byte[] scanRecord);

    void onReadData(BluetoothGattCharacteristic characteristic);

    void onWriteData(BluetoothGattCharacteristic characteristic);

    void onDataChanged(BluetoothGattCharacteristic characteristic);
}
