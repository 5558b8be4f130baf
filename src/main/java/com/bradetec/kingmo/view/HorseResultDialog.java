/*
 * Shows a race result popup over a background image chosen by whether a prize was won. The first
 * constructor is for a finished race and takes its text from the result's match rank; the second
 * shows the ready-made text in content instead. Both constructors store their inputs, build the
 * views in init and then fill them in initData. The close button dismisses the popup and then
 * calls the optional CloseCallBack.
 */
package com.bradetec.kingmo.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.racing.HorseResult;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.library.utils.ScreenUtils;

/**
 * 赛马结果
 */
public class HorseResultDialog extends Dialog implements View.OnClickListener {
	private ImageView mBackground;//背景
	private RelativeLayout mLl;//表项
	private TextView mUser_name;//用户名
	private TextView mUser_ranking;//表项
	private TextView mUser_gift_name;//表项
	private LinearLayout hava_jiang_ll;//表项
	private LinearLayout finish_ll;//表项
	private LinearLayout no_finsih_ll;//表项
	private LinearLayout no_have_jiang_ll;//表项
	private ImageView mClose_btn;//表项
	private TextView result_tv;//表项
	private TextView jiang_tv;//表项

	private Context context;
	private HorseResult horseResult;
	private LoginHelper mLoginHepler;//登录助手
	private CloseCallBack closeCallBack;
	private String content;
	private int screenWidth;//屏幕宽度

	private boolean isFinish;

	public HorseResultDialog(Context context, HorseResult horseResult, CloseCallBack closeCallBack) {
		super(context, R.style.MyDialog);
		this.context = context;
		this.closeCallBack = closeCallBack;
		// isFinish selects the branch in initData; true here, so the text comes from horseResult.
		this.isFinish = true;
		this.horseResult = horseResult;
		this.mLoginHepler = new LoginHelper(context);
		ScreenUtils screemUtils = new ScreenUtils(context);
		// Screen width in pixels drives the scaling in init, so it must be set before init runs.
		screenWidth = (int) screemUtils.getScreenWidth();
		init();
		initData();

	}

	public HorseResultDialog(Context context, HorseResult horseResult, CloseCallBack closeCallBack, String content) {
		super(context, R.style.MyDialog);
		this.context = context;
		this.closeCallBack = closeCallBack;
		// false here, so initData shows content and does not read the match rank.
		this.isFinish = false;
		this.horseResult = horseResult;
		this.content = content;
		this.mLoginHepler = new LoginHelper(context);
		ScreenUtils screemUtils = new ScreenUtils(context);
		screenWidth = (int) screemUtils.getScreenWidth();
		init();
		initData();

	}

	private void init() {
		setContentView(R.layout.view_horse_result);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		getWindow().setGravity(Gravity.CENTER_VERTICAL); // 此处可以设置dialog显示的位置
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

		mBackground = (ImageView) findViewById(R.id.background);
		mLl = (RelativeLayout) findViewById(R.id.ll);
		mUser_name = (TextView) findViewById(R.id.user_name);
		mUser_ranking = (TextView) findViewById(R.id.user_ranking);
		mUser_gift_name = (TextView) findViewById(R.id.user_gift_name);
		hava_jiang_ll = (LinearLayout) findViewById(R.id.hava_jiang_ll);
		no_have_jiang_ll =  (LinearLayout) findViewById(R.id.no_have_jiang);
		mClose_btn = (ImageView) findViewById(R.id.close_btn);
		finish_ll = (LinearLayout) findViewById(R.id.finish_ll);
		no_finsih_ll = (LinearLayout) findViewById(R.id.no_finsih_ll);
		result_tv = (TextView)findViewById(R.id.result_tv);
		jiang_tv = (TextView)findViewById(R.id.jiang_tv);
		mClose_btn.setOnClickListener(this);
		// The content box is laid out on a 733-unit-wide design and scaled to the real width. On a
		// 1080 px screen the scale is about 1.473, which gives a 677 by 412 box at left 213 and
		// top 427.
		double scale = (screenWidth * 1f) / 733;

		int marginTop = (int)(290 * scale);
		int marginLeft = (int)(145 * scale);
		int height = (int)(280 * scale);
		int width = (int) (460 * scale);
		// These are FrameLayout params, matching a FrameLayout parent for mLl; only the left and
		// top margins place the box.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
		params.setMargins(marginLeft,marginTop,0,0);
		mLl.setLayoutParams(params);

	}

	private void initData(){
		if(isFinish){
			// getMatchRank is read without a null check, so a finished result must carry a match
			// rank.
			HorseResult.MatchRankBean matchRankBean = horseResult.getMatchRank();
			// Non-empty prize text selects the winning background; both branches show the same
			// description.
			if(matchRankBean.getPrizeInfo() != null && !matchRankBean.getPrizeInfo().equals("")){
				mBackground.setImageResource(R.drawable.horse_wing_background_img);
				result_tv.setText(matchRankBean.getDescription());
			} else {
				mBackground.setImageResource(R.drawable.horse_no_wing_background_img);
				result_tv.setText(matchRankBean.getDescription());
			}
		}else {
			// An unfinished race always uses the no-prize background.
			mBackground.setImageResource(R.drawable.horse_no_wing_background_img);
			result_tv.setText(content);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.close_btn:
				// The dialog is dismissed before the callback runs, and the callback may be null.
				dismiss();
				if (closeCallBack != null ){
					closeCallBack.close();
				}
				break;
		}
	}

	/**
	 * Lets the caller react once the user has closed the result.
	 */
	public interface CloseCallBack {
		void close();
	}

}
