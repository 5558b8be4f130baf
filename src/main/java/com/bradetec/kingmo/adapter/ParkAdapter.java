/*
 * Shows parking coupons in one of two row layouts, chosen by the constructor flag in. Mode 0 draws
 * an owned-coupon row with name, dates, shop and a used or expired stamp; any other value draws a
 * checkbox row with name and amount. Rows are recycled through a ViewHander stored as the view
 * tag. Checkbox states come from isSelected, keyed by position, which checkContact toggles before
 * redrawing the whole list. Each list entry is a map whose "CouponParkingInfo" key holds the
 * coupon.
 */
package com.bradetec.kingmo.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.CouponParkingInfo;
import com.bradetec.library.utils.DDUtils;
import com.bradetec.library.utils.FastClickUtil;

import java.util.List;
import java.util.Map;

public class ParkAdapter extends BaseAdapter {

	/**
	 * Any value other than 0 selects the checkbox layout, not just 1.
	 */
	private int in;// 0 我的停车；1 选择停车券
	private Context context;// 运行上下文
	private List<Map<String, Object>> listItems;
	/**
	 * A position missing from the map counts as unchecked. Keys are row positions, not coupon ids,
	 * so a tick stays on its position if listItems is reordered.
	 */
	private SparseArray<Boolean> isSelected;// 用来记录是否被选中
	private LayoutInflater listContainer;// 视图容器
	/**
	 * Stored as the row tag so a recycled row skips the view lookups; each layout fills only the
	 * fields it uses.
	 */
	final class ViewHander {

		private RelativeLayout rl_lsititem_parking_pack;
		private LinearLayout ll_parking;
		private TextView tv_park_name;
		private ImageView iv_used_iamge;
		private TextView tv_park_valid_time;
		private TextView tv_park_shop_name;
		private TextView tv_park_time_start;
		private TextView tv_park_money;
		private CheckBox cb;

	}

	@SuppressLint("UseSparseArrays")
	public ParkAdapter(Context context, List<Map<String, Object>> listItems,
			int in) {
		super();
		this.in = in;
		this.context = context;
		this.listItems = listItems;
		isSelected = new SparseArray<Boolean>();
		listContainer = LayoutInflater.from(context);

		initDate();
	}

	private void initDate() {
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
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// The mode is fixed for the adapter's lifetime, so a recycled convertView always comes
		// from the layout this branch needs.
		if (in == 0) {
			ViewHander viewHander = null;
			if (convertView == null) {
				viewHander = new ViewHander();
				convertView = listContainer.inflate(
						R.layout.listitem_parking_pack, null);
				viewHander.ll_parking = (LinearLayout) convertView
						.findViewById(R.id.rl_lsititem_parking_pack);

				viewHander.tv_park_name = (TextView) convertView
						.findViewById(R.id.tv_parking_name);
				viewHander.iv_used_iamge = (ImageView) convertView
						.findViewById(R.id.iv_used_iamge);
				viewHander.tv_park_valid_time = (TextView) convertView
						.findViewById(R.id.textView2);

				viewHander.tv_park_shop_name = (TextView) convertView
						.findViewById(R.id.tv_parking_shop);
				viewHander.tv_park_time_start = (TextView) convertView
						.findViewById(R.id.textView3);

				convertView.setTag(viewHander);
			} else {
				viewHander = (ViewHander) convertView.getTag();
			}

			// The value under "CouponParkingInfo" is cast directly; a missing entry or a null shop
			// throws further down.
			CouponParkingInfo couponParkingInfo = (CouponParkingInfo) listItems
					.get(position).get("CouponParkingInfo");

			couponParkingInfo.getId();
			// Appending "" makes a null name show as the text "null".
			viewHander.tv_park_name.setText(couponParkingInfo.getName()
					+ "");

			viewHander.tv_park_valid_time.setText(DDUtils
					.getDateHour(couponParkingInfo.getEndDate()) + "");
			viewHander.tv_park_time_start.setText(DDUtils
					.getDate(couponParkingInfo.getStartDate()) + "");
			// The underline flag is added to the paint's existing flags.
			viewHander.tv_park_time_start.getPaint().setFlags(
					viewHander.tv_park_time_start.getPaint().getFlags()
							| Paint.UNDERLINE_TEXT_FLAG);
			viewHander.tv_park_shop_name.setText(couponParkingInfo.getShop()
					.getName() + "");
			// Setting the flag again on a recycled row changes nothing, since OR-ing an
			// already-set bit leaves the flags unchanged.
			viewHander.tv_park_shop_name.getPaint().setFlags(
					viewHander.tv_park_shop_name.getPaint().getFlags()
							| Paint.UNDERLINE_TEXT_FLAG);
			// 判断是已使用还是过期
			if (couponParkingInfo.isUsed()) {
				// Used is checked before expired, so a coupon that is both shows the used stamp.
				viewHander.iv_used_iamge
						.setImageResource(R.drawable.parking_used);
				viewHander.iv_used_iamge.setVisibility(View.VISIBLE);
			} else {
				if (couponParkingInfo.isExpired()) {
					viewHander.iv_used_iamge
							.setImageResource(R.drawable.parking_overdue);
					viewHander.iv_used_iamge.setVisibility(View.VISIBLE);
				} else {
					// Hidden explicitly because a recycled row may still show the stamp of an
					// earlier coupon.
					viewHander.iv_used_iamge.setVisibility(View.GONE);
				}
			}

			viewHander.ll_parking.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (FastClickUtil.isFastClick()) {

					}
				}
			});

		} else {

			ViewHander viewHander = null;
			if (convertView == null) {
				viewHander = new ViewHander();
				convertView = listContainer.inflate(
						R.layout.listitem_checkbox, null);

				viewHander.ll_parking = (LinearLayout) convertView
						.findViewById(R.id.ll_checkbox_listitem);
				viewHander.tv_park_name = (TextView) convertView
						.findViewById(R.id.tv_checkbox_name);
				viewHander.tv_park_money = (TextView) convertView
						.findViewById(R.id.tv_checkbox_money);
				viewHander.cb = (CheckBox) convertView
						.findViewById(R.id.cb_checkbox);

				convertView.setTag(viewHander);
			} else {
				viewHander = (ViewHander) convertView.getTag();

			}

			CouponParkingInfo couponParkingInfo = (CouponParkingInfo) listItems
					.get(position).get("CouponParkingInfo");

			viewHander.tv_park_name.setText(couponParkingInfo.getName());
			// The value is divided by 100 as a float and shown with 元 appended; 550 shows "5.5元"
			// and 500 shows "5.0元".
			viewHander.tv_park_money.setText(couponParkingInfo.getValue()
					/ (float) 100 + "元");

			// Read with false as the default, so a recycled checkbox shows this position's state
			// and not the previous row's.
			viewHander.cb
					.setChecked((isSelected.get(position, false)).booleanValue());
			viewHander.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
				}
			});

		}

		return convertView;
	}

	public boolean checkContact(int position) {// 传入checkBox的位置，已选中则变为未选中，未选中则变为选中
		boolean isSelect;
		if (isSelected.get(position, false)) {
			isSelected.put(position, false);
			isSelect = false;
		} else {
			initDate();
			isSelected.put(position, true);
			isSelect = true;
		}
		// Returns the new state after redrawing every checkbox from the map; two calls for
		// position 2 return true, then false.
		notifyDataSetChanged();
		return isSelect;
	}

}
