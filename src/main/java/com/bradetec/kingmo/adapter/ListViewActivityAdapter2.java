/*
 * Binds a list of activity maps to rows of the listview_activity layout, one map per row. getView
 * inflates a row or reuses a recycled one through the ActivityListView holder kept in the view's
 * tag. It then fills the picture, title, date and shop text, adds an apply badge when the map
 * allows sign-ups, and sets a row click that opens BrowserActivity on the activity's detail page.
 * Errors while binding are printed and swallowed, so a row can come back partly filled.
 */
package com.bradetec.kingmo.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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
import com.bradetec.library.utils.UnitUtil;

import java.util.List;
import java.util.Map;

/**
 * 活动信息列表适配器
 * 
 */
public class ListViewActivityAdapter2 extends BaseAdapter {
	/**
	 * Log tag for the detail URL printed when a row is clicked.
	 */
	private final String TAG = "ListViewActivityAdapter";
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
	/**
	 * Holder of the row being bound; getView resets and sets it on every call, so it only
	 * describes the current row.
	 */
	private ActivityListView activityListView;

	public ListViewActivityAdapter2(Context context, List<Map<String, Object>> listItems) {
		this.context = context;
		this.listItems = listItems;
		listContainer = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return listItems.size();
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
		try {
			activityListView = null;
			// 如果缓存convertview为空，则需要创建View
			if(convertView == null || convertView != null
					&& convertView.getTag().equals("top")) {
				// Reached when there is no recycled view or the recycled view's tag is the string
				// "top"; any other recycled view is reused and must carry an ActivityListView tag.
				activityListView = new ActivityListView();
				// 根据自定义的Item布局加载布局
				convertView = listContainer.inflate(R.layout.listview_activity, null);
				// 获取控件对象
				activityListView.activity_title_area = (LinearLayout) convertView.findViewById(R.id.activity_title_area);
				activityListView.activity_list = (LinearLayout) convertView.findViewById(R.id.activity_list);
				activityListView.pic_activity = (ImageView) convertView.findViewById(R.id.pic_activity);
				activityListView.activity_title = (TextView) convertView
						.findViewById(R.id.activity_title);
				activityListView.activity_time = (TextView) convertView
						.findViewById(R.id.activity_time);
				activityListView.activity_shop = (TextView) convertView
						.findViewById(R.id.activity_shop);
				// 将设置好的布局保存到缓存中，并将其设置在Tag里，以便后面方便取出Tag
				convertView.setTag(activityListView);
			} else {
				activityListView = (ActivityListView) convertView.getTag();
			}

			// 设置控件的数据
			Map<String, Object> info = listItems.get(position);
			BitmapShowHelper.show(context, activityListView.pic_activity, info.get("ActivityImg").toString());
			activityListView.activity_title.setText((String) info.get("ActivityName"));
			activityListView.activity_time.setText((String) info.get("Date"));
			// ActivityId must be stored as an Integer; the cast unboxes it, and a null or other
			// type throws, which the outer catch prints, so this row gets no new click listener.
			final int ActId=(int) info.get("ActivityId");
			final String ActUrl= (String) info.get("ActivityUrl");
			//添加行内商家的信息
			try{
				String shopName= (String) info.get("ShopName");
				String shopLocation=(String) info.get("ShopLocation");
				// Shop name and location are joined with no separator, e.g. "Mall" and "2F" show
				// as "Mall2F"; a null part prints as "null".
				activityListView.activity_shop.setText(shopName+shopLocation);
			}catch (Exception e){
				e.printStackTrace();
			}
			//添加是否可以报名显示
			try{
				// Cleared first so a recycled row does not keep the badge of the activity it
				// showed before; the badge is added back only when AbleToApply is true.
				activityListView.activity_title_area.removeAllViews();
				// A missing AbleToApply unboxes to a NullPointerException in the if, which the
				// surrounding catch absorbs, so the row shows no badge.
				Boolean ableToapply= (Boolean) info.get("AbleToApply");
				if (ableToapply){
					TextView tagView=new TextView(context);
					tagView.setText("报");
					LinearLayout.LayoutParams linearParams =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					tagView.setLayoutParams(linearParams);
					tagView.setBackgroundColor(0xFF5EB22D);
					// Padding is given in dp and converted with UnitUtil so the badge scales with
					// screen density; the text size of 12 set below is in sp by default.
					int paddingLeftRight = UnitUtil.dip2px(context, 4);
					int paddingTopBottom = UnitUtil.dip2px(context, 0);
					tagView.setPadding(paddingLeftRight, paddingTopBottom, paddingLeftRight, paddingTopBottom);
					tagView.setTextColor(Color.WHITE);
					tagView.setTextSize(12);
					activityListView.activity_title_area.removeAllViews();
					activityListView.activity_title_area.addView(tagView);
				}
			}catch (Exception e){
				e.printStackTrace();
			}

			final Bundle bundle = new Bundle();
			bundle.putString("ActUrl", ActUrl);
			bundle.putInt("ActId", ActId);


			// 设置图标监听,跳转到详情页
			activityListView.activity_list.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Taps that FastClickUtil judges as a rapid repeat are ignored.
					if (!FastClickUtil.isFastClick()){
						Intent intent = new Intent(context, BrowserActivity.class);
						// The detail URL is the fixed activity path plus the id captured from this
						// row, e.g. ActId 42 gives ".../active/#/info/42".
						String url = "https://m.shop.example/active/#/info/" + ActId;
						intent.putExtra("url", url);
						L.i(TAG, url);
						intent.putExtra("title", "活动详情");
						intent.putExtra("canchangetitle", false);
						context.startActivity(intent);
					}
				}
			});

		} catch (Exception e) {
			// Any failure in binding is only printed; the view is still returned, so the list
			// keeps a row even when its data is incomplete.
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * 自定义控件
	 */
	final class ActivityListView {
		/**activity_list:点击一行跳转
		 *activity_title_area：显示"报"字样
		 *
		 * */
		public LinearLayout activity_title_area,activity_list;
		/**pic_activity:左侧图片
		 *
		 * */
		public ImageView pic_activity;
		/**activity_title:活动标题
		 *activity_time：活动时间
		 * activity_shop:活动所属商家
		 * */
		public TextView activity_title, activity_time,activity_shop;

	}
}
