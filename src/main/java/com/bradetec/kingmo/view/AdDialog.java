/*
 * Builds a full-screen dialog that pages through the given ListItemActivity items in a
 * NavigationOnImageBanner, one NetworkImageHolderView per page. It cannot be cancelled and closes
 * only through its close icon.
 */
package com.bradetec.kingmo.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.ListItemActivity;
import com.bradetec.library.utils.CBViewHolderCreator;
import com.bradetec.library.view.NavigationOnImageBanner;

import java.util.List;

public class AdDialog extends Dialog {
	private Context context;
	private ImageView iv_close;
	List<ListItemActivity> datas;

	public AdDialog(Context context, List<ListItemActivity> datas) {
		super(context, R.style.BottomDialog);
		this.context = context;
		this.datas = datas;
		init();
	}

	private void init() {
		setContentView(R.layout.ad_dialog_view);
		// Back key and outside touches do not close the dialog, so iv_close is the only way out.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		getWindow().setGravity(Gravity.CENTER); // 此处可以设置dialog显示的位置
		// TYPE_SYSTEM_ALERT makes the window a system overlay, which the platform allows only when
		// the app holds the overlay permission.
		getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT); // TYPE_SYSTEM_ALERT是悬浮窗口类型
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

		NavigationOnImageBanner navigationOnImageBanner = (NavigationOnImageBanner) findViewById(R.id.image_banner);

		// The creator returns a new holder each time the banner asks for one, and datas is passed
		// through unchanged.
		navigationOnImageBanner.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
			@Override
			public NetworkImageHolderView createHolder() {
				return new NetworkImageHolderView();
			}
		}, datas);

		iv_close = (ImageView) findViewById(R.id.iv_close);
		iv_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

	}

}
