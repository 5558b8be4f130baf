/*
 * Binds home rows, each made of a coloured title bar and three image-and-label pairs, from a list
 * of maps. Each map must carry "title", a background resource id under "color", "icon1" to
 * "icon3", and "name1" to "name3". getView inflates a row or reuses one through its ViewHandle
 * tag, then fills all three columns directly.
 */
package com.bradetec.kingmo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.weibo.helper.common.BitmapShowHelper;

import java.util.List;
import java.util.Map;

public class HomeListViewAdapter extends BaseAdapter {

	private Context context;

	private List<Map<String, Object>> listItems; // 存放文字、图片信息
	private LayoutInflater listContainer; // 视图容器
	/**
	 * A shared field that is overwritten on every getView call; it holds only the handle of the
	 * row currently being bound.
	 */
	private ViewHandle handle;

	public HomeListViewAdapter(Context context, List<Map<String, Object>> listItems) {
		this.context = context;
		this.listItems = listItems;
		listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int arg0) {

		return null;
	}

	@Override
	public long getItemId(int arg0) {

		// Every row reports an id of 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		handle = null;
		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.home_item_list, null);
			handle = new ViewHandle();

			handle.rl_home_item_title = (RelativeLayout) convertView.findViewById(R.id.rl_home_item_title);
			handle.tv_home_item_name = (TextView) convertView.findViewById(R.id.tv_home_item_name);
			handle.tv_home_item_dec = (TextView) convertView.findViewById(R.id.tv_home_item_dec);

			handle.iv_home_item_one = (ImageView) convertView.findViewById(R.id.iv_home_item_one);
			handle.tv_home_item_one = (TextView) convertView.findViewById(R.id.tv_home_item_one);

			handle.iv_home_item_two = (ImageView) convertView.findViewById(R.id.iv_home_item_two);
			handle.tv_home_item_two = (TextView) convertView.findViewById(R.id.tv_home_item_two);

			handle.iv_home_item_thr = (ImageView) convertView.findViewById(R.id.iv_home_item_thr);
			handle.tv_home_item_thr = (TextView) convertView.findViewById(R.id.tv_home_item_thr);

			convertView.setTag(handle);
		} else {
			handle = (ViewHandle) convertView.getTag();
		}

		// Each key is looked up in the same map for this position; a missing title yields null
		// text.
		String name = (String) listItems.get(position).get("title");

		handle.tv_home_item_name.setText(name);

		// The cast unboxes to an int, so a missing or non-Integer "color" value throws during
		// binding.
		handle.rl_home_item_title.setBackgroundResource((Integer) listItems.get(position).get("color"));

		// 一行有3列不用循环
		BitmapShowHelper.show(context, handle.iv_home_item_one, (String) listItems.get(position).get("icon1"));
		// Concatenating with "" turns a missing name into the text "null" instead of throwing.
		handle.tv_home_item_one.setText("" + listItems.get(position).get("name1"));
		BitmapShowHelper.show(context, handle.iv_home_item_two, (String) listItems.get(position).get("icon2"));
		handle.tv_home_item_two.setText("" + listItems.get(position).get("name2"));
		BitmapShowHelper.show(context, handle.iv_home_item_thr, (String) listItems.get(position).get("icon3"));
		handle.tv_home_item_thr.setText("" + listItems.get(position).get("name3"));

		return convertView;
	}

	/**
	 * A non-static inner class that holds the row's views, so a recycled row skips findViewById.
	 */
	class ViewHandle {
		public RelativeLayout rl_home_item_title;

		public TextView tv_home_item_name;
		public TextView tv_home_item_dec;

		public ImageView iv_home_item_one;
		public TextView tv_home_item_one;

		public ImageView iv_home_item_two;
		public TextView tv_home_item_two;

		public ImageView iv_home_item_thr;
		public TextView tv_home_item_thr;
	}

}
