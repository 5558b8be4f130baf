/*
 * Shows gifts, each with a credit cost, in a list whose first row is a caller-supplied top view
 * and whose remaining rows each hold two gift cells. Two view types keep the top view and the
 * inflated gift rows in separate recycling pools, so a recycled gift row always carries its
 * ViewHolder tag. getItemView sizes each cell from dimensions computed once in the constructor,
 * then loads the icon, name and credit cost. When isClick is set, it also wires the image to open
 * GiftDetailsFragment. The cart button reports the gift to OnGetCountCallBack after a login check.
 */
package com.bradetec.kingmo.adapter.jifen;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.APIHostInfo;
import com.bradetec.kingmo.bean.Gift;
import com.bradetec.kingmo.fragment.details.GiftDetailsFragment;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.weibo.helper.common.BitmapShowHelper;
import com.bradetec.kingmo.helper.common.JSONTools;
import com.bradetec.library.utils.FastClickUtil;
import com.bradetec.library.utils.ScreenUtils;
import com.bradetec.library.utils.UnitUtil;

import java.util.ArrayList;
import java.util.List;

public class FixHeadJifengShangChengAdapter extends BaseAdapter {
	private List<Gift> listItems;
	private LayoutInflater listInflater;
	int heightImage = 100;
	private Context context;

	final int TYPE_1 = 0;
	final int TYPE_2 = 1;
	/**
	 * Receives add-to-cart taps; it may be null, in which case taps on the cart button do nothing.
	 */
	private OnGetCountCallBack onGetCountCallBack;
	// 显示用
	private FrameLayout.LayoutParams lpImage;
	private LinearLayout.LayoutParams bottomLp;
	private APIHostInfo apiHostInfo;

	private LoginHelper mLoginHelper;
	// 是否能点击
	private boolean isClick;
	private int screenWidth;

	/**
	 * The header row; this same instance is returned for position 0, so the adapter shows it but
	 * neither inflates nor fills it.
	 */
	private View topView;

	public interface OnGetCountCallBack {
		/**
		 * Called with the gift, the tapped cart view, and null for the image view.
		 */
		void addGift(Gift gift, View shopCart, ImageView imageView);
	}

	public FixHeadJifengShangChengAdapter(Context context, View topView,
			List<Gift> listItems, APIHostInfo apiHostInfo,
			OnGetCountCallBack onGetCountCallBack, boolean isClick) {
		super();
		this.context = context;
		this.listItems = listItems;
		this.listInflater = LayoutInflater.from(context);

		this.screenWidth = (int) new ScreenUtils(context).getScreenWidth();
		// Integer half of the screen width minus a 15dp gutter, later split 3/4 and 1/4 between
		// image and bottom bar; e.g. heightImage 517 gives an image of 517 * 3 / 4 = 387 and a bar
		// of 517 / 4 = 129.
		heightImage = (screenWidth - UnitUtil.dip2px(context, 15)) / 2;
		lpImage = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				heightImage * 3 / 4);
		bottomLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				heightImage / 4);
		this.apiHostInfo = apiHostInfo;

		this.onGetCountCallBack = onGetCountCallBack;
		mLoginHelper = new LoginHelper(context);
		this.isClick = isClick;
		this.topView = topView;
	}

	@Override
	public int getCount() {
		// Starts at 1 for the top view; a null or empty list shows only it, while 5 gifts add
		// ceil(2.5) = 3 rows for 4 in all.
		int count = 1;
		if (listItems != null && listItems.size() > 0) {
			count += (int) Math.ceil((listItems.size() / 2.0f));
		}
		return count;
	}

	@Override
	public int getItemViewType(int position) {
		return position == 0 ? TYPE_1 : TYPE_2;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public Object getItem(int position) {
		// Row 0 is the top view; a gift row is represented by its first gift.
		if (position == 0 || listItems == null) {
			return null;
		}
		return listItems.get((position - 1) * 2);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Fills one gift cell, or makes it INVISIBLE for a null gift so the last row of an odd list
	 * keeps the left cell at half width. Listeners are reattached on every bind, so a recycled
	 * cell acts on the gift it currently shows.
	 */
	private void getItemView(LinearLayout layout, final Gift gift) {
		if (gift != null) {
			ImageView imageView = null;
			RelativeLayout bottomRel = (RelativeLayout) layout
					.findViewById(R.id.bottom_rel);
			// Setting both the bar and image heights on every bind keeps every cell the same size
			// whatever its text or image.
			bottomRel.setLayoutParams(bottomLp);

			// 图片
			try {
				imageView = (ImageView) layout.findViewById(R.id.iv_icon);
				imageView.setLayoutParams(lpImage);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);

				String imageUrl = gift.getIcon();
				if (imageUrl != null) {
					imageUrl = JSONTools.formatURL(imageUrl,
							apiHostInfo.getSchema(), apiHostInfo.getHost(),
							apiHostInfo.getContextPath(), 300);
					BitmapShowHelper
							.showInListView(context, imageView, imageUrl);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			ImageView add_gif_cart = (ImageView) layout
					.findViewById(R.id.add_gif_cart);
			if (isClick) {
				add_gif_cart.setVisibility(View.VISIBLE);
			} else {
				add_gif_cart.setVisibility(View.GONE);
			}
			add_gif_cart.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The argument false is passed to LoginHelper's check; only when it returns
					// true and a callback exists is the gift handed on.
					if (mLoginHelper.checkLoginAndShowdialogifnotlogin(false)) {
						if (onGetCountCallBack != null) {
							onGetCountCallBack.addGift(gift, v, null);
						}
					}

				}
			});
			// 名字
			try {
				TextView tv_name = (TextView) layout.findViewById(R.id.tv_name);
				String name = gift.getName();
				if (name != null) {
					tv_name.setText(name);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// 积分数（价格）
			try {
				TextView tv_jifen = (TextView) layout
						.findViewById(R.id.tv_jifen);
				// useCredit is already a string and is shown as is; a null value leaves the text
				// untouched.
				String useCredit = gift.getUseCredit();
				if (useCredit != null)
					tv_jifen.setText(useCredit + "");
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (isClick) {
				imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!FastClickUtil.isFastClick()) {
							if (gift != null) {
								int id = gift.getId();

								// Either branch opens GiftDetailsFragment with the gift id under
								// the "id" key and passes the tapped view; the id list only
								// decides which branch runs.
								List<Integer> ids = getIds();
								if (ids != null && ids.size() > 0) {
									Bundle bundle = new Bundle();
									bundle.putInt("id", id);
									ActivityStartHelper
											.goActivityWhickNestSomefragment(
													context,
													GiftDetailsFragment.class,
													v, "bundle", bundle);
								} else {
									Bundle bundle = new Bundle();
									bundle.putInt("id", id);
									ActivityStartHelper
											.goActivityWhickNestSomefragment(
													context,
													GiftDetailsFragment.class,
													v, "bundle", bundle);
								}

							}

						}
					}
				});
			}

			layout.setVisibility(View.VISIBLE);
		} else {
			layout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Collects the ids of all non-null gifts in list order, returning an empty list when the list
	 * is null; any exception is logged and the ids gathered so far are returned.
	 */
	private List<Integer> getIds() {
		List<Integer> ids = new ArrayList<Integer>();
		try {
			if (listItems != null) {
				for (Gift gift : listItems) {
					if (gift != null) {
						ids.add(gift.getId());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ids;
	}

	public class ViewHolder {
		public LinearLayout ll_item1;
		public LinearLayout ll_item2;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// 自定义视图
		ViewHolder viewHolder = null;

		int type = getItemViewType(position);
		// A new view is built only when nothing is recycled: position 0 takes the supplied
		// topView, while gift rows inflate the two-cell layout and store their ViewHolder as the
		// tag.
		if (convertView == null) {
			switch (type) {
			case TYPE_1:
				convertView = topView;
				break;
			case TYPE_2:
				viewHolder = new ViewHolder();
				// 获取list_item布局文件的视图
				convertView = listInflater.inflate(
						R.layout.fragment_jifenshangcheng_list_item, null);
				viewHolder.ll_item1 = (LinearLayout) convertView
						.findViewById(R.id.ll_item1);
				viewHolder.ll_item2 = (LinearLayout) convertView
						.findViewById(R.id.ll_item2);
				convertView.setTag(viewHolder);
				break;
			}
		} else {

			// A recycled top view needs no setup, so only gift rows read back their holder.
			switch (type) {
			case TYPE_2:
				viewHolder = (ViewHolder) convertView.getTag();
				break;
			}
		}

		switch (type) {
		case TYPE_1:
			break;
		case TYPE_2:
			Gift gift = null;
			// position - 1 skips the top row: row 1 shows gifts 0 and 1, and row 3 of a 5-gift
			// list shows gift 4 and hides the right cell because index 5 is out of range.
			int i = (position - 1) * 2;
			try {
				if (i < listItems.size()) {
					gift = listItems.get(i);
				}
				getItemView(viewHolder.ll_item1, gift);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Reset so the right cell does not repeat the left gift when its index is past the
			// end.
			gift = null;
			i = (position - 1) * 2 + 1;
			try {
				if (i < listItems.size()) {
					gift = listItems.get(i);
				}
				getItemView(viewHolder.ll_item2, gift);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}

		return convertView;

	}
}
