/*
 * When its broadcast arrives, hides the dialog given at construction. If a fresh LoginHelper then
 * reports a logged-in user, it finishes the stored Activity.
 */
package com.bradetec.kingmo.service;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.weibo.helper.L;

public class WeixinLoginRespEndBroadcastReceiver extends BroadcastReceiver {
	
	String TAG="WeixinLoginRespEndBroadcastReceiver";
    Activity mContext;
    Dialog dialog;
	public WeixinLoginRespEndBroadcastReceiver(Activity context,Dialog dialog) {
		mContext =context;
		this.dialog=dialog;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		L.i(TAG, "End onReceive.");
        
		if (dialog!=null) {
			// hide() only makes the dialog invisible and keeps it attached, unlike dismiss().
			dialog.hide();
			
			L.i(TAG, "End onReceive."+dialog.toString());
		}
		
		LoginHelper mLoginHelper=new LoginHelper(context);
		L.i(TAG, "End onReceive."+mLoginHelper.isLogin());
		if (mLoginHelper.isLogin()) {
			// Finish is called without a null check, so a non-null Activity must be passed to the
			// constructor.
			mContext.finish();
		}
	}
}
