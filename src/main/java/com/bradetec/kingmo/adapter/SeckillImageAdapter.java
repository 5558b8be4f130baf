package com.bradetec.kingmo.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.APIHostInfo;
import com.bradetec.kingmo.bean.EshopSecKill;
import com.bradetec.kingmo.helper.EshopKillTimerHelper;
import com.bradetec.weibo.helper.common.BitmapShowHelper;
import com.bradetec.kingmo.helper.common.JSONTools;
import com.bradetec.library.utils.ScreenUtils;
import com.bradetec.library.utils.UnitUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of seckill images. Each item has its own countdown helper at the same position.
 */
public class SeckillImageAdapter extends BaseAdapter{

	private Context context;
	
	private APIHostInfo apiHostInfo;
	
	private FrameLayout.LayoutParams lpImage;
	
	private List<EshopSecKill> eshopSecKillList;
	private ArrayList<EshopKillTimerHelper> eshopKillTimerHelperList;

	private int screenWidth;
	private int heightImage;

	// Starts each item's timer a second after its bind; a view's next bind drops its pending start.
	private Handler handler = new Handler();

	public SeckillImageAdapter(Context context,
			List<EshopSecKill> eshopSecKillList, APIHostInfo apiHostInfo) {
		// 首先赋参数值。
		this.context = context;
		this.eshopSecKillList = eshopSecKillList;
		this.apiHostInfo = apiHostInfo;
		// 以下为屏幕宽度和图片高度设置。
		ScreenUtils su = new ScreenUtils(context);
		screenWidth = (int) su.getScreenWidth();
		// Image height is a quarter of the screen width minus 10dp. For example, a 1080 px screen
		// at density 3 gives (1080 - 30) / 4 = 262 px.
		heightImage = (screenWidth - UnitUtil.dip2px(context, 10)) / 4;
		lpImage = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, heightImage);

		// 最后在初始化计时器帮助类。
		initTimerHelper();
	}

	/**
	 * Helpers are built once here. The item list must keep its size afterwards, because getView
	 * looks up the helper by position.
	 */
	private void initTimerHelper() {
		if (eshopSecKillList != null) {
			eshopKillTimerHelperList = new ArrayList<EshopKillTimerHelper>();
			for (int i = 0; i < eshopSecKillList.size(); i++) {
				EshopKillTimerHelper eshopKillTimerHelper = new EshopKillTimerHelper(
						context);
				eshopKillTimerHelperList.add(eshopKillTimerHelper);
			}
		}
	}

	@Override
	public int getCount() {
		return eshopSecKillList.size();
	}

	@Override
	public Object getItem(int position) {
		return eshopSecKillList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final EshopKillTimerHelper timerHelper = eshopKillTimerHelperList
				.get(position);
		// Once the countdown for this position has started on the view passed, the view is handed
		// back without rebinding. A null view, or one last bound to another position, is bound afresh.
		if (!timerHelper.isStart() || view == null
				|| ((ViewHolder) view.getTag()).timerHelper != timerHelper) {
			final ViewHolder viewHolder;
			if (view == null) {
				viewHolder = new ViewHolder();
				view = LayoutInflater.from(context).inflate(
						R.layout.fragment_seckill_image_item, null);
				viewHolder.imageView = (ImageView) view
						.findViewById(R.id.secKill_image);
				viewHolder.ll_col_item_title = (LinearLayout) view
						.findViewById(R.id.ll_col_item_title);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			final EshopSecKill eshopSecKill = eshopSecKillList
					.get(position);

			viewHolder.imageView.setLayoutParams(lpImage);
			viewHolder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			if (eshopSecKill.getSubjectIcon() != null) {
				String imageUrl = JSONTools.formatURL(
						eshopSecKill.getSubjectIcon(),
						apiHostInfo.getSchema(), apiHostInfo.getHost(),
						apiHostInfo.getContextPath(),300);
				BitmapShowHelper.showInListView(context, viewHolder.imageView,
						imageUrl);
			}

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});

			final LinearLayout linearLayout = viewHolder.ll_col_item_title;
			// The view's pending start and the countdown it last ran (another position's, when the
			// view is recycled) are dropped, and this position's countdown is stopped, so that it
			// runs on this view. The timer starts one second after binding. The second isStart
			// check keeps it from starting twice when getView runs again within that second.
			handler.removeCallbacksAndMessages(viewHolder);
			if (viewHolder.timerHelper != null) {
				viewHolder.timerHelper.stopTimer();
			}
			viewHolder.timerHelper = timerHelper;
			timerHelper.stopTimer();
			handler.postAtTime(new Runnable(){
				@Override
				public void run() {
					if(!timerHelper.isStart()){
						timerHelper.startTimer(eshopSecKill, linearLayout, null);
					}
				}
			}, viewHolder, SystemClock.uptimeMillis() + 1000);
		}
		return view;
	}

	/**
	 * Stops every countdown, and drops the starts still pending. Call it when the grid is no
	 * longer shown.
	 */
	public void stopTimer() {
		handler.removeCallbacksAndMessages(null);
		if (eshopKillTimerHelperList != null) {
			for (EshopKillTimerHelper timerHepler : eshopKillTimerHelperList) {
				timerHepler.stopTimer();
			}
		}
	}

	class ViewHolder {
		public ImageView imageView;
		public LinearLayout ll_col_item_title;
		public EshopKillTimerHelper timerHelper;
	}
}
