/*
 * When its broadcast arrives, shows the dialog given at construction and logs before and after
 * showing it. The Activity is stored but never used here. WeixinLoginRespEndBroadcastReceiver in
 * this package hides a dialog passed to it.
 */
package com.bradetec.kingmo.service;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bradetec.weibo.helper.L;

public class WeixinLoginRespBeginBroadcastReceiver extends BroadcastReceiver {

	final private String TAG="WeixinLoginRespBeginBroadcastReceiver";
	Activity mContext;
	Dialog dialog;

	public WeixinLoginRespBeginBroadcastReceiver(Activity context,Dialog dialog) {
		mContext = context;
		this.dialog = dialog;
	}

	public void onReceive(Context context, Intent intent) {
		L.i(TAG, "Begin onReceive.");

		if (dialog!= null) {
			dialog.show();

			L.i(TAG, "Begin onReceive."+dialog.toString());
		}
	}
}
