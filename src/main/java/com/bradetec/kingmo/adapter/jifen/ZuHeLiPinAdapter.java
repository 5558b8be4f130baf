/*
 * Feeds a ListView with gift rows, each showing an icon, a name and a credit cost, and opens that
 * gift's detail page on tap. getView inflates a row only when no recycled view is given, caches
 * its three child views in a ViewHolder stored as the view's tag, and rebinds those cached views
 * for every position. The shared APIHostInfo turns each relative icon path into a full URL before
 * the image is loaded.
 */
package com.bradetec.kingmo.adapter.jifen;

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
import com.bradetec.kingmo.fragment.details.GiftDetailsFragment;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.weibo.helper.common.BitmapShowHelper;
import com.bradetec.kingmo.helper.common.JSONTools;
import com.bradetec.library.utils.FastClickUtil;

import java.util.List;

/**
 * 组合兑详情里的礼品列表，每行一个礼品：图标、名称、所需积分，点击进入礼品详情
 */
public class ZuHeLiPinAdapter extends BaseAdapter {
	private Context context;
	private List<Gift> listItems;
	private LayoutInflater listInflater;
	/**
	 * Supplies the schema, host and context path that JSONTools.formatURL joins with each relative
	 * icon path.
	 */
	private APIHostInfo apiHostInfo;

	public ZuHeLiPinAdapter(Context context, List<Gift> listItems, APIHostInfo apiHostInfo){
		this.context = context;
		this.listItems = listItems;
		listInflater = LayoutInflater.from(context);
		this.apiHostInfo = apiHostInfo;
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
		// The row position doubles as the id, so ids follow list order rather than the gift's own
		// id.
		return position;
	}

	public class ViewHolder {
		ImageView iv_icon;
		TextView tv_name;
		TextView tv_jifen;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = listInflater.inflate(R.layout.fragment_jifenshangcheng_zuhedui_lipin_item, null);
			viewHolder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tv_jifen = (TextView) convertView.findViewById(R.id.tv_jifen);
			convertView.setTag(viewHolder);
		} else {
			// A recycled row already carries the holder that was set as its tag when it was first
			// inflated.
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final Gift gift = listItems.get(position);
		if (gift != null) {
			String icon = gift.getIcon();
			// A null icon clears the image; otherwise a recycled row would keep showing the
			// previous gift's picture.
			if (icon != null) {
				icon = JSONTools.formatURL(icon,
						apiHostInfo.getSchema(),
						apiHostInfo.getHost(),
						apiHostInfo.getContextPath(), 480);
				BitmapShowHelper.showInListView(context, viewHolder.iv_icon, icon);
			} else {
				viewHolder.iv_icon.setImageDrawable(null);
			}
			viewHolder.tv_name.setText(gift.getName());
			if (gift.getUseCredit() != null) {
				// For example, a use credit of 200 shows as "200 积分"; a null credit sets empty
				// text so a recycled row drops its old value.
				viewHolder.tv_jifen.setText(gift.getUseCredit() + " 积分");
			} else {
				viewHolder.tv_jifen.setText("");
			}
			// The listener is set again on every bind so a tap always uses the gift at this
			// position; the detail page opens with the gift id under the key "id", and only when
			// FastClickUtil.isFastClick returns false.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!FastClickUtil.isFastClick()) {
						Bundle bundle = new Bundle();
						bundle.putInt("id", gift.getId());
						ActivityStartHelper.goActivityWhickNestSomefragment(context,
								GiftDetailsFragment.class, v, "bundle", bundle);
					}
				}
			});
		}
		return convertView;
	}
}
