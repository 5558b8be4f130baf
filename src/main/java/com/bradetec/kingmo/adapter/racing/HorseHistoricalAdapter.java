/*
 * Shows race results as list rows, each with a rank badge, head image, phone text and elapsed
 * time. Each row is sized to one fifth of the list height given to the constructor, so five rows
 * fill the list. With more than five results, getCount reports Integer.MAX_VALUE and getView wraps
 * the position with a modulo, so the rows repeat as the user scrolls.
 */
package com.bradetec.kingmo.adapter.racing;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.racing.WinDataInfo;
import com.bradetec.weibo.helper.common.BitmapShowHelper;
import com.bradetec.kingmo.view.StrokeTextView;

import java.util.List;

public class HorseHistoricalAdapter extends BaseAdapter {

	private Context context;
	private List<WinDataInfo> winDataInfoList;
	LayoutInflater layoutInflater;
	/**
	 * Row height in pixels, set once in the constructor to one fifth of the list height,
	 * truncated; for example 1003 gives 200.
	 */
	private int itemHeight;

	public HorseHistoricalAdapter(Context context,
			List<WinDataInfo> winDataInfoList, int listViewHeight) {
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		this.winDataInfoList = winDataInfoList;
		// Dividing by 5d and then casting to int drops the fraction, so the five rows together can
		// be up to four pixels shorter than the list.
		itemHeight = (int) (listViewHeight / 5d);
	}

	@Override
	public int getCount() {
		// More than five entries scroll endlessly; positions wrap around in getView
		if (winDataInfoList.size() > 5) {
			return Integer.MAX_VALUE;
		} else {
			return winDataInfoList.size();
		}

	}

	@Override
	public Object getItem(int position) {
		return winDataInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Turns the virtual position into a real index; for example, with 7 results, position 15
		// maps to 15 % 7 = 1.
		position = position % winDataInfoList.size();
		ViewHolder viewHolder = null;
		// A row view is inflated only when the list has none to recycle, and its child lookups are
		// cached in a ViewHolder kept in the view's tag; a recycled row reads the holder back.
		if (convertView == null) {
			convertView = layoutInflater.inflate(
					R.layout.view_horse_history_item, null);
			viewHolder = new ViewHolder();
			viewHolder.mStatus_img = (ImageView) convertView
					.findViewById(R.id.status_img);
			viewHolder.mHead_img = (ImageView) convertView
					.findViewById(R.id.head_img);
			viewHolder.mPhone_tv = (StrokeTextView) convertView
					.findViewById(R.id.phone_tv);
			viewHolder.mResults_tv = (StrokeTextView) convertView
					.findViewById(R.id.results_tv);
			viewHolder.mStatus_tv = (StrokeTextView) convertView
					.findViewById(R.id.status_tv);
			viewHolder.mContent = (LinearLayout) convertView
					.findViewById(R.id.content);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		WinDataInfo winDataInfo = winDataInfoList.get(position);
		// Orders 1 to 3 show a medal image and hide the number text, and any other order shows the
		// number as text. Every branch sets both visibilities, because a recycled row may still
		// hold the other state.
		if (winDataInfo.getOrder() == 1) {
			viewHolder.mStatus_img.setVisibility(View.VISIBLE);
			viewHolder.mStatus_tv.setVisibility(View.GONE);

			viewHolder.mStatus_img.setImageResource(R.mipmap.horse_first_logo);
		} else if (winDataInfo.getOrder() == 2) {
			viewHolder.mStatus_img.setVisibility(View.VISIBLE);
			viewHolder.mStatus_tv.setVisibility(View.GONE);

			viewHolder.mStatus_img.setImageResource(R.mipmap.horse_second_logo);
		} else if (winDataInfo.getOrder() == 3) {
			viewHolder.mStatus_img.setVisibility(View.VISIBLE);
			viewHolder.mStatus_tv.setVisibility(View.GONE);

			viewHolder.mStatus_img.setImageResource(R.mipmap.horse_third_logo);
		} else {
			viewHolder.mStatus_img.setVisibility(View.GONE);
			viewHolder.mStatus_tv.setVisibility(View.VISIBLE);

			viewHolder.mStatus_tv.setText(String.valueOf(winDataInfo.getOrder()));
		}

		// A missing head image clears the drawable, so a recycled row does not keep the previous
		// result's picture.
		if (winDataInfo.getHeadImg() != null) {
			BitmapShowHelper.showInListView(context, viewHolder.mHead_img,
					winDataInfo.getHeadImg());
		} else {
			viewHolder.mHead_img.setImageDrawable(null);
		}
		viewHolder.mPhone_tv.setText(winDataInfo.getPhone());
		viewHolder.mResults_tv.setText(winDataInfo.getElapsedTime());
		// The cast needs mContent to sit inside a LinearLayout. Its height is reset to itemHeight
		// on every bind.
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) viewHolder.mContent.getLayoutParams();
		linearParams.height = itemHeight;
		viewHolder.mContent.setLayoutParams(linearParams);
		return convertView;
	}

	/**
	 * Caches the child views of one inflated row so that findViewById runs only once per row view.
	 */
	class ViewHolder {
		ImageView mStatus_img, mHead_img;
		StrokeTextView mPhone_tv, mResults_tv, mStatus_tv;
		LinearLayout mContent;
	}

}
