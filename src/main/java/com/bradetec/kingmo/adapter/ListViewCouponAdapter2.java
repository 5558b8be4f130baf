/*
 * Binds a list of coupon maps to rows of the listview_coupon layout, one map per row. getView
 * inflates a row or reuses a recycled one through the CouponListView holder in the view's tag. It
 * fills the image, title, description, price or credit text, name and exchange count tip, and sets
 * a row click that opens BrowserActivity on the coupon's detail page. The holder and coupon id are
 * locals, so each row's listener keeps its own id.
 */
package com.bradetec.kingmo.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.activity.old.BrowserActivity;
import com.bradetec.weibo.helper.common.BitmapShowHelper;
import com.bradetec.weibo.helper.L;
import com.bradetec.library.utils.FastClickUtil;

import java.util.List;
import java.util.Map;

/**
 * 优惠券列表适配器
 * 
 */
public class ListViewCouponAdapter2 extends BaseAdapter {
	/**
	 * 上下文
	 */
	private Context context;
	/**
	 * 适配器的数据源
	 */
	private List<Map<String, Object>> listItems;

	/**
	 * 容器工具类
	 */
	private LayoutInflater listContainer;

	public ListViewCouponAdapter2(Context context, List<Map<String, Object>> listItems) {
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
		return listItems.get(arg0);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final CouponListView couponListView;
		// 如果缓存convertview为空，则需要创建View
		if(convertView == null || convertView != null
				&& convertView.getTag().equals("top")) {
			// A new row is inflated when there is no recycled view or when the recycled view's tag
			// is the string "top"; any other recycled view must carry a CouponListView tag.
			couponListView = new CouponListView();
			// 根据自定义的Item布局加载布局
			convertView = listContainer.inflate(R.layout.listview_coupon, null);
			// 获取控件对象
			couponListView.coupon_list = (LinearLayout) convertView
					.findViewById(R.id.coupon_list);
			couponListView.coupon_pic = (ImageView) convertView
					.findViewById(R.id.coupon_pic);
			couponListView.coupon_name = (TextView) convertView
					.findViewById(R.id.coupon_name);
			couponListView.coupon_title = (TextView) convertView
					.findViewById(R.id.coupon_title);
			couponListView.coupon_dec = (TextView) convertView
					.findViewById(R.id.coupon_dec);
			couponListView.coupon_Integral = (TextView) convertView
					.findViewById(R.id.coupon_Integral);
			couponListView.coupon_times = (TextView) convertView
					.findViewById(R.id.coupon_times);
			// 将设置好的布局保存到缓存中，并将其设置在Tag里，以便后面方便取出Tag
			convertView.setTag(couponListView);
			// Logs the position and view, with three dots for a newly inflated row and a longer
			// run of dots for a reused one.
			L.i(position + "..." + convertView);
		} else {
			couponListView = (CouponListView) convertView.getTag();
			L.i(position + "............." + convertView);
		}

		// 设置控件的数据
		Map<String, Object> map = listItems.get(position);
		// A null map skips all binding, so a recycled row keeps the content and click target of
		// the coupon it showed before.
		if(map != null) {
			// Image and changeCountTip go through toString, so a missing value throws a
			// NullPointerException out of getView, whereas the String casts of the other values
			// accept null.
			String imageUrl = map.get("Image").toString();
			String titleString = (String) map.get("couponTitle");
			String descString = (String) map.get("couponDec");
			String IntegralOrPrice = (String) map.get("IntegralOrPrice");
			String nameString = (String) map.get("couponName");
			String changeCountTip=map.get("changeCountTip").toString();
			// couponId must be stored as an Integer; the cast unboxes it into a final local for
			// the listener to capture.
			final int CouponId = (int) map.get("couponId");
			BitmapShowHelper.show(context, couponListView.coupon_pic, imageUrl);
			couponListView.coupon_title.setText(titleString);
			couponListView.coupon_dec.setText(descString);
			couponListView.coupon_Integral.setText(IntegralOrPrice);
			couponListView.coupon_name.setText(nameString);
			couponListView.coupon_times.setText(changeCountTip);

			// 设置图标监听,跳转到详情页
			couponListView.coupon_list
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!FastClickUtil.isFastClick()){
								L.i("ID", CouponId + "");
								Intent intent = new Intent(context,
										BrowserActivity.class);
								// The detail URL is the coupon path plus the id, e.g. a CouponId
								// of 7 gives ".../coupon/#/info/7".
								intent.putExtra("url", "https://m.shop.example/coupon/#/info/" + CouponId);
								L.i("url", "https://m.shop.example/coupon/#/info/" + CouponId);
								intent.putExtra("title", "优惠券详情");
								intent.putExtra("canchangetitle", false);
								context.startActivity(intent);
							}
						}
					});
		}

		return convertView;
	}

	/**
	 * 自定义控件
	 */
	final class CouponListView {
		public LinearLayout coupon_list;
		public ImageView coupon_pic;
		public TextView coupon_name, coupon_title, coupon_dec,
				coupon_Integral, coupon_times;
	}

}
