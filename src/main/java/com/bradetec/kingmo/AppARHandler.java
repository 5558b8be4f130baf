package com.bradetec.kingmo;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.bradetec.ar.sdk.handler.ARHandlerInterface;
import com.bradetec.ar.sdk.helper.LotteryAwardCallback;
import com.bradetec.kingmo.bean.CustomActionParam;
import com.bradetec.kingmo.helper.UmengCustomClickHelper;
import com.bradetec.kingmo.helper.api.ApiPostOrPutHelper;
import com.bradetec.weibo.helper.common.BitmapShowHelper;

/**
 * AR 抓奖模块交给 app 处理的部分：抽奖接口、奖品图片、点击奖品后的跳转（与摇一摇相同）
 */
public class AppARHandler implements ARHandlerInterface {

    public AppARHandler(Context context) {
    }

    @Override
    public void lotteryReward(Activity activity, LotteryAwardCallback callback) {
        new ApiPostOrPutHelper(activity).lotteryAward(callback);
    }

    @Override
    public void showImage(Activity activity, ImageView imageView, String img) {
        BitmapShowHelper.showInListView(activity, imageView, img);
    }

    @Override
    public void skipByParams(Activity activity, int skipType, String skipParam) {
        CustomActionParam customModel = new CustomActionParam(skipType, skipParam);
        // 类型 0 或没有参数表示不跳转
        if (customModel.getType() != 0 && customModel.getParam() != null) {
            new UmengCustomClickHelper().dealWithCustomAction(activity, customModel);
        }
    }
}
