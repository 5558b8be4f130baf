/*
 * Turns raw Bluetooth scan bytes into an IBeacon value. fromScanData finds the marker within a
 * small window of offsets, then reads the UUID, major and minor at fixed offsets from it. It sets
 * every IBeacon field except the search time, which stays 0 until setSeacherTime is called.
 */
package com.bradetec.kingmo.bean;

import android.bluetooth.BluetoothDevice;

/**
 * 从蓝牙广播数据中解析 iBeacon (Apple 格式：0x02 0x15 之后依次为 16 字节 UUID、major、minor)
 */
public class IBeaconClass {

	public static class IBeacon {
		private String proximityUuid;
		private int major;
		private int minor;
		private int rssi;
		private long seacherTime;

		public String getProximityUuid() {
			return proximityUuid;
		}

		public int getMajor() {
			return major;
		}

		public int getMinor() {
			return minor;
		}

		public int getRssi() {
			return rssi;
		}

		public long getSeacherTime() {
			return seacherTime;
		}

		public void setSeacherTime(long seacherTime) {
			this.seacherTime = seacherTime;
		}
	}

	/**
	 * 不是 iBeacon 广播时返回 null
	 */
	public static IBeacon fromScanData(BluetoothDevice device, short rssi, byte[] scanData) {
		if (scanData == null) {
			return null;
		}
		int startByte = 2;
		boolean patternFound = false;
		// Tries marker positions with startByte from 2 to 5. The length test keeps every index
		// read, up to startByte + 23, inside the array. A 27-byte array allows only startByte 2,
		// and an array of 26 bytes or fewer never matches.
		while (startByte <= 5 && startByte + 24 < scanData.length) {
			if ((scanData[startByte + 2] & 0xff) == 0x02 && (scanData[startByte + 3] & 0xff) == 0x15) {
				patternFound = true;
				break;
			}
			startByte++;
		}
		if (!patternFound) {
			return null;
		}

		IBeacon iBeacon = new IBeacon();
		// Reads a big-endian 16-bit value: bytes 0x01 and 0x02 give 1 * 256 + 2 = 258. The & 0xff
		// stops sign extension for bytes above 0x7f.
		iBeacon.major = (scanData[startByte + 20] & 0xff) * 0x100 + (scanData[startByte + 21] & 0xff);
		iBeacon.minor = (scanData[startByte + 22] & 0xff) * 0x100 + (scanData[startByte + 23] & 0xff);
		iBeacon.rssi = rssi;

		StringBuilder hex = new StringBuilder();
		// The 16 UUID bytes sit right after the two marker bytes, each written as two lowercase
		// hex digits.
		for (int i = startByte + 4; i <= startByte + 19; i++) {
			hex.append(String.format("%02x", scanData[i] & 0xff));
		}
		String h = hex.toString();
		// Splits the 32 hex digits into groups of 8-4-4-4-12, separated by dashes.
		iBeacon.proximityUuid = h.substring(0, 8) + "-" + h.substring(8, 12) + "-" + h.substring(12, 16)
				+ "-" + h.substring(16, 20) + "-" + h.substring(20, 32);
		return iBeacon;
	}
}
