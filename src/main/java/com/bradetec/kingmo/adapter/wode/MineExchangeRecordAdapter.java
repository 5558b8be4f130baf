/*
 * Shows a user's exchange records as list rows, each with the exchange time, a nested list of the
 * gifts exchanged, and row totals for item count and credit. getView fills a recycled row through
 * its ViewHolder, clears the row's container, then inflates one child view for each history entry
 * that has a gift, using either a suit layout or a single-item layout. Gift icon paths are
 * completed with the schema, host and context path from the APIHostInfo given to the constructor
 * before ImageHelper loads them. The totals add up every entry with a gift, whichever layout it
 * used.
 */
package com.bradetec.kingmo.adapter.wode;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.APIHostInfo;
import com.bradetec.kingmo.bean.Gift;
import com.bradetec.kingmo.bean.wode.ExchangeHistory;
import com.bradetec.kingmo.bean.wode.MineExchangeRecord;
import com.bradetec.kingmo.helper.common.ImageHelper;
import com.bradetec.kingmo.helper.common.JSONTools;
import com.bradetec.library.utils.DateUtils;

import java.text.DecimalFormat;
import java.util.List;

public class MineExchangeRecordAdapter extends BaseAdapter {

	Context mContext;
	List<MineExchangeRecord> list;
	LayoutInflater mLayoutInflater;
	/**
	 * Supplies the schema, host and context path added to gift icon paths. It must be non-null
	 * once any row has a gift.
	 */
	APIHostInfo apiHostInfo;

	public MineExchangeRecordAdapter(Context context,
			List<MineExchangeRecord> list,APIHostInfo apiHostInfo) {
		super();
		mContext = context;
		this.list = list;
		mLayoutInflater = LayoutInflater.from(context);
		this.apiHostInfo = apiHostInfo;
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

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MineExchangeRecord mineExchange = list.get(position);
		if (mineExchange != null) {
			// This fresh holder is used only when a row is inflated; for a recycled row it is
			// replaced by the one stored in the row's tag.
			ViewHolder holder = new ViewHolder();
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(
						R.layout.layout_mine_exchange_history_item, null);

				holder.container = (LinearLayout) convertView
						.findViewById(R.id.ll_container);
				holder.time = (TextView) convertView
						.findViewById(R.id.tv_time);
				holder.credit = (TextView) convertView
						.findViewById(R.id.tv_credit);
				holder.count = (TextView) convertView
						.findViewById(R.id.tv_count);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The exchange time is in seconds and is multiplied by 1000 to milliseconds before
			// formatting.
			long tm = mineExchange.getExchangeTime();
			String time = DateUtils.formatDate(
					tm * 1000, "yyyy-MM-dd HH:mm");
			holder.time.setText(time);

			int count = 0;
			double credit = 0;
			List<ExchangeHistory> historyList = mineExchange.getHistories();

			// Recycled rows still hold the previous record's gift views, so these are removed
			// before this record's views are added.
			holder.container.removeAllViews();

			if (historyList != null) {
				for (ExchangeHistory history : historyList) {
					if (history != null) {
						Gift gift = history.getGift();
						if (gift != null) {
							// 如果是套装
							if (history.isSuit()) {
								View view = mLayoutInflater.inflate(
										R.layout.layout_mine_exchange_suit_item, null);

								TextView tv_title = (TextView) (view
										.findViewById(R.id.tv_suit_title));
								ImageView iv_suit_icon = (ImageView) view
										.findViewById(R.id.iv_suit_icon);
								TextView tv_yuanxujifen = (TextView) view
										.findViewById(R.id.tv_yuanxujifen);
								TextView tv_yuanxujifen_value = (TextView) view
										.findViewById(R.id.tv_yuanxujifen_value);
								// Strikes through the original-credit label and its value, and the
								// value is set to "-" for every suit.
								tv_yuanxujifen.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
								tv_yuanxujifen.getPaint().setAntiAlias(true);//抗锯齿

								tv_yuanxujifen_value.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
								tv_yuanxujifen_value.getPaint().setAntiAlias(true);//抗锯齿
								TextView tv_jifen = (TextView) view
										.findViewById(R.id.tv_suit_jifen);

								tv_title.setText(gift.getName());

								String imgUrl = gift.getIcon();

								// 图片链接没有host,schema
								imgUrl = JSONTools.formatURL(imgUrl,
										apiHostInfo.getSchema(), apiHostInfo.getHost()
										, apiHostInfo.getContextPath());

								ImageHelper.setImage(mContext,
										iv_suit_icon, imgUrl);

								tv_yuanxujifen_value.setText("-");

								// Suit credit comes from the gift's use-credit string formatted to
								// two decimals, e.g. "12" shows "12.00". Double.parseDouble throws
								// on a null or non-numeric string.
								String creditString = (new DecimalFormat("0.00")).format(Double
										.parseDouble(gift.getUseCredit()));

								tv_jifen.setText(creditString);
								holder.container.addView(view);
							} else {
								View view = mLayoutInflater.inflate(
										R.layout.layout_mine_exchange_item, null);

								TextView tv_title = (TextView) (view
										.findViewById(R.id.tv_title));
								ImageView iv_icon = (ImageView) view
										.findViewById(R.id.iv_gift_icon);
								TextView tv_credit = (TextView) view
										.findViewById(R.id.tv_credit);
								TextView tv_count = (TextView) view
										.findViewById(R.id.tv_count);

								tv_title.setText(gift.getName());

								String imgUrl = gift.getIcon();

								// 图片链接没有host,schema
								imgUrl = JSONTools.formatURL(imgUrl,
										apiHostInfo.getSchema(), apiHostInfo.getHost()
										, apiHostInfo.getContextPath());

								ImageHelper.setImage(mContext, iv_icon,
										imgUrl);

								String creditString = (new DecimalFormat("0.00")).format(Double
										.parseDouble(gift.getUseCredit()));
								tv_credit.setText(creditString);

								// 数量
								String strCount = String.format(
										mContext.getString(R.string.string_count),
										history.getCount());
								tv_count.setText(strCount);
								holder.container.addView(view);

							}

							// Totals use the entry's count and its payed credit, not the gift's
							// use credit shown for each item. They include suits even though a
							// suit's count is not shown on its view.
							count += history.getCount();
							credit += Double.parseDouble(history
									.getPayedCredit());
						}
					}
				}
			}

			// Example: entries with counts 2 and 1 and payed credits "10" and "5.5" give a total
			// count of 3 and the credit text "15.50".
			String creditString = (new DecimalFormat("0.00")).format(credit);

			holder.credit.setText(creditString);
			String totalCount = String.format(
					mContext.getString(R.string.string_gift_count), count);
			holder.count.setText(totalCount);
		}

		return convertView;
	}

	private void setContentColor(View view) {
		if (view instanceof ViewGroup) {
			ViewGroup viewGroup = (ViewGroup) view;
			for (int i = 0; i < viewGroup.getChildCount(); i++) {
				View child = viewGroup.getChildAt(i);
				setContentColor(child);
			}
		} else {
			if (view instanceof TextView) {
				((TextView) view).setTextColor(mContext.getResources()
						.getColor(R.color.textColorHint));
			}
			view.setEnabled(false);
		}
	}

	/**
	 * Keeps the row-level views found at inflation, stored as the row's tag, so recycled rows skip
	 * findViewById.
	 */
	static class ViewHolder {
		LinearLayout container;
		TextView time;
		TextView credit;
		TextView count;
	}
}
