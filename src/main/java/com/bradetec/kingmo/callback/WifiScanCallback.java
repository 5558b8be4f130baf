package com.bradetec.kingmo.callback;

/**
 * Scan listener; the result is a boxed Boolean, so it can be null.
 */
public interface WifiScanCallback {
    public void handlerScanResult(Boolean result);

    public void showOpenWifiError();
}
