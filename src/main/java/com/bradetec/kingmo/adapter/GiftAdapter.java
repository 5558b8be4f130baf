/*
 * Shows gift vouchers from a list of maps, where each row reads a GiftList object stored under the
 * "GiftList" key. Each row shows an icon, a used-status marker, the name and a validity range.
 * Rows are inflated once and reused through a ViewHander kept in the view tag. Tapping a row's
 * gift area starts BrowserActivity with a gift-detail URL ending in the gift id, a fixed title and
 * a flag not to change the title.
 */
package com.bradetec.kingmo.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.activity.old.BrowserActivity;
import com.bradetec.kingmo.bean.GiftList;
import com.bradetec.weibo.helper.common.BitmapShowHelper;
import com.bradetec.weibo.helper.L;
import com.bradetec.library.utils.DDUtils;
import com.bradetec.library.utils.FastClickUtil;

import java.util.List;
import java.util.Map;

/** 礼品适配器 */
public class GiftAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Each map is expected to hold a GiftList under the key "GiftList". getView casts that value
	 * without a type check.
	 */
	private List<Map<String, Object>> listItems;// 数据集合
	private LayoutInflater listContainer;// 容器

	public GiftAdapter(Context context, List<Map<String, Object>> listItems) {
		this.context = context;
		this.listItems = listItems;
		listContainer = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHander hander = null;
		// 自定义视图
		if (convertView == null) {
			hander = new ViewHander();

			convertView = listContainer.inflate(R.layout.listitem_gift, null);
			hander.rl_gift = (RelativeLayout) convertView
					.findViewById(R.id.rl_gift);
			hander.iv_gift_icon = (ImageView) convertView
					.findViewById(R.id.iv_gift_icon);
			hander.iv_gift_status = (ImageView) convertView
					.findViewById(R.id.iv_gift_status);
			hander.tv_gift_name = (TextView) convertView
					.findViewById(R.id.tv_gift_name);
			hander.tv_gift_time = (TextView) convertView
					.findViewById(R.id.tv_gift_time);

			convertView.setTag(hander);
		} else {
			hander = (ViewHander) convertView.getTag();
		}
		GiftList giftList = (GiftList) listItems.get(position).get("GiftList");

		// 设置图片
		try {
			String imageUrl = giftList.getGift().getIcon();
			// A failure reading the icon path or loading the image is printed, and the row goes on
			// to fill its other fields.
			BitmapShowHelper.showInListView(context, hander.iv_gift_icon, imageUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 设置使用已经失效状态
		if (giftList.isUsed()) {
			hander.iv_gift_status.setVisibility(View.VISIBLE);
		} else {
			hander.iv_gift_status.setVisibility(View.GONE);
		}

		// 设置礼品名字和有效期
		hander.tv_gift_name.setText(giftList.getGift().getName() + "");
		// The start and end dates are formatted together by DDUtils.getDateAndWeekday with its
		// flag false, then appended to the validity label.
		hander.tv_gift_time.setText("有效期:"
				+ DDUtils.getDateAndWeekday(giftList.getStartDate(),
						giftList.getEndDate(), false));

		 // Final copy of the id for the click listener. The listener is replaced on every bind, so
		 // a reused row links to the gift it now shows.
		 final int id = giftList.getId();
		hander.rl_gift.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!FastClickUtil.isFastClick()) {
					Intent intent = new Intent(context, BrowserActivity.class);
					intent.putExtra("url", "https://m.shop.example/user/#/coupon/gift/" + id);
					// The same detail URL is logged under the "url" tag before the activity
					// starts.
					L.i("url", "https://m.shop.example/user/#/coupon/gift/" + id);
					intent.putExtra("title", "礼品券详情");
					intent.putExtra("canchangetitle", false);
					context.startActivity(intent);
				}
			}
		});

		return convertView;
	}

	static class ViewHander {
		private RelativeLayout rl_gift;
		private ImageView iv_gift_icon, iv_gift_status;
		private TextView tv_gift_name, tv_gift_time;
	}

}
