/*
 * Single-method callback that receives a parsed result typed as Object, so receivers must cast it.
 */
package com.bradetec.kingmo.helper.api;

/**
 * 接口请求结果回调：成功时传入解析后的 APIResultInfo，失败时传入 null
 */
public interface ApiGetResultCallback {
    void onResult(Object object);
}
