/*
 * Binds a list of Goods to group-buy rows: getView inflates a row only when no recycled view is
 * given, keeps its child views in a ViewHolder stored as the view's tag, and fills image, name,
 * price texts and a bought-count line from the item at that position. Tapping a row opens the
 * group goods detail page for that item's id, with rapid repeat taps filtered out.
 */
package com.bradetec.kingmo.adapter.eshop;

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
import com.bradetec.kingmo.bean.Goods;
import com.bradetec.kingmo.helper.TemplatePagesHelper;
import com.bradetec.weibo.helper.common.BitmapShowHelper;
import com.bradetec.kingmo.helper.common.JSONTools;
import com.bradetec.library.utils.FastClickUtil;

import java.util.List;

public class GroupBuyAdapter extends BaseAdapter{
	
	private Context context;
	private List<Goods> listItems;
	private LayoutInflater listInflater;
	LinearLayout.LayoutParams lpImage;
	APIHostInfo apiHostInfo;

	
	/**
	 * The list is stored, not copied, and getCount and getView read it directly, so it must be
	 * non-null; changes to it appear once the adapter is notified.
	 */
	public GroupBuyAdapter(Context context,List<Goods> listItems,APIHostInfo apiHostInfo) {
		this.context = context;
		this.listItems = listItems;
		this.apiHostInfo = apiHostInfo;
		listInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = listInflater.inflate(R.layout.fragment_group_buy_goods_buy, null);
			viewHolder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			viewHolder.tv_discountprice = (TextView) convertView.findViewById(R.id.tv_discountprice);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			viewHolder.tv_yiqianggou = (TextView) convertView.findViewById(R.id.tv_yiqianggou);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A null item leaves the row's views as they were bound before.
		final Goods goods = listItems.get(position);
		
		if (goods!=null) {
			String icon = goods.getIcon();
			if (icon!=null) {
				// The stored icon path is turned into a full URL using the API host's schema, host
				// and context path.
				icon = JSONTools.formatURL(icon, apiHostInfo.getSchema(), apiHostInfo.getHost(),
						apiHostInfo.getContextPath(), 360);
				BitmapShowHelper.showInListView(context,viewHolder.iv_icon,icon);
			}
			try {
				String titleString = goods.getName();
				if (titleString!=null) {
					viewHolder.tv_name.setText(titleString);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// The discount text and strike-through are reset first because a recycled row may
				// still carry them from a discounted item.
				viewHolder.tv_discountprice.setText("");
				viewHolder.tv_price.setPaintFlags(viewHolder.tv_price.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
				// Items that use a price description show only that text in tv_price; the others
				// show numeric prices.
				if (! goods.isUsePriceDescriptionText() ) {
					// For example, a discounted item with discount price 80 and price 100 shows
					// the money unit plus 80 here, and the unit plus 100 struck through in
					// tv_price.
					if (goods.isDiscount() && goods.getDiscountPrice()!=null) {
						viewHolder.tv_discountprice.setText(context.getString(R.string.money_unit)+goods.getDiscountPrice());
					}
					
					if (goods.getPrice()!=null) {
						viewHolder.tv_price.setText(context.getString(R.string.money_unit)+goods.getPrice());
						if (goods.isDiscount()) {
							viewHolder.tv_price.setPaintFlags(viewHolder.tv_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG); 
						}
					}
				}else {
					if (goods.getPriceDescription()!=null) {
						viewHolder.tv_price.setText(goods.getPriceDescription());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// The bought count is filled into the fragment_group_buy_str format string.
				String yiqianggou = String.format(context.getString(R.string.fragment_group_buy_str),goods.getGetNumber());
				viewHolder.tv_yiqianggou.setText(yiqianggou+"");;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The listener is set on every bind, so it captures this position's goods and replaces the
		// one left by a recycled row.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!FastClickUtil.isFastClick()) {
					int goodsId = goods.getId();
					new TemplatePagesHelper(context).goActivityGroupGoodsInfo(context, goodsId, null);
				}
				
			}
		});
		return convertView;
	}


    public class ViewHolder {
		public ImageView iv_icon;
		public TextView tv_name;
		public TextView tv_price;
		public TextView tv_discountprice;
		public TextView tv_yiqianggou;
	}
}
