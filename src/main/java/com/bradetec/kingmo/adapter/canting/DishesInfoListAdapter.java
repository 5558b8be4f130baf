/*
 * Binds a list of DishesGroup rows, each showing an optional type header and a nested ListView of
 * that group's dishes. Every bind creates a new DishesInfoAdapter for the group. It passes that
 * adapter the same summary views and APIHostInfo this adapter received. As a result, the dishes of
 * every group update one shared set of count, price, panel and order-button views through
 * DishesInfoAdapter.resolve.
 */
package com.bradetec.kingmo.adapter.canting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.APIHostInfo;
import com.bradetec.kingmo.bean.DishesGroup;

import java.util.ArrayList;
import java.util.List;

public class DishesInfoListAdapter extends BaseAdapter {

	
	/**
	 * These caller-owned summary views are passed unchanged to each nested DishesInfoAdapter; this
	 * class never writes to them itself.
	 */
	private TextView btn_order_collect;

	private LinearLayout no_dish_ll;
	private LinearLayout have_dish_ll;
	private ImageView menu_img;
	Context context;
	LayoutInflater mLayoutInflater;
	List<DishesGroup> list;
	APIHostInfo apiHostInfo;
	
	TextView mTvTotalPrice;
	TextView mTvTotalCount;

	public DishesInfoListAdapter(Context context,
			LayoutInflater layoutInflater, List<DishesGroup> list, TextView tvTotalPrice,
			TextView tvTotalCount, LinearLayout no_dish_ll, LinearLayout have_dish_ll,
			ImageView menu_img,TextView btn_order_collect,APIHostInfo apiHostInfo) {
		this.context = context;
		this.mLayoutInflater = layoutInflater;
		this.list = list;
		this.mTvTotalPrice = tvTotalPrice;
		this.mTvTotalCount = tvTotalCount;
		this.no_dish_ll = no_dish_ll;
		this.have_dish_ll = have_dish_ll;
		this.menu_img = menu_img;
		this.btn_order_collect = btn_order_collect;
		// A null list becomes an empty one, so getCount returns 0 instead of throwing.
		if(list == null){
			this.list = new ArrayList<DishesGroup>();
		}
		
		this.apiHostInfo = apiHostInfo;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.layout_dishes_item,
					null);
			holder = new ViewHolder();
			holder.tv_dishes_type_title = (TextView) convertView
					.findViewById(R.id.tv_dishes_type_title);
			holder.lv_dishes_group = (ListView) convertView
					.findViewById(R.id.lv_dishes_group);
			holder.ll_dishes_type_title = (LinearLayout)convertView.findViewById(R.id.ll_dishes_type_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A position past the end leaves a recycled row as it was.
		if (position < list.size()) {
			DishesGroup dishesGroup = list.get(position);
			if (dishesGroup != null) {
				// A null type name hides the whole header layout, not just its text, so a recycled
				// row doesn't show the previous group's header.
				if(dishesGroup.getTypeName() != null){
					holder.tv_dishes_type_title
						.setText(dishesGroup.getTypeName());
					holder.ll_dishes_type_title.setVisibility(View.VISIBLE);
				}else{
					holder.ll_dishes_type_title.setVisibility(View.GONE);
				}
				// A new adapter is built on every bind and replaces any adapter a recycled row
				// still held for an earlier group. A null dish list becomes an empty one inside
				// DishesInfoAdapter's constructor.
				DishesInfoAdapter adapter = new DishesInfoAdapter(context,
						mLayoutInflater, dishesGroup.getDishInfoList(),
						mTvTotalPrice, mTvTotalCount,this.no_dish_ll,this.have_dish_ll
						,this.menu_img,btn_order_collect,apiHostInfo);
				holder.lv_dishes_group.setAdapter(adapter);
				// The nested list itself is disabled, while the add and subtract buttons in its
				// rows keep the click listeners that DishesInfoAdapter sets on them.
				holder.lv_dishes_group.setEnabled(false);
			}
		}
		return convertView;
	}

	static class ViewHolder {
		TextView tv_dishes_type_title;
		ListView lv_dishes_group;
		LinearLayout ll_dishes_type_title;

	}

}
