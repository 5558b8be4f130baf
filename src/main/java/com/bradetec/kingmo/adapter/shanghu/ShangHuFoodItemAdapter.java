/*
 * Shows a list of Gift items as rows of an image and a name, using layout_shanghu_item_list. The
 * image URL is built from the gift's icon path and the API host's schema, host and context path.
 * Tapping a row opens ShopGoodsDetailsFragment through ActivityStartHelper, with the gift id in a
 * Bundle under "id". Taps that FastClickUtil reports as too quick are ignored.
 */
package com.bradetec.kingmo.adapter.shanghu;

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
import com.bradetec.kingmo.bean.Gift;
import com.bradetec.kingmo.fragment.details.ShopGoodsDetailsFragment;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.kingmo.helper.common.ImageHelper;
import com.bradetec.kingmo.helper.common.JSONTools;
import com.bradetec.library.utils.FastClickUtil;

import java.util.List;

public class ShangHuFoodItemAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private Context context;
	private List<Gift> list;
	private APIHostInfo apiHostInfo;
	
	public ShangHuFoodItemAdapter(Context context,List<Gift> list,APIHostInfo apiHostInfo) {
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		this.list = list;
		this.apiHostInfo=apiHostInfo;
	} 
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A row view is inflated only when no recycled view is given, and its image and name views
		// are cached in a ViewHolder kept in the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.layout_shanghu_item_list, null);
			holder.gift_image = (ImageView) convertView.findViewById(R.id.gift_image);
			holder.gift_name = (TextView) convertView.findViewById(R.id.gift_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final Gift gift = list.get(position);
		// For a non-null gift, the image, the name and the click listener are all set again,
		// replacing whatever a recycled row held before.
		if (gift != null) {
			String img = JSONTools.formatURL(gift.getIcon(),
					apiHostInfo.getSchema(), apiHostInfo.getHost(),
					apiHostInfo.getContextPath(), 180);
			ImageHelper.setImage(context, holder.gift_image, img);
			holder.gift_name.setText(gift.getName());
			// The id is captured when the row is bound, so a tap opens the gift this row was last
			// bound to, and the listener is attached to the whole row view.
			final int id = gift.getId();
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!FastClickUtil.isFastClick()) {
						Bundle bundle = new Bundle();
						bundle.putInt("id", id);
						ActivityStartHelper.goActivityWhickNestSomefragment(context,
								ShopGoodsDetailsFragment.class, v, "bundle",
								bundle);
					}
				}
			});
			}
		
		
		return convertView;
	}


	/**
	 * Holds one row's image and name views; it is static because it needs nothing from the
	 * enclosing adapter.
	 */
	static class ViewHolder{
		private ImageView gift_image;
		private TextView gift_name;
	}
	

}
