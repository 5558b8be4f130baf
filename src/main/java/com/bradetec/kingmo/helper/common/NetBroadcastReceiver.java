package com.bradetec.kingmo.helper.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.luck.picture.lib.utils.NetUtils;

/**
 * 网络变化广播：把新的网络状态（-1 无网络，0 移动网络，1 WiFi）交给 NetEvevt
 */
public class NetBroadcastReceiver extends BroadcastReceiver {

    private NetEvevt evevt;

    public NetBroadcastReceiver(NetEvevt evevt) {
        this.evevt = evevt;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()) && evevt != null) {
            evevt.onNetChange(NetUtils.getNetWorkState(context));
        }
    }

    public interface NetEvevt {
        void onNetChange(int netMobile);
    }
}
