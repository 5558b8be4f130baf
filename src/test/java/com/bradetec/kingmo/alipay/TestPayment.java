package com.bradetec.kingmo.alipay;

import android.content.Context;

/** Test-only switch of the payment stand-in: pays the given order, or (with 0) answers unpaid as the app does. */
public final class TestPayment {

    private TestPayment() {
    }

    public static void paysOrder(final int paidOrderId) {
        PayHelper.setChannel(new PayHelper.PayChannel() {
            @Override
            public boolean pay(Context context, int orderId) {
                return paidOrderId != 0 && orderId == paidOrderId;
            }
        });
    }
}
