/*
 * Binds a list of restaurants into rows that show an icon, a door image, the name, a location
 * label and markers for table booking and dish ordering. The constructor sizes a shared layout for
 * the door image from the screen width. getView recycles rows through a ViewHolder kept in the
 * view tag and binds one Restaurant per row. A click on the door image opens a details screen
 * chosen by isShop. A click on the go-to-shop area is handed to CantingGoOnclickListener, but only
 * when the location holds a bracketed label.
 */
package com.bradetec.kingmo.adapter.canting;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.APIHostInfo;
import com.bradetec.kingmo.bean.Restaurant;
import com.bradetec.kingmo.fragment.details.CanTingDetailsFragment;
import com.bradetec.kingmo.fragment.details.ShangHuDetailsFragment;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.kingmo.helper.MallHelper;
import com.bradetec.weibo.helper.common.BitmapShowHelper;
import com.bradetec.kingmo.helper.common.JSONTools;
import com.bradetec.library.utils.FastClickUtil;
import com.bradetec.library.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class CanTingAdapter extends BaseAdapter {
	private Context context;
	private List<Restaurant> listItems;
	private LayoutInflater listContainer;

	/**
	 * Chooses which details fragment a door-image click opens: ShangHuDetailsFragment when true,
	 * CanTingDetailsFragment when false.
	 */
	private Boolean isShop = true;

	private int screenWidth;
	private FrameLayout.LayoutParams lpImage;
	int heightImage = 100;
    private APIHostInfo apiHostInfo;

	public CanTingAdapter(Context context, List<Restaurant> listItems, Boolean
            isShop, APIHostInfo apiHostInfo) {
		this.context = context;
		this.listItems = listItems;
		listContainer = LayoutInflater.from(context);
		this.isShop = isShop;
        this.apiHostInfo = apiHostInfo;

		screenWidth = (int) new ScreenUtils(context).getScreenWidth();
		// Keeps an 18:11 width-to-height ratio using integer arithmetic, multiplying before
		// dividing; a 1080-pixel-wide screen gives 1080 * 11 / 18 = 660. This replaces the initial
		// value of 100.
		heightImage = screenWidth * 11 / 18;
		// One LayoutParams instance is reused for every row's door image, so all rows get full
		// width and the same height.
		lpImage = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.
                MATCH_PARENT, heightImage);


	}

	public int getCount() {
		return listItems.size();
	}

	public Object getItem(int position) {
		return listItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = listContainer.inflate(R.layout.fragment_canting_listview_item, null);
			/* 用来显示list里的图片 */
			viewHolder.shop_pic = (ImageView) convertView.findViewById(R.id.shop_pic);
			viewHolder.shop_title = (TextView) convertView.findViewById(R.id.shop_title);
			viewHolder.shop_dec = (TextView) convertView.findViewById(R.id.shop_dec);
			viewHolder.fl_ding = (FrameLayout) convertView.findViewById(R.id.can_ding_frame);
			viewHolder.fl_dian = (FrameLayout) convertView.findViewById(R.id.can_dian_frame);
			viewHolder.fl_pai = (FrameLayout) convertView.findViewById(R.id.can_pai_frame);

			viewHolder.go_shop_image = (LinearLayout) convertView.findViewById(R.id.go_shop_image);
			viewHolder.shop_info = (ImageView) convertView.findViewById(R.id.shop_info);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// When the item is null the row is returned without binding, so a recycled row keeps
		// whatever it showed before.
		final Restaurant restaurant = listItems.get(position);

		if (restaurant != null) {
			// Each try block stands alone, so a failure while loading the images is printed and
			// the rest of the row is still bound.
			try {
				String icon = restaurant.getIcon();
				if (icon != null) {
                    // A null icon skips the image load entirely. The shop_pic view is then
                    // cleared so it does not show a previous row's image.
                    icon = JSONTools.formatURL(icon, apiHostInfo.getSchema(),
                            apiHostInfo.getHost(), apiHostInfo
                            .getContextPath(), 180);
					BitmapShowHelper.show(context, viewHolder.shop_pic, icon);
				} else {
					viewHolder.shop_pic.setImageDrawable(null);
				}

				viewHolder.shop_info.setLayoutParams(lpImage);
				BitmapShowHelper.show(context, viewHolder.shop_info, restaurant.getDoorImage());
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				// A null name leaves the previous text of a recycled row in place.
				if (restaurant.getName() != null) {
					viewHolder.shop_title.setText(restaurant.getName());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Both markers are set on every bind, in either direction, so a recycled row never
			// keeps another restaurant's state.
			if (restaurant.isSupportBookTable()) {
				viewHolder.fl_ding.setVisibility(View.VISIBLE);
			} else {
				viewHolder.fl_ding.setVisibility(View.GONE);
			}
			if (restaurant.isSupportDishesOrder()) {
				viewHolder.fl_dian.setVisibility(View.VISIBLE);
			} else {
				viewHolder.fl_dian.setVisibility(View.GONE);
			}

			try {
                // Clearing the listener first means only rows whose location has a real label
                // become clickable. Rows with "[]" or an empty location get no listener, even when
                // recycled from a row that had one.
                viewHolder.go_shop_image.setOnClickListener(null);
                if (restaurant.getLocation() != null){
                    String Location = restaurant.getLocation();
                    if (Location != null && !Location.equals("")) {
                        // "[]" shows the mall name instead, when one is known. An empty location,
                        // or "[]" with no mall name, leaves shop_dec unchanged.
                        if (Location.equals("[]")) {
                            if(MallHelper.getMall(context) != null && MallHelper.getMall(context).getName() != null){
                                viewHolder.shop_dec.setText(MallHelper.getMall(context).getName());
                            }
                        } else {
                            // The first replacement drops everything up to the last '[' and the
                            // second drops everything from the first ']' onward, so "Zone[2F-101]"
                            // becomes "2F-101". A string with no brackets passes through
                            // unchanged.
                            viewHolder.shop_dec.setText(Location.replaceAll
                                    ("^.*\\[", "")
                                    .replaceAll("].*", ""));
                            viewHolder.go_shop_image.setOnClickListener(new
                                    CantingGoOnclickListener(context,
                                            restaurant));
                        }
                    }
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				 // Copied into a final local so the anonymous listener can capture this row's id.
				 final  int   shopId = restaurant.getId();
				viewHolder.shop_info.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!FastClickUtil.isFastClick()) {
							getRestaurantId();
							// Both branches pass the id in a Bundle under key "id", which is
							// itself handed over under the key "bundle".
							if (isShop) {
								Bundle bundle = new Bundle();
								bundle.putInt("id",shopId);
								ActivityStartHelper.goActivityWhickNestSomefragment(context, ShangHuDetailsFragment.class, v,"bundle",bundle);
							} else {
								Bundle bundle = new Bundle();
								bundle.putInt("id",shopId);
								ActivityStartHelper.goActivityWhickNestSomefragment(context, CanTingDetailsFragment.class, v,"bundle",bundle);
							}

						}
					}
				});
			} catch (Exception e){
				e.printStackTrace();
			}
		}
		return convertView;
	}

	/**
	 * Collects the ids of all non-null restaurants in list order. A null list gives an empty list;
	 * an exception gives the ids gathered so far.
	 */
	private List<Integer> getRestaurantId() {
		List<Integer> ids = new ArrayList<Integer>();
		try{
			if (listItems != null){
				for (Restaurant restaurant : listItems){
					if (restaurant != null){
						ids.add(restaurant.getId());
					}
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return ids;
	}

	final class ViewHolder {
		public ImageView shop_pic;  // 商铺图标
		public ImageView shop_info;
		public TextView shop_title;  // 商铺标题
		public TextView shop_dec;
		public FrameLayout fl_ding;
		public FrameLayout fl_dian;
		public FrameLayout fl_pai;
		public LinearLayout go_shop_image;
	}
}
