/*
 * A centred dialog that can't be dismissed by back or outside taps, holding a progress bar and a
 * cancel button. Both constructors apply the style and run init; only the second supplies the
 * cancel listener. updatePlan sends a progress value to the CustomProgressBar.
 */
package com.bradetec.kingmo.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.bradetec.kingmo.R;
import com.bradetec.library.utils.ScreenUtils;
import com.bradetec.library.utils.UnitUtil;

public class UpdateDialogView extends Dialog {

	private Context context;
	private Button canBtn;
	private OnCancelInterface onCancelInterface;
	private CustomProgressBar customProgressBar;

	public UpdateDialogView(Context context) {
		super(context, R.style.BottomDialog);
		this.context = context;
		init();
	}

	public UpdateDialogView(Context context, OnCancelInterface onCancelInterface) {
		super(context, R.style.BottomDialog);
		this.context = context;
		this.onCancelInterface = onCancelInterface;
		init();
	}

	private void init() {
		setContentView(R.layout.dialog_update_view_layout);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		getWindow().setGravity(Gravity.CENTER);
		// A TYPE_SYSTEM_ALERT window can appear outside an activity but needs the system overlay
		// permission to be shown.
		getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);// SYSTEM_ALERT
		ScreenUtils su = new ScreenUtils(context);
		int screenWidth = (int) su.getScreenWidth();
		// Width is the screen width minus 50 dp; on a 1080 px screen at density 3 that is 1080 −
		// 150 = 930 px.
		getWindow().setLayout(screenWidth - UnitUtil.dip2px(context, 50.0F), WindowManager.LayoutParams.WRAP_CONTENT);
		customProgressBar = (CustomProgressBar) findViewById(R.id.progressBar);
		canBtn = (Button) findViewById(R.id.cancel);
		canBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener, as after the one-argument constructor, a tap does nothing and
				// the dialog stays open; otherwise it dismisses before notifying.
				if(onCancelInterface!=null){
					dismiss();
					onCancelInterface.onCancel();
				}
			}
		});
	}

	public void updatePlan(int plan) {
		customProgressBar.setCurProgress(plan, 1L);
	}

	public interface OnCancelInterface {
		void onCancel();
	}
}
