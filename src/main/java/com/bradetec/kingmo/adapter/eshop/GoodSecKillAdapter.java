/*
 * Lays out flash-sale goods three to a row: list row p holds slots filled from items p*3, p*3+1
 * and p*3+2. The constructor computes one image height, a third of the screen width less 20 dp,
 * and builds a single LayoutParams instance that every image shares. getView resolves the three
 * items and hands each slot to getItemView, which fills image, name, current price and struck
 * regular price. A slot with no item or no goods is made INVISIBLE, so it keeps its width and the
 * row stays aligned.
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
import com.bradetec.kingmo.bean.EshopGoodSeckill;
import com.bradetec.kingmo.bean.EshopSecKill;
import com.bradetec.kingmo.bean.Goods;
import com.bradetec.weibo.helper.common.BitmapShowHelper;
import com.bradetec.kingmo.helper.common.JSONTools;
import com.bradetec.library.utils.FastClickUtil;
import com.bradetec.library.utils.ScreenUtils;
import com.bradetec.library.utils.UnitUtil;

import java.util.List;

public class GoodSecKillAdapter extends BaseAdapter {

	private Context context; // 上下文对象
	private List<EshopGoodSeckill> listItems;
	private LayoutInflater listInflater;
	APIHostInfo apiHostInfo;

	private int screenWidth;
	int heightImage = 100;

    EshopSecKill eshopSecKill;

	LinearLayout.LayoutParams lpImage;

	public GoodSecKillAdapter(Context context, EshopSecKill eshopSecKill, List<EshopGoodSeckill> listItems,
			APIHostInfo apiHostInfo) {
		this.context = context;
		this.listItems = listItems;
		this.apiHostInfo = apiHostInfo;
		listInflater = LayoutInflater.from(context);

		ScreenUtils scUtils = new ScreenUtils(context);
		screenWidth = (int) scUtils.getScreenWidth();
		// On a 1080 px screen with 3 px per dp, 20 dp is 60 px, so each image is (1080 - 60) / 3 =
		// 340 px high.
		heightImage = (int) ((screenWidth - UnitUtil.dip2px(context, 20)) / 3f);
		// This one LayoutParams object is set on every image view, so all images share the same
		// full-width, fixed height.
		lpImage = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				heightImage);

        this.eshopSecKill = eshopSecKill;
	}

	// One row holds three items
	public int getCount() {
		// Rows are the item count divided by three, rounded up: 7 items give ceil(2.33) = 3 rows,
		// the last holding one item; an empty list gives 0.
		return (int) Math.ceil(listItems.size() / 3f);
	}

	public Object getItem(int position) {
		return listItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Fills one slot view from one entry; the entry's own image but the goods' name are used, and
	 * a null image URL leaves the image view untouched.
	 */
	private void getItemView(View convertView, EshopGoodSeckill goodsSeckill) {
		if (goodsSeckill != null && goodsSeckill.getGoods() != null) {
			final Goods goods = goodsSeckill.getGoods();

			String url = goodsSeckill.getImage();
			if(url!=null) {
                ImageView iv_icon = (ImageView) convertView
                        .findViewById(R.id.iv_icon);

                url = JSONTools.formatURL(url, apiHostInfo.getSchema(),
                        apiHostInfo.getHost(), apiHostInfo.getContextPath(),
                        360);

                BitmapShowHelper.show(context, iv_icon, url);

                iv_icon.setLayoutParams(lpImage);
            }

			try {
				TextView tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				String title = goods.getName();
				if (title != null) {
					tv_name.setText(title);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				TextView tv_price = (TextView) convertView
						.findViewById(R.id.tv_price);
				// The discount price is shown when isDiscount holds and it is non-null, otherwise
				// the regular price; both are prefixed with the money_unit string, and with
				// neither the text is left as it was.
				if (goodsSeckill.isDiscount()
						&& goodsSeckill.getDiscountPrice() != null) {

					String priceStr = context.getString(R.string.money_unit)
							+ goodsSeckill.getDiscountPrice();
					tv_price.setText(priceStr);

				} else if (goodsSeckill.getPrice() != null) {
					String priceStr = context.getString(R.string.money_unit)
							+ goodsSeckill.getPrice();
					tv_price.setText(priceStr);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				TextView tv_price2 = (TextView) convertView
						.findViewById(R.id.tv_price2);
				if (goodsSeckill.isDiscount()
						&& goodsSeckill.getDiscountPrice() != null
						&& goodsSeckill.getPrice() != null) {

					String priceStr2 = context.getString(R.string.money_unit)
							+ goodsSeckill.getPrice();
					tv_price2.setText(priceStr2);
                    // Strike-through is added to the view's other paint flags. The struck price
                    // is the regular price, shown only when a discount applies.
                    tv_price2.setPaintFlags(tv_price2.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				} else {
					// Without a usable discount the second price line is emptied, so a recycled
					// slot does not keep an earlier struck price.
					tv_price2.setText("");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!FastClickUtil.isFastClick()) {
                        goods.getId();
                    }
                }
            });

			// Visibility is reset to VISIBLE because a recycled slot may have been made INVISIBLE
			// for an earlier short row.
			convertView.setVisibility(View.VISIBLE);
		} else {
			convertView.setVisibility(View.INVISIBLE);
		}

	}

	// ListView 的每一项View
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = listInflater.inflate(
					R.layout.fragment_goodsseckill_item, null);

			viewHolder.ll_item1 = (LinearLayout) convertView
					.findViewById(R.id.ll_item1);
			viewHolder.ll_item2 = (LinearLayout) convertView
					.findViewById(R.id.ll_item2);
			viewHolder.ll_item3 = (LinearLayout) convertView
					.findViewById(R.id.ll_item3);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Each slot has its own try block, so a failure in one leaves the other two filled; such
		// exceptions are ignored without logging.
		try {
			EshopGoodSeckill goodsSeckill = null;
			// Indices past the list end give a null entry, which hides that slot; with 7 items,
			// row 2 maps to indices 6, 7 and 8, and only index 6 is shown.
			if ((position * 3) < listItems.size()) {
				goodsSeckill = listItems.get(position * 3);
			}
			getItemView(viewHolder.ll_item1, goodsSeckill);
		} catch (Exception e) {
		}
		try {
			EshopGoodSeckill goodsSeckill = null;
			if ((position * 3 + 1) < listItems.size()) {
				goodsSeckill = listItems.get(position * 3 + 1);
			}

			getItemView(viewHolder.ll_item2, goodsSeckill);
		} catch (Exception e) {
		}
		try {
			EshopGoodSeckill goodsSeckill = null;
			if ((position * 3 + 2) < listItems.size()) {
				goodsSeckill = listItems.get(position * 3 + 2);
			}
			getItemView(viewHolder.ll_item3, goodsSeckill);
		} catch (Exception e) {
		}
		return convertView;
	}

	public class ViewHolder {
		public LinearLayout ll_item1;
		public LinearLayout ll_item2;
		public LinearLayout ll_item3;
	}
}
