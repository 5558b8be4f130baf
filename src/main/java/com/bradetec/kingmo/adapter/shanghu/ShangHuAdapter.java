/*
 * Binds a list of Shop objects to the rows of fragment_shop_listview_item, with alternating
 * background colours, an icon, a name and area text. Tapping a row opens a detail screen through
 * ActivityStartHelper, passing the shop id in a Bundle under the key "id". isShop decides whether
 * that screen is ShangHuDetailsFragment or CanTingDetailsFragment. Each binding step is wrapped in
 * its own try block, so one failed step does not stop the rest.
 */
package com.bradetec.kingmo.adapter.shanghu;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.APIHostInfo;
import com.bradetec.kingmo.bean.Shop;
import com.bradetec.kingmo.fragment.details.CanTingDetailsFragment;
import com.bradetec.kingmo.fragment.details.ShangHuDetailsFragment;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.kingmo.helper.MallHelper;
import com.bradetec.weibo.helper.common.BitmapShowHelper;
import com.bradetec.kingmo.helper.common.JSONTools;
import com.bradetec.library.utils.FastClickUtil;

import java.util.ArrayList;
import java.util.List;

public class ShangHuAdapter extends BaseAdapter {
	private Context context; // 运行上下文
	private List<Shop> listItems; // 商户信息集合
	private LayoutInflater listContainer; // 视图容器
	/**
	 * Chooses the detail screen a tap opens: true opens shop details and false opens restaurant
	 * details. The constructor always overwrites this initial value, and the value is unboxed
	 * inside the click handler.
	 */
	private Boolean isShop = true; // 是否为商户

	private APIHostInfo apiHostInfo;

	public ShangHuAdapter(Context context, List<Shop> dataList, Boolean isshop,
			APIHostInfo apiHostInfo) {
		this.context = context;
		listItems = dataList;
		listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
		this.isShop = isshop;
		this.apiHostInfo = apiHostInfo;
	}

	public int getCount() {
		return listItems.size();
	}

	public Object getItem(int arg0) {
		return listItems.get(arg0);
	}

	public long getItemId(int arg0) {
		return arg0;
	}

	/**
	 * ListView Item设置
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder listItemView;
		if (convertView == null) {
			listItemView = new ViewHolder();
			convertView = listContainer.inflate(
					R.layout.fragment_shop_listview_item, null);
			listItemView.shop_item = (LinearLayout) convertView
					.findViewById(R.id.shop_item);
			listItemView.shop_area = (TextView) convertView
					.findViewById(R.id.tv_shop_area);
			listItemView.shop_pic = (ImageView) convertView
					.findViewById(R.id.iv_shop_pic);
			listItemView.shop_title = (TextView) convertView
					.findViewById(R.id.tv_shop_title);
			listItemView.shop_go = (ImageView) convertView
					.findViewById(R.id.iv_go);
			listItemView.rl_background = (RelativeLayout) convertView
					.findViewById(R.id.rl_background);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ViewHolder) convertView.getTag();
		}
		// Even positions use backgroundContentColor and odd positions use backgroundColor, so
		// neighbouring rows alternate.
		if (position % 2 == 0) {
			listItemView.rl_background.setBackgroundColor(context
					.getResources().getColor(R.color.backgroundContentColor));
		} else {
			listItemView.rl_background.setBackgroundColor(context
					.getResources().getColor(R.color.backgroundColor));
		}
		// 获取商户数据
		Shop shop = listItems.get(position);
		// 图片图像
		if (shop != null) {
			try {
				String icon = shop.getIcon();
				// The icon path becomes a full URL from the API host's schema, host and context
				// path, with 180 also passed to formatURL.
				if (icon != null) {
					int height = listItemView.shop_item.getMeasuredHeight();
					icon = JSONTools.formatURL(icon,
							apiHostInfo.getSchema(),
							apiHostInfo.getHost(),
							apiHostInfo.getContextPath(), 180);
					BitmapShowHelper.showInListView(context,
							listItemView.shop_pic, icon);
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			// 商户名称
			try {
				if (shop.getName() != null) {
					listItemView.shop_title.setText(shop.getName());
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			
			// The id is read when the row is bound and captured by the listener, so a tap opens
			// the shop the row showed at its last bind.
			final int shopId = shop.getId();
			try {
				listItemView.shop_item
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								// Taps that FastClickUtil reports as too quick are ignored, so a
								// double tap does not open two detail screens.
								if (!FastClickUtil.isFastClick()){
									List<Integer> idsList = getIds();
									if (isShop) {
										// 跳转到 商户详情
										Bundle bundle = new Bundle();
										bundle.putInt("id", shopId);
										ActivityStartHelper
												.goActivityWhickNestSomefragment(
														context,
														ShangHuDetailsFragment.class,
														v, "bundle", bundle);
									} else {
										// 跳转到 餐厅详情
										Bundle bundle = new Bundle();
										bundle.putInt("id", shopId);
										ActivityStartHelper
												.goActivityWhickNestSomefragment(
														context,
														CanTingDetailsFragment.class,
														v, "bundle", bundle);
									}
								}
							}
						});
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			try {

				// The arrow's state and the area text are reset on every bind, so a recycled row
				// does not keep the previous shop's location.
				listItemView.shop_go.setEnabled(false);
				listItemView.shop_area.setText("");
				if (shop.getShopLocation()!=null) {
					String Location = shop.getShopLocation();
					if (Location != null && !Location.equals("")) {
						// A null or empty location leaves the area blank. "[]" shows the mall name
						// instead, but only when both the mall and its name are non-null.
						if (Location.equals("[]")) {
							if (MallHelper.getMall(context) != null
									&& MallHelper.getMall(context).getName() != null) {
								listItemView.shop_area.setText(MallHelper
										.getMall(context).getName());
							}
						} else {
							// The first replaceAll removes everything up to and including the last
							// '[', and the second removes everything from the first ']'.
							// "1F[A101]" becomes "A101]" and then "A101", and a location without
							// brackets, such as "A101", is left unchanged.
							listItemView.shop_area.setText(Location.replaceAll(
									"^.*\\[", "").replaceAll("].*", ""));
							// Only a parsed location gives the arrow a ShopGoOnclickListener for
							// this shop and enables it.
							listItemView.shop_go
									.setOnClickListener(new ShopGoOnclickListener(
											context, shop));
							listItemView.shop_go.setEnabled(true);
						}

					}
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}

		}
		return convertView;
	}

	/**
	 * Collects the ids of the non-null shops, in list order. A null list gives an empty list, and
	 * an exception part way through returns the ids gathered so far.
	 */
	private List<Integer> getIds() {
		List<Integer> idsList = new ArrayList<Integer>();
		try {
			if (listItems != null) {
				for (Shop shop : listItems) {
					if (shop != null) {
						idsList.add(shop.getId());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return idsList;
	}

	/**
	 * Caches the child views of one row layout, stored on the row through setTag.
	 */
	final class ViewHolder {
		public TextView shop_title, shop_area;
		public ImageView shop_pic, shop_go;
		public LinearLayout shop_item;
		public RelativeLayout rl_background;

	}
}
