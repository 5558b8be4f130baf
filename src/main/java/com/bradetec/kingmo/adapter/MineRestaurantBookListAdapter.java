/*
 * Lists restaurant bookings, one row per RestaurantBookInfo, showing the restaurant name and icon,
 * phone, party size, arrival and booking times, and a status text. Most labels come from string
 * resources with the value appended, and times are formatted through DDUtils. Tapping a row puts
 * the record into a Bundle under restaurantbookinfo and asks ActivityStartHelper to host
 * RestaurantBookFragment with it, passing bundle as the bundle name.
 */
package com.bradetec.kingmo.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.APIHostInfo;
import com.bradetec.kingmo.bean.RestaurantBookInfo;
import com.bradetec.kingmo.fragment.canting.RestaurantBookFragment;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.weibo.helper.common.BitmapShowHelper;
import com.bradetec.library.utils.DDUtils;

import java.util.List;

public class MineRestaurantBookListAdapter extends BaseAdapter {

	Context context;
	List<RestaurantBookInfo> list;
	LayoutInflater mLayoutInflater;
	APIHostInfo apiHostInfo;

	public MineRestaurantBookListAdapter(Context context,
			List<RestaurantBookInfo> list,APIHostInfo apiHostInfo) {
		this.context = context;
		this.list = list;
		mLayoutInflater = LayoutInflater.from(context);
		this.apiHostInfo=apiHostInfo;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A holder is created only with a newly inflated row; a recycled row takes its holder from
		// the tag.
		ViewHolder holder;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(
					R.layout.fragment_mine_book_list_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.book_name);
			holder.phone = (TextView) convertView.findViewById(R.id.book_phone);
			holder.people = (TextView) convertView
					.findViewById(R.id.book_people);
			holder.reachtime = (TextView) convertView
					.findViewById(R.id.book_reachtime);
			holder.booktime = (TextView) convertView
					.findViewById(R.id.book_booktime);
			holder.shop_pic=(ImageView) convertView.findViewById(R.id.shop_pic);
			holder.book_status=(TextView)convertView.findViewById(R.id.book_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final RestaurantBookInfo bookInfo = list.get(position);
		if (bookInfo != null) {
			// A null name or phone clears the field, so the view does not keep text from an earlier row.
			String name=bookInfo.getRestaurant().getName();
			if (name != null) {
				holder.name.setText(name);
			} else {
				holder.name.setText("");
			}
			String phone=bookInfo.getPhone();
			if (phone != null) {
				// The phone label is added only when a phone exists, so a row without one shows an
				// empty field rather than a bare label.
				holder.phone.setText(context.getString(R.string.fragment_member_restaurant_book_phone)
						+ bookInfo.getPhone());
			} else {
				holder.phone.setText("");
			}
			holder.people.setText(context.getString(R.string.fragment_member_restaurant_book_people)
					+ bookInfo.getPeopleCount());
			// Arrival and booking times use two different DDUtils formatters, getDateHour and
			// getDateMins.
			holder.reachtime.setText(context.getString(R.string.fragment_member_restaurant_book_reachtime)
					+ DDUtils.getDateHour(bookInfo.getBookReachTime()));
			holder.booktime.setText(context.getString(R.string.fragment_member_restaurant_book_booktime)
					+ DDUtils.getDateMins(bookInfo.getBookTime()));
			holder.book_status.setText(bookInfo.getStatusString());
			// Icon loading is wrapped so that an exception from the restaurant lookup or from
			// BitmapShowHelper is only printed, and the rest of the row stays bound.
			try {
				BitmapShowHelper.show(context, holder.shop_pic, bookInfo
						.getRestaurant().getIcon());
			} catch (Exception e) {
				e.printStackTrace();
			}

			
			// The listener is set on every bind and captures this row's bookInfo, so a recycled
			// row opens its own record.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String bundleName = "bundle";

					Bundle bundle = new Bundle();
					// putSerializable requires RestaurantBookInfo to stay Serializable for this to
					// compile.
					bundle.putSerializable("restaurantbookinfo", bookInfo);
					ActivityStartHelper
							.goActivityWhickNestSomefragment(
									context,
									RestaurantBookFragment.class,
									null,
									bundleName, bundle);
				}
			});
		}

		return convertView;
	}

	/**
	 * Holds one row's child views and is stored in the row's tag.
	 */
	static class ViewHolder {
		TextView name;
		TextView phone;
		TextView people;
		TextView reachtime;
		TextView booktime;
		ImageView shop_pic;
		TextView book_status;//预订状态
	}

}
