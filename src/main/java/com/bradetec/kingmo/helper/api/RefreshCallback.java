/*
 * Single-method callback called once a refresh has ended.
 */
package com.bradetec.kingmo.helper.api;

/**
 * 刷新结束回调
 */
public interface RefreshCallback {
    void onFinish();
}
