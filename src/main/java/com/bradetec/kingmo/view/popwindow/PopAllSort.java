/*
 * Shows a popup list of options below an anchor, one row per map entry, in one of three modes:
 * category (mode 1, map from the caller), fixed sort order (mode 2, built in initMap), or type
 * filter (any other value, map from the caller). Construction builds the whole view at once: rows
 * in the map's iteration order with separator lines, a width of one tab's share of the screen, and
 * a height capped at half the screen. A row click passes the entry's key and label to the
 * PopCallback method for the mode, then dismisses. Showing and dismissing also notify the
 * callback.
 */
package com.bradetec.kingmo.view.popwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.library.utils.FastClickUtil;
import com.bradetec.library.utils.ScreenUtils;
import com.bradetec.library.utils.UnitUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class PopAllSort extends PopupWindow {
	private Context context;
	private int resId;
	private String str;
	private int showTypeOrOrder = 1;// 1 显示分类选择框，2 显示排序选择框，3显示分类筛选
	private int tabCount = 3;// tab数量
	private LayoutInflater inflater;
	PopCallback callback;
	private String selectText;
	public View defaultView;
	private Map<Integer, String> cateMap;
	private Map<Integer, String> orderMap;
	private Map<Integer, String> typeMap;

	public PopAllSort(Context context, int showTypeOrOrder,
					  PopCallback callback, String selectText) {
		super(context);
		this.context = context;
		this.callback = callback;
		this.showTypeOrOrder = showTypeOrOrder;
		this.selectText = selectText;
		initMap();
		initPopupWindow();
	}

	/**
	 * The map is stored only for modes 1 and 3; in mode 2 it is ignored and orderMap is used
	 * instead.
	 */
	public PopAllSort(Context context, Map<Integer, String> map,
					  int showTypeOrOrder, PopCallback callback, String selectText,
					  int tabCount) {
		super(context);
		this.context = context;
		if (showTypeOrOrder == 1)
			this.cateMap = map;
		else if (showTypeOrOrder == 3)
			this.typeMap = map;
		this.callback = callback;
		this.showTypeOrOrder = showTypeOrOrder;
		this.selectText = selectText;
		this.tabCount = tabCount;
		initMap();
		initPopupWindow();
	}

	private void initMap() {
		// LinkedHashMap keeps insertion order, so sort rows appear as keys 0 to 3; the order of
		// rows in the other modes depends on the map the caller passes.
		orderMap = new LinkedHashMap<Integer, String>();
		orderMap.put(0, "排序");
		orderMap.put(1, "最新");
		orderMap.put(2, "最热");
		orderMap.put(3, "下载量");
	}

	private void initPopupWindow() {
		this.inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ScrollView mScrollView = new ScrollView(this.context);
		final LinearLayout pView = new LinearLayout(this.context);
		mScrollView.addView(pView);
		mScrollView.setVerticalScrollBarEnabled(false);
		pView.setOrientation(LinearLayout.VERTICAL);
		pView.setBackgroundColor(this.context.getResources().getColor(R.color.white));
		pView.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT));
		LinearLayout.LayoutParams tLP = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		LinearLayout.LayoutParams lLP = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				UnitUtil.dip2px(this.context, 0.5f));

		// The empty HashMap is replaced in every branch below.
		Map<Integer, String> map = new HashMap<Integer, String>();

		if (this.showTypeOrOrder == 1) {
			map = this.cateMap;
		} else if (this.showTypeOrOrder == 2) {
			map = orderMap;
		} else {
			map = typeMap;
		}

		View viewLineTop = new View(this.context);
		// 0xffffff has zero alpha, so this top line draws fully transparent and only adds half a
		// dip of space.
		viewLineTop.setBackgroundColor(0xffffff);
		viewLineTop.setLayoutParams(lLP);
		pView.addView(viewLineTop);

		for (final Map.Entry<Integer, String> entry : map.entrySet()) {

			TextView tView = new TextView(this.context);
			tView.setPadding(UnitUtil.dip2px(this.context, 12),
					UnitUtil.dip2px(this.context, 12),
					UnitUtil.dip2px(this.context, 12),
					UnitUtil.dip2px(this.context, 12));
			tView.setLayoutParams(tLP);
			tView.setGravity(Gravity.CENTER);
			tView.setTextSize(16);

			final String text = entry.getValue();
			final int id = entry.getKey();
			tView.setText(text);

			// The row whose label equals selectText is highlighted; a null selectText matches no
			// row.
			if (text.equals(this.selectText)) {
				tView.setTextColor(this.context.getResources().getColor(R.color.textColorContentImportant));
			} else {
				tView.setTextColor(Color.BLACK);
			}

			tView.setBackgroundResource(R.drawable.pop_bg);

			tView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Rows act only when FastClickUtil.isFastClick() returns false.
					if (!FastClickUtil.isFastClick()) {
						if (PopAllSort.this.showTypeOrOrder == 1) {
							PopAllSort.this.callback.onCatClick(id, text);
						} else if (PopAllSort.this.showTypeOrOrder == 2) {
							PopAllSort.this.callback.onOrderClick(id, text);
						} else {
							PopAllSort.this.callback.onTypeClick(id, text);
						}
						// This calls the overridden dismiss below, so the callback also gets
						// dismiss().
						PopAllSort.this.dismiss();

					}
				}
			});

			pView.addView(tView);

			View v = new View(this.context);
			v.setBackgroundColor(0xffdcdcdc);
			v.setLayoutParams(lLP);
			pView.addView(v);

		}

		this.setContentView(mScrollView);

		// UNSPECIFIED lets the column report its full natural height whatever size value is passed
		// in.
		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(
				ViewGroup.LayoutParams.MATCH_PARENT, View.MeasureSpec.UNSPECIFIED);
		int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(
				ViewGroup.LayoutParams.WRAP_CONTENT, View.MeasureSpec.UNSPECIFIED);
		pView.measure(widthMeasureSpec, heightMeasureSpec);
		int pHeight = pView.getMeasuredHeight();
		// The popup spans one tab's width: a 1080-pixel screen with three tabs gives 360.
		this.setWidth((int) (new ScreenUtils(context).getScreenWidth() / tabCount));

		// Tall lists are capped at half the screen: on a 1920-pixel screen a 1200-pixel list
		// becomes 960 and scrolls inside the ScrollView, while a 600-pixel list keeps its own
		// height.
		if (pHeight > (new ScreenUtils(context).getScreenHeight()) / 2f) {
			this.setHeight((int) (new ScreenUtils(context).getScreenHeight()/2f));
		} else {
			this.setHeight(pHeight);
		}
		// 需要设置一下此参数，点击外边可消失
		this.setBackgroundDrawable(new ColorDrawable(this.context.getResources().getColor(R.color.pop_window)));
		// 设置点击窗口外边窗口消失
		this.setFocusable(true);
		this.setOutsideTouchable(true);
	}

	public View getDefaultView() {
		return defaultView;
	}

	@Override
	public void dismiss() {
		super.dismiss();
		if (callback != null) {
			callback.dismiss();
		}
	}

	@Override
	public void showAsDropDown(View anchor) {
		super.showAsDropDown(anchor);
		if (callback != null) {
			callback.show();
		}
	}

}
