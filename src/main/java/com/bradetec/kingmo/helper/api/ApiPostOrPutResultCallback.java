/*
 * Single-method callback that reports the outcome of a submit as an integer code.
 */
package com.bradetec.kingmo.helper.api;

/**
 * 提交结果回调：0 成功，其他失败
 */
public interface ApiPostOrPutResultCallback {
    void onResult(int mResultCode);
}
