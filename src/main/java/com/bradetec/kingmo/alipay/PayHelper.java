/*
 * Pays an order through a swappable PayChannel and routes the user by the outcome. A success opens
 * the result address in the in-app browser, or the order detail page when no address is given; a
 * failure shows a short toast and then opens the order detail page.
 */
package com.bradetec.kingmo.alipay;

import android.content.Context;
import android.text.TextUtils;

import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.kingmo.helper.common.ToastHelper;

/**
 * 订单支付。这里没有支付宝 SDK：支付渠道是替身，默认答“未支付”，测试可换成答“已支付”的渠道。
 * 支付成功打开页面给的结果地址 finaladdress，未支付提示后打开订单详情（订单留在待付款）。
 */
public class PayHelper {

    interface PayChannel {
        boolean pay(Context context, int orderId);
    }

    /**
     * The default channel reports every payment as not paid; setChannel replaces it for the whole
     * process because the field is static.
     */
    private static PayChannel channel = new PayChannel() {
        @Override
        public boolean pay(Context context, int orderId) {
            return false;
        }
    };

    static void setChannel(PayChannel payChannel) {
        channel = payChannel;
    }

    private Context context;

    public PayHelper(Context context) {
        this.context = context;
    }

    public void payOrder(Integer orderId, String finaladdress) {
        if (channel.pay(context, orderId)) {
            if (!TextUtils.isEmpty(finaladdress)) {
                ActivityStartHelper.goActivityWhickNestBrowserfragment(context, "支付结果", finaladdress, true, false);
            } else {
                ActivityStartHelper.goOrderDetailFragment(context, orderId, null);
            }
        } else {
            ToastHelper.showToastShort(context, "支付未完成");
            ActivityStartHelper.goOrderDetailFragment(context, orderId, null);
        }
    }
}
