/*
 * Forwards connectivity-change broadcasts to the listener that HorseGameActivity keeps in its
 * static evevt field. The state is read with NetUtils at the moment the broadcast arrives.
 */
package com.bradetec.kingmo.helper.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.bradetec.kingmo.fragment.racing.HorseGameActivity;
import com.luck.picture.lib.utils.NetUtils;

/**
 * 网络变化广播（在 AndroidManifest 中注册）：把新的网络状态（-1 无网络，0 移动网络，1 WiFi）
 * 交给正在进行的赛马游戏（HorseGameActivity.evevt）
 */
public class NetBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NetEvevt evevt = HorseGameActivity.evevt;
        // When no game has set the listener, or the action is not CONNECTIVITY_ACTION, the
        // broadcast is ignored.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()) && evevt != null) {
            evevt.onNetChange(NetUtils.getNetWorkState(context));
        }
    }

    public interface NetEvevt {
        void onNetChange(int netMobile);
    }
}
