package com.bradetec.weibo.callback;

/**
 * 操作（如删除）结束后的回调
 */
public interface ActionCallback {

    void onAction();

    /**
     * @param isSuccess 服务器返回的执行结果
     */
    void onJudgeSuccess(boolean isSuccess);
}
