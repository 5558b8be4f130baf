/*
 * Builds the e-shop home page's column rows, where each row shows a column name above one of four
 * image layouts chosen by how many subjects the column has. The constructor drops columns without
 * subjects and derives a base image height from the screen width, so getCount, getItem and getView
 * only ever see kept columns. getView fills a recycled row, and showEshopSubject loads each
 * subject's image and makes a tap open a detail fragment with that subject's id and name.
 * addToParentView is an alternative to a ListView: it builds every row fresh and appends it to a
 * given container.
 */
package com.bradetec.kingmo.adapter.eshop;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.APIHostInfo;
import com.bradetec.kingmo.bean.EshopColumns;
import com.bradetec.kingmo.bean.EshopSubject;
import com.bradetec.kingmo.fragment.eshop.ZhuantiFramgnet;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.weibo.helper.common.BitmapShowHelper;
import com.bradetec.kingmo.helper.common.JSONTools;
import com.bradetec.library.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Eshop首页：栏目
 * 
 */
public class EshopHomeColnumAdapter extends BaseAdapter {

	Context context;
	List<EshopColumns> columnses;
	LayoutInflater mLayoutInflater;
	APIHostInfo apiHostInfo;
	int[] colors = new int[] { 0xFFFF7B3D, 0xFFFF2D2D, 0xFFF884FF,
			0xFF00ADFF };
	/**
	 * Base image height is 23.6% of screen width, rounded; a 1080 px wide screen gives
	 * round(254.88) = 255 px.
	 */
	int imageHeight;

	public EshopHomeColnumAdapter(Context context,
			List<EshopColumns> columnses, APIHostInfo apiHostInfo) {
		this.context = context;
		mLayoutInflater = LayoutInflater.from(context);
		this.columnses = columnses;
		this.apiHostInfo = apiHostInfo;

		imageHeight = (int) Math.round(new ScreenUtils(context)
				.getScreenWidth() * 0.236);

		// Must run last in the constructor, because it replaces columnses; a null list becomes an
		// empty one, so getCount returns 0 instead of throwing.
		dealList();
	}

	// Keep only columns that have at least one subject
	private void dealList() {
		// The filter collects into a new list and then swaps the reference, so the caller's list
		// is only read, never changed; null entries are dropped as well.
		List<EshopColumns> columnses_h = new ArrayList<EshopColumns>();
		if (columnses != null && columnses.size() > 0) {
			for (EshopColumns e : columnses) {
				if (e != null && e.getSubjects() != null
						&& e.getSubjects().size() > 0) {
					columnses_h.add(e);
				}
			}
		}
		columnses = columnses_h;
	}

	@Override
	public int getCount() {
		return columnses.size();
	}

	@Override
	public Object getItem(int position) {
		return columnses.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row caches its views in a ViewHolder stored as the tag, so recycled rows skip the
		// findViewById lookups.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(
					R.layout.fragment_eshop_colnum_item, null);
			holder = new ViewHolder();
			holder.text = (TextView) convertView.findViewById(R.id.tv_col_name);
			holder.ll_col_item_title = (LinearLayout) convertView
					.findViewById(R.id.ll_col_item_title);

			holder.ll_grid = (LinearLayout) convertView
					.findViewById(R.id.ll_grid);

			holder.ll_grid_1 = (LinearLayout) convertView
					.findViewById(R.id.ll_grid_1);
			holder.ll_grid_2 = (LinearLayout) convertView
					.findViewById(R.id.ll_grid_2);
			holder.ll_grid_3 = (LinearLayout) convertView
					.findViewById(R.id.ll_grid_3);
			holder.ll_grid_4 = (LinearLayout) convertView
					.findViewById(R.id.ll_grid_4);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		EshopColumns eshopColumns = columnses.get(position);
		if (eshopColumns != null) {
			holder.text.setText(eshopColumns.getName());

			List<EshopSubject> subjects = eshopColumns.getSubjects();
			// All four layouts are hidden first because a recycled row may still show the layout
			// of a column with a different subject count.
			holder.ll_grid_1.setVisibility(View.GONE);
			holder.ll_grid_2.setVisibility(View.GONE);
			holder.ll_grid_3.setVisibility(View.GONE);
			holder.ll_grid_4.setVisibility(View.GONE);
			if (subjects != null && subjects.size() > 0) {

				// One subject uses grid_1, two grid_2, three grid_3, and four or more grid_4
				// showing only the first four; a column with six subjects shows subjects 0 to 3.
				if (subjects.size() == 1) {
					holder.ll_grid_1.setVisibility(View.VISIBLE);
					ImageView imageView = (ImageView) holder.ll_grid_1
							.findViewById(R.id.iv_icon_1);
					EshopSubject eshopSubject = subjects.get(0);

					showEshopSubject(eshopSubject, imageView, imageHeight);

				} else if (subjects.size() == 2) {
					holder.ll_grid_2.setVisibility(View.VISIBLE);
					View child = holder.ll_grid_2;

					ImageView imageView_1 = (ImageView) child
							.findViewById(R.id.iv_icon_1_grid2);
					EshopSubject eshopSubject_1 = subjects.get(0);
					showEshopSubject(eshopSubject_1, imageView_1, imageHeight);

					ImageView imageView_2 = (ImageView) child
							.findViewById(R.id.iv_icon_2_grid2);
					EshopSubject eshopSubject_2 = subjects.get(1);
					showEshopSubject(eshopSubject_2, imageView_2, imageHeight);

				}

				else if (subjects.size() == 3) {
					holder.ll_grid_3.setVisibility(View.VISIBLE);
					View child = holder.ll_grid_3;

					ImageView imageView_1 = (ImageView) child
							.findViewById(R.id.iv_icon_1_grid3);
					EshopSubject eshopSubject_1 = subjects.get(0);
					// In the three-subject layout the first image gets twice the base height (510
					// px when the base is 255), the other two the base height.
					showEshopSubject(eshopSubject_1, imageView_1,
							imageHeight * 2);

					ImageView imageView_2 = (ImageView) child
							.findViewById(R.id.iv_icon_2_grid3);
					EshopSubject eshopSubject_2 = subjects.get(1);
					showEshopSubject(eshopSubject_2, imageView_2, imageHeight);

					ImageView imageView_3 = (ImageView) child
							.findViewById(R.id.iv_icon_3_grid3);
					EshopSubject eshopSubject_3 = subjects.get(2);
					showEshopSubject(eshopSubject_3, imageView_3, imageHeight);

				} else if (subjects.size() >= 4) {
					holder.ll_grid_4.setVisibility(View.VISIBLE);
					View child = holder.ll_grid_4;

					ImageView imageView_1 = (ImageView) child
							.findViewById(R.id.iv_icon_1_grid4);
					EshopSubject eshopSubject_1 = subjects.get(0);
					showEshopSubject(eshopSubject_1, imageView_1, imageHeight);

					ImageView imageView_2 = (ImageView) child
							.findViewById(R.id.iv_icon_2_grid4);
					EshopSubject eshopSubject_2 = subjects.get(1);
					showEshopSubject(eshopSubject_2, imageView_2, imageHeight);

					ImageView imageView_3 = (ImageView) child
							.findViewById(R.id.iv_icon_3_grid4);
					EshopSubject eshopSubject_3 = subjects.get(2);
					showEshopSubject(eshopSubject_3, imageView_3, imageHeight);

					ImageView imageView_4 = (ImageView) child
							.findViewById(R.id.iv_icon_4_grid4);
					EshopSubject eshopSubject_4 = subjects.get(3);
					showEshopSubject(eshopSubject_4, imageView_4, imageHeight);

				}

			}

			holder.ll_col_item_title.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});
		}

		return convertView;

	}

	/**
	 * Puts the id and name into a Bundle under "id" and "name" and hands it, the fragment class
	 * and the tapped view to ActivityStartHelper under the key "bundle".
	 */
	private void openZhuantiFragment(int id, String name, View view) {
		String bundle = "bundle";
		Bundle args = new Bundle();

		args.putInt("id", id);
		args.putString("name", name);
		ActivityStartHelper.goActivityWhickNestSomefragment(context,
				ZhuantiFramgnet.class, view, bundle, args);
	}

	/**
	 * Picks the subject's icon URL, falling back to its head image when the icon is null or empty,
	 * expands it with apiHostInfo's schema, host and context path, loads it, sets a full-width
	 * height of h, and wires the tap; any exception is printed and swallowed so one bad subject
	 * does not break the row.
	 */
	private void showEshopSubject(final EshopSubject eshopSubject,
			ImageView imageView, int h) {
		if (eshopSubject != null) {
			try {
				String url = eshopSubject.getIcon();
				if (url == null || url.equals("")) {
					url = eshopSubject.getHeadImage();
				}

				if (url != null && imageView != null && url != null) {
					url = JSONTools.formatURL(url, apiHostInfo.getSchema(),
							apiHostInfo.getHost(),
							apiHostInfo.getContextPath());
					BitmapShowHelper.showNoFailicon(context, imageView, url);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, h);
					imageView.setLayoutParams(lp);
					imageView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							openZhuantiFragment(eshopSubject.getId(),
									eshopSubject.getName(), v);
						}
					});
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Clears the container, then inflates one new row per kept column by calling getView with no
	 * convertView and no parent, so no row is recycled.
	 */
	public void addToParentView(ViewGroup parent) {
		if (parent != null) {
			parent.removeAllViews();
			if (columnses != null && columnses.size() > 0) {
				for (int i = 0; i < columnses.size(); i++) {
					View child = getView(i, null, null);
					parent.addView(child);
				}
			}
		}
	}

	static class ViewHolder {
		TextView text;

		LinearLayout ll_col_item_title;

		LinearLayout ll_grid;

		LinearLayout ll_grid_1;
		LinearLayout ll_grid_2;
		LinearLayout ll_grid_3;
		LinearLayout ll_grid_4;

	}
}
