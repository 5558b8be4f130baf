package com.bradetec.kingmo.callback;

/**
 * Four callbacks: two boolean results, a no-argument one and an SSID string.
 */
public interface WifiHelperCallback {
    public void connectXR(boolean isConnected);

    public void checkAuthCallback(boolean isAuth);

    public void openWebview();

    public void connectLogs(String SSID);
}
