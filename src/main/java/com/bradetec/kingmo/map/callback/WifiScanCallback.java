/*
 * Reports that Wi-Fi needs to be turned on, or hands over the boolean outcome of a scan.
 */
package com.bradetec.kingmo.map.callback;

public interface WifiScanCallback {
	void showOpenWifiError();

	void handlerScanResult(Boolean bool);
}
