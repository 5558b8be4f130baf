/*
 * Binds a list of DishInfo rows, each showing an icon, a name, a price and the count kept by
 * DishOrderHelper, with add and subtract buttons that change that count. After each bind or click,
 * resolve reads the row's count text back and refreshes the row's buttons. It also refreshes a set
 * of summary views owned by the caller: the total count, the total price, the have-dish and
 * no-dish panels, the menu image and the collect button. Several adapters can be given the same
 * summary views, and each one rewrites them from DishOrderHelper's totals.
 */
package com.bradetec.kingmo.adapter.canting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.APIHostInfo;
import com.bradetec.kingmo.bean.DishInfo;
import com.bradetec.kingmo.helper.DishOrderHelper;
import com.bradetec.weibo.helper.common.BitmapShowHelper;
import com.bradetec.kingmo.helper.common.JSONTools;
import com.bradetec.library.utils.FastClickUtil;

import java.util.ArrayList;
import java.util.List;

public class DishesInfoAdapter extends BaseAdapter {
	
	/**
	 * The caller owns these summary views and the ones below; this class only writes to them,
	 * inside resolve.
	 */
	private TextView btn_order_collect;

	private LinearLayout no_dish_ll;

	private LinearLayout have_dish_ll;

	private ImageView menu_img;

	Context context;
	LayoutInflater mLayoutInflater;
	List<DishInfo> list;

	TextView mTvTotalPrice;
	TextView mTvTotalCount;
	APIHostInfo apiHostInfo;

	public DishesInfoAdapter(Context context,
			LayoutInflater layoutInflater, List<DishInfo> list,
			TextView tvTotalPrice, TextView tvTotalCount, LinearLayout no_dish_ll, LinearLayout have_dish_ll,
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
		// A null list is replaced with an empty one, so getCount returns 0 instead of throwing.
		if(list == null){
			this.list = new ArrayList<DishInfo>();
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
		// A recycled row reuses the holder stored in its tag, so findViewById runs only once for
		// each inflated row.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.layout_dish_item,null);
			holder = new ViewHolder();
			holder.iv_dish = (ImageView) convertView.findViewById(R.id.iv_dish);
			holder.iv_sub_count = (ImageView) convertView.findViewById(R.id.iv_sub_dish);
			holder.iv_add_count = (ImageView) convertView.findViewById(R.id.iv_add_dish);
			holder.tv_dish_name = (TextView) convertView.findViewById(R.id.tv_dish_name);
			holder.tv_price_value = (TextView) convertView.findViewById(R.id.tv_price_value);
			holder.tv_dish_count = (TextView) convertView.findViewById(R.id.tv_dish_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// A position past the list end returns the row unbound, so it keeps whatever it showed
		// before.
		if (position < list.size()) {
			final DishInfo dishInfo = list.get(position);
			if(dishInfo!=null){
				
				String icon = dishInfo.getIcon();
				// apiHostInfo must be non-null here. A dish without an icon loads nothing, and its
				// recycled row's previous image is cleared.
				if(icon!=null){
        				icon = JSONTools.formatURL(icon, apiHostInfo.getSchema(), apiHostInfo.getHost(), apiHostInfo.getContextPath(),180);
        				BitmapShowHelper.show(context, holder.iv_dish, icon);
				} else {
					holder.iv_dish.setImageDrawable(null);
				}
				holder.tv_dish_name.setText(dishInfo.getName());
				holder.tv_price_value.setText(String.valueOf(dishInfo
						.getRealPriceString()));
				// The count text must be set before resolve runs, because resolve parses this text
				// rather than asking DishOrderHelper again.
				holder.tv_dish_count.setText(DishOrderHelper
						.getDishOrderCount(dishInfo));
				resolve(holder);
				// A final copy is needed because holder is assigned twice above, and the anonymous
				// listeners can only capture a final or effectively final variable.
				final ViewHolder holder1 = holder;
				// Listeners are replaced on every bind, so a recycled row acts on its current
				// dishInfo and not on the one it was first bound to. Clicks for which
				// FastClickUtil.isFastClick returns true are ignored.
				holder.iv_add_count.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						//添加到购物车
						if(!FastClickUtil.isFastClick()){
							DishOrderHelper.addDishOrder(dishInfo);
							holder1.tv_dish_count.setText(DishOrderHelper
									.getDishOrderCount(dishInfo));
							resolve(holder1);
						}
					}
				});

				holder.iv_sub_count.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!FastClickUtil.isFastClick()){
							// After subtracting, the count is shown again and resolve hides the
							// subtract button and the count once the text reads 0 or less.
							DishOrderHelper.subDishOrder(dishInfo);
							holder1.tv_dish_count.setText(DishOrderHelper
									.getDishOrderCount(dishInfo));
							resolve(holder1);
						}
					}
				});
			}
		}
		return convertView;
	}

	/**
	 * 调整加减按钮状态
	 * @param holder1
	 */
	private void resolve(ViewHolder holder1) {
		// The count comes from the row's own text, which must be a plain integer, or
		// Integer.valueOf throws NumberFormatException. At "2" the subtract button and the count
		// are shown; at "0" both turn INVISIBLE, so the row keeps its width.
		int count = Integer.valueOf(holder1.tv_dish_count.getText().toString());
		if (count > 0) {
			holder1.iv_sub_count.setVisibility(View.VISIBLE);
			holder1.tv_dish_count.setVisibility(View.VISIBLE);
		} else {
			holder1.iv_sub_count.setVisibility(View.INVISIBLE);
			holder1.tv_dish_count.setVisibility(View.INVISIBLE);
		}
		// This part depends only on DishOrderHelper's totals and not on this row, so the resolve
		// of any row refreshes every shared summary view. For example, with a total of 3, the
		// count text becomes string_dish_count formatted with 3.
		if (DishOrderHelper.getTotalCount() > 0) {
			mTvTotalCount.setText(String.format(
					context.getString(R.string.string_dish_count),
					DishOrderHelper.getTotalCount()));
			this.have_dish_ll.setVisibility(View.VISIBLE);
			this.no_dish_ll.setVisibility(View.GONE);
			this.menu_img.setImageResource(R.drawable.ic_have_diancai_total);
			mTvTotalCount.setVisibility(View.VISIBLE);
			this.btn_order_collect.setBackgroundColor(context.getResources().getColor(R.color.black));
		} else {
			this.have_dish_ll.setVisibility(View.GONE);
			this.no_dish_ll.setVisibility(View.VISIBLE);
			mTvTotalCount.setVisibility(View.INVISIBLE);
			this.menu_img.setImageResource(R.drawable.ic_diancai_total);
			this.btn_order_collect.setBackgroundColor(context.getResources().getColor(R.color.grey_light));
		}
		// The total price is rewritten in both branches, including when the total count is 0.
		mTvTotalPrice.setText(DishOrderHelper.getTotalPriceString());
	}

	/**
	 * Holds the views looked up once for each inflated row; it is stored as that row's tag.
	 */
	static class ViewHolder {
		ImageView iv_dish;
		ImageView iv_sub_count;
		ImageView iv_add_count;

		View view_divider_top;
		View view_divider_bottom;

		TextView tv_dish_name;
		TextView tv_price_value;
		TextView tv_dish_count;
		
	}

}
