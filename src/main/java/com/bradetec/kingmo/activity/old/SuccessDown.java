/*
 * Shows a download-success screen whose one button, after a fast-click check, posts a message to a
 * main-thread handler. The handler opens the coupon menu and finishes this screen.
 */
package com.bradetec.kingmo.activity.old;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.activity.old.ui.manager.ActivityTitleManager;
import com.bradetec.kingmo.activity.old.ui.manager.annotation.Title;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.library.utils.FastClickUtil;

@Title(leftButtonBackgroundType = 2, leftButtonClicked = "back", middleText = "")
public class SuccessDown extends BaseActivity {
	/**
	 * Kept so the handler can start the next activity with this screen as the context.
	 */
	private Context context;
	private View iv_bt_success_coupon;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		setContentView(R.layout.coupon_success_down);
		ActivityTitleManager.getInstance().init(this);
		ActivityTitleManager.getInstance().setTitle("下载成功");
		iv_bt_success_coupon = findViewById(R.id.iv_bt_success_coupon);
		iv_bt_success_coupon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(!FastClickUtil.isFastClick()){
					// The message code is ignored; any message triggers the navigation.
					handler.sendEmptyMessage(0);
					}
				}
		});
	}

	public void back() {
		finish();
	}
	private Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Finishing right after starting the coupon menu removes this screen from the back
			// stack.
			ActivityStartHelper.startActivity(context, MyCouponMenu.class);
			back();
		}
		
	};
}
