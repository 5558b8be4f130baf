/*
 * Binds a list of goods into a two-column grid for a ListView-style adapter. Each adapter row
 * holds two goods cells, so row n shows list entries 2n and 2n+1. getView inflates or recycles the
 * row layout, then getItemView fills each cell's icon, name and price. It also wires a tap on the
 * cell that opens the goods page through TemplatePagesHelper. The image height is computed once in
 * the constructor from the screen width and is shared by every cell through lpImage.
 */
package com.bradetec.kingmo.adapter.eshop;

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
import com.bradetec.kingmo.bean.Goods;
import com.bradetec.kingmo.helper.TemplatePagesHelper;
import com.bradetec.weibo.helper.common.BitmapShowHelper;
import com.bradetec.kingmo.helper.common.JSONTools;
import com.bradetec.library.utils.FastClickUtil;
import com.bradetec.library.utils.ScreenUtils;
import com.bradetec.library.utils.UnitUtil;

import java.util.List;

public class ShangPinAdapter extends BaseAdapter {
	private List<Goods> listItems;
	private LayoutInflater listInflater;
	/**
	 * Placeholder only; the constructor always replaces it with the computed cell height.
	 */
	int heightImage=100;
	private Context context;
	APIHostInfo apiHostInfo;
	LinearLayout.LayoutParams lpImage;
	private int screenWidth;
	public class ViewHolder {
		public LinearLayout ll_item1;
		public LinearLayout ll_item2;
	}

	public ShangPinAdapter(Context context, List<Goods> listItems,
			APIHostInfo apiHostInfo) {
		super();
		this.context = context;
		this.listItems = listItems;
		this.apiHostInfo = apiHostInfo;
		this.listInflater = LayoutInflater.from(context);
		this.screenWidth = (int) new ScreenUtils(context).getScreenWidth();
		// Half of the screen width minus a 15dp gutter; e.g. a 1080px screen with dip2px returning
		// 45 gives (1080 - 45) / 2f = 517.5, truncated to 517.
		heightImage = (int) ((screenWidth - UnitUtil.dip2px(context, 15)) / 2f);
		lpImage = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				heightImage);
		// One LayoutParams object is applied to every icon, so this 1dp right margin and the
		// height reach all cells alike.
		lpImage.setMargins(0, 0, UnitUtil.dip2px(context, 1), 0);
	}

	public int getCount() {
		// Two goods per row, rounded up: 5 goods give ceil(2.5) = 3 rows, and the last row holds
		// one goods and one hidden cell.
		return (int) Math.ceil((listItems.size() / 2.0f));
	}

	public Object getItem(int position) {
		return listItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Fills one cell from goods, or hides it with INVISIBLE when goods is null so the row keeps
	 * its two-column spacing. The click listener is set on every bind, so a recycled cell always
	 * opens the goods it currently shows.
	 */
	private void getItemView(View layout, final Goods goods) {
		try {
			if (goods != null) {
				String icon = goods.getIcon();
				ImageView imageView = (ImageView) layout
						.findViewById(R.id.iv_icon);
				// Only a present icon triggers a load; otherwise the drawable is cleared so a
				// recycled cell does not keep the previous goods' picture.
				if (icon != null) {
					icon = JSONTools.formatURL(icon, apiHostInfo.getSchema(),
							apiHostInfo.getHost(), apiHostInfo.getContextPath(),
							360);
					BitmapShowHelper.showInListView(context, imageView, icon);
					imageView.setLayoutParams(lpImage);
				} else {
					imageView.setImageDrawable(null);
				}
				// 名字
				try {
					TextView tv_name = (TextView) layout
							.findViewById(R.id.tv_name);
					String titleString = goods.getName();
					if (titleString != null) {
						tv_name.setText(titleString);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// 价格
				try {
					TextView tv_price = (TextView) layout
							.findViewById(R.id.tv_price);
					String priceDescription = goods.getPriceDescription();
					// Price precedence: the free-text description wins, then the discounted price
					// when the goods is marked discounted, then the normal price, both prefixed
					// with the money_unit string; with none of them set the text is not touched.
					if (priceDescription != null) {
						tv_price.setText(priceDescription);
					} else if (goods.isDiscount()
							&& goods.getDiscountPrice() != null) {
						tv_price.setText(context
								.getString(R.string.money_unit)
								+ goods.getDiscountPrice());
					} else if (goods.getPrice() != null) {
						tv_price.setText(context
								.getString(R.string.money_unit)
								+ goods.getPrice());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				layout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Taps that FastClickUtil reports as too quick are ignored, so one burst
						// of taps opens the page once.
						if (!FastClickUtil.isFastClick()) {
							int goodsId = goods.getId();
							TemplatePagesHelper templatePagesHelper = new TemplatePagesHelper(
									context);
							templatePagesHelper.goActivityGroupGoodsInfo(
									context, goodsId, null);
						}
						}
				});
				layout.setVisibility(View.VISIBLE);
				
			} else {
				layout.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// 自定义视图
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// 获取list_item布局文件的视图
			convertView = listInflater.inflate(R.layout.fragment_goods_item,
					null);
			viewHolder.ll_item1 = (LinearLayout) convertView
					.findViewById(R.id.ll_item1);
			viewHolder.ll_item2 = (LinearLayout) convertView
					.findViewById(R.id.ll_item2);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Goods goods = null;
		// Row position maps to the left cell at index 2 * position and the right at 2 * position +
		// 1; an index past the end leaves goods null so that cell is hidden, e.g. row 2 of 5 goods
		// shows index 4 and hides index 5.
		int i = position * 2;
		try {
			if (i < listItems.size()) {
				goods = listItems.get(i);
			}
			getItemView(viewHolder.ll_item1, goods);
		} catch (Exception e) {
		}
		// Reset so the right cell does not reuse the left cell's goods when its index is out of
		// range.
		goods = null;
		i = position * 2 + 1;
		try {
			if (i < listItems.size()) {
				goods = listItems.get(i);
			}
			getItemView(viewHolder.ll_item2, goods);
		} catch (Exception e) {
		}
		return convertView;
	}

}
