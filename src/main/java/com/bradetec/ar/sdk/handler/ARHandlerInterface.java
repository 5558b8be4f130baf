package com.bradetec.ar.sdk.handler;

import android.app.Activity;
import android.widget.ImageView;

import com.bradetec.ar.sdk.helper.LotteryAwardCallback;

/**
 * AR 模块需要宿主 app 提供的功能（抽奖接口、显示网络图片、按类型跳转）
 */
public interface ARHandlerInterface {

    /**
     * 请求抽奖，结果（失败时为 null）交给 callback
     */
    void lotteryReward(Activity activity, LotteryAwardCallback callback);

    void showImage(Activity activity, ImageView imageView, String img);

    /**
     * 按奖品配置的跳转类型和参数打开对应页面
     */
    void skipByParams(Activity activity, int skipType, String skipParam);
}
