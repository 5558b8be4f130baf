/*
 * Lays out a two-column goods grid under one extra header row at position 0, which shows the
 * subject's head image as a banner. Rows after the header each hold two goods, so row n shows
 * entries 2(n-1) and 2(n-1)+1. getItemView fills a cell's icon, name, price and a getNumber
 * counter. A tap on the cell opens ShopGoodsDetailsFragment through ActivityStartHelper with the
 * goods id. The cell image height is computed once in the constructor and shared through lpImage.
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
import com.bradetec.kingmo.bean.EshopSubject;
import com.bradetec.kingmo.bean.Goods;
import com.bradetec.kingmo.fragment.details.ShopGoodsDetailsFragment;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.weibo.helper.common.BitmapShowHelper;
import com.bradetec.kingmo.helper.common.JSONTools;
import com.bradetec.library.utils.FastClickUtil;
import com.bradetec.library.utils.ScreenUtils;
import com.bradetec.library.utils.UnitUtil;

import java.util.List;

public class ZhuanTiShangPinAdapter extends BaseAdapter {
	private List<Goods> listItems;
	EshopSubject eshopSubject;
	private LayoutInflater listInflater;
	int heightImage = 100;
	private Context context;
	APIHostInfo apiHostInfo;
	LinearLayout.LayoutParams lpImage;
	private int screenWidth;

	public class ViewHolder {
		public LinearLayout ll_item1;
		public LinearLayout ll_item2;
	}

	public ZhuanTiShangPinAdapter(Context context, EshopSubject eshopSubject,
			List<Goods> listItems, APIHostInfo apiHostInfo) {
		super();
		this.context = context;
		this.listItems = listItems;
		this.apiHostInfo = apiHostInfo;
		this.listInflater = LayoutInflater.from(context);
		this.screenWidth = (int) new ScreenUtils(context).getScreenWidth();
		// Half of the screen width minus a 15dp gutter; e.g. (1080 - 45) / 2f = 517.5 becomes 517
		// when dip2px returns 45.
		heightImage = (int) ((screenWidth - UnitUtil.dip2px(context, 15)) / 2f);
		// A single LayoutParams instance is reused for every cell icon, and no margin is set on it
		// here.
		lpImage = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				heightImage);
		this.eshopSubject = eshopSubject;
	}

	@Override
	public int getCount() {
		// The extra 1 is the header row; 5 goods give ceil(2.5) + 1 = 4 rows, and an empty list
		// still yields the header alone.
		return (int) Math.ceil((listItems.size() / 2.0f)) + 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Fills or hides one cell; null goods makes it INVISIBLE so the last row of an odd-sized list
	 * keeps its width split. The listener is rebound on each call, so recycled cells open the
	 * goods they now display.
	 */
	private void getItemView(View layout, final Goods goods) {
		try {
			if (goods != null) {
				String icon = goods.getIcon();
				ImageView imageView = (ImageView) layout
						.findViewById(R.id.iv_icon);
				if (icon != null) {
					icon = JSONTools.formatURL(icon, apiHostInfo.getSchema(),
							apiHostInfo.getHost(),
							apiHostInfo.getContextPath(), 360);
					BitmapShowHelper.show(context, imageView, icon);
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

				// 派奖次数
				try {
					// getGetNumber is an int, so it is shown through string concatenation; an
					// exception here is only logged and does not stop the click wiring below.
					TextView tv_getnumber = (TextView) layout
							.findViewById(R.id.tv_getnumber);
					int getnumber = goods.getGetNumber();
					tv_getnumber.setText(getnumber + "");
				} catch (Exception e) {
					e.printStackTrace();
				}

				layout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Quick repeated taps are dropped; otherwise the details fragment is
						// hosted with a bundle whose "id" key carries the goods id, passed under
						// the "bundle" argument name.
						if (!FastClickUtil.isFastClick()) {
							int goodsId = goods.getId();
							Bundle bundle = new Bundle();
							bundle.putInt("id", goodsId);
							ActivityStartHelper
									.goActivityWhickNestSomefragment(context,
											ShopGoodsDetailsFragment.class,
											null, "bundle", bundle);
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
		if (position == 0) {
			convertView = listInflater.inflate(R.layout.fragment_zhuanti_top,
					null);

			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.iv_headimage);
			// With no subject or no head image, the header is left as its layout defines it.
			if (eshopSubject != null && eshopSubject.getHeadImage() != null) {
				String icon = eshopSubject.getHeadImage();
				if (icon != null) {
					icon = JSONTools.formatURL(icon, apiHostInfo.getSchema(),
							apiHostInfo.getHost(),
							apiHostInfo.getContextPath(), 360);
					BitmapShowHelper.show(context, imageView, icon);
					// Banner height is the screen width times a proportion read from the
					// ad_banner_widthAndHeightProportion string resource; e.g. width 1080 and
					// "0.5" give 540. A value that does not parse leaves the image's layout params
					// unchanged.
					try {
						imageView
								.setLayoutParams(new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT,
										(int) (new ScreenUtils(context)
												.getScreenWidth() * Float
												.valueOf(context
														.getString(R.string.ad_banner_widthAndHeightProportion)))));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}

		} else {
			ViewHolder viewHolder = null;
			// the recycled view may be the header row, which has no ViewHolder
			if (convertView == null
					|| !(convertView.getTag() instanceof ViewHolder)) {
				viewHolder = new ViewHolder();
				// 获取list_item布局文件的视图
				convertView = listInflater.inflate(
						R.layout.fragment_goods_item, null);
				viewHolder.ll_item1 = (LinearLayout) convertView
						.findViewById(R.id.ll_item1);
				viewHolder.ll_item2 = (LinearLayout) convertView
						.findViewById(R.id.ll_item2);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			Goods goods = null;
			// position - 1 skips the header: row 1 shows indices 0 and 1, and row 3 shows 4 and 5;
			// an index at or past the list size leaves goods null so that cell is hidden.
			int i = (position - 1) * 2;
			try {
				if (i < listItems.size()) {
					goods = listItems.get(i);
				}
				getItemView(viewHolder.ll_item1, goods);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Cleared so the right cell never inherits the left cell's goods.
			goods = null;
			i = (position - 1) * 2 + 1;
			try {
				if (i < listItems.size()) {
					goods = listItems.get(i);
				}
				getItemView(viewHolder.ll_item2, goods);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return convertView;
	}

}
