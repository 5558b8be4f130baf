/*
 * Shows a fixed four-section list in which each map holds a section header (title, "more" text,
 * background) and three entries, each with an icon, a name and a price or credit cost. getView
 * inflates or reuses a row through the ListItemView holder and binds the section's values. It
 * wires the header to open a section-specific screen and each entry to open BrowserActivity on an
 * activity, coupon or goods detail page chosen by its selfType. The fields listItemView, intent,
 * id and url are shared by all rows and read at click or message time, not captured per row. The
 * handler reloads icons by position through addPic.
 */
package com.bradetec.kingmo.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.activity.old.BrowserActivity;
import com.bradetec.kingmo.activity.old.ui.TaoJP;
import com.bradetec.kingmo.fragment.TabCouponFragment;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.kingmo.helper.NormalActivityOpener;
import com.bradetec.weibo.helper.common.BitmapShowHelper;
import com.bradetec.weibo.helper.L;
import com.bradetec.library.utils.FastClickUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListViewAdapter extends BaseAdapter {
	private Context context;
	private int id;
	private String url;
	private List<Map<String, Object>> listItems;
	// 视图布局
	private LayoutInflater listContainer;
	private ListItemView listItemView;
	private Intent intent;

	private final int HANDLE_MESSAGE_WHAT_JSONCONVERT = 5;
	/**
	 * Built with the looper of the thread that creates the adapter, so addPic runs there; msg.arg1
	 * carries the row position and the what code is not checked.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int position = Integer.valueOf(msg.arg1);
			addPic(position);
		}
	};

	public ListViewAdapter(Context context, List<Map<String, Object>> listItems) {
		this.context = context;
		this.listItems = listItems;
		this.listContainer = LayoutInflater.from(context);
	}

	// 获取数据的条数
	@Override
	public int getCount() {
		// The list always reports four rows regardless of listItems, so listItems must hold at
		// least four maps or getView throws IndexOutOfBoundsException.
		return 4;
	}

	// 获取数据的内容
	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	// 获取数据的position
	@Override
	public long getItemId(int position) {
		return position;
	}

	// 删除数据
	public void removeItem(int position) {
		// Removing shifts later maps down one index; the count stays four, so at least four maps
		// must remain.
		listItems.remove(position);
		this.notifyDataSetChanged();// 通知listView更新数据
	}

	// 更新数据
	public void changeItem(int position, HashMap<String, Object> map) {
		// Removing and then adding at the same index replaces the map in place, e.g. position 1
		// gets the new map and the others keep their positions.
		listItems.remove(position);
		listItems.add(position, map);
		this.notifyDataSetChanged();// 通知listView更新数据
	}

	// 获取每一项的view
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 没有Cache的话
		listItemView = null;
		// Any recycled view is reused as is, with no check of its tag, so every recycled view must
		// carry a ListItemView tag.
		if (convertView == null) {
			listItemView = new ListItemView();
			convertView = listContainer.inflate(R.layout.listview, null);
			// 顶部栏目
			listItemView.ll_top_item = (LinearLayout) convertView
					.findViewById(R.id.ll_top_item);
			// 第一个item
			listItemView.ll_one_item = (LinearLayout) convertView
					.findViewById(R.id.ll_one_item);
			// 第二个item
			listItemView.rl_two_item = (RelativeLayout) convertView
					.findViewById(R.id.rl_two_item);
			// 第三个item
			listItemView.rl_three_item = (RelativeLayout) convertView
					.findViewById(R.id.rl_three_item);
			// 顶部标题
			listItemView.title1 = (TextView) convertView
					.findViewById(R.id.title1);
			// 查看更多
			listItemView.more = (TextView) convertView.findViewById(R.id.more);
			// 三个图片，名称，以及活动/优惠卷/商品
			listItemView.iv_one_image = (ImageView) convertView
					.findViewById(R.id.iv_one_image);
			listItemView.iv_two_image = (ImageView) convertView
					.findViewById(R.id.iv_two_image);
			listItemView.iv_three_image = (ImageView) convertView
					.findViewById(R.id.iv_three_image);
			listItemView.tv_one_text_one = (TextView) convertView
					.findViewById(R.id.tv_one_text_one);
			listItemView.tv_one_text_two = (TextView) convertView
					.findViewById(R.id.tv_one_text_two);
			listItemView.tv_two_text_one = (TextView) convertView
					.findViewById(R.id.tv_two_text_one);
			listItemView.tv_two_text_two = (TextView) convertView
					.findViewById(R.id.tv_two_text_two);
			listItemView.tv_three_text_one = (TextView) convertView
					.findViewById(R.id.tv_three_text_one);
			listItemView.tv_three_text_two = (TextView) convertView
					.findViewById(R.id.tv_three_text_two);
			convertView.setTag(listItemView);
				
		
		} else {
			listItemView = (ListItemView) convertView.getTag();
			
			}

		// Logo图标
		BitmapShowHelper.show(context, listItemView.iv_one_image, listItems.get(position).get("icon1") + "");

		BitmapShowHelper.show(context, listItemView.iv_two_image, listItems.get(position).get("icon2") + "");

		BitmapShowHelper.show(context, listItemView.iv_three_image, listItems.get(position).get("icon3") + "");

		// 图标标题
		listItemView.title1.setText(listItems.get(position).get("title")
				+ "");
		// 更多
		listItemView.more
				.setText(listItems.get(position).get("more") + "");
		// 第一个item标题
				listItemView.tv_one_text_one.setText(listItems.get(position).get("name1")
						+ "");
			// The color value is a resource id and must be stored as an Integer; unboxing a null
			// throws.
			listItemView.ll_top_item.setBackgroundResource((Integer) listItems.get(position).get("color"));
		

		// 第一个item价格
		if (listItems.get(position).get("discountPrice1") != null) {
			listItemView.tv_one_text_two.setText(listItems.get(position)
					.get("discountPrice1").toString()
					+ "元");
		} else if (listItems.get(position).get("useCredit1") != null) {
			if ((Integer) listItems.get(position).get("useCredit1") == 0) {
				listItemView.tv_one_text_two.setText("免费");
			} else {
				listItemView.tv_one_text_two.setText(listItems.get(position)
						.get("useCredit1").toString()
						+ "积分");
			} 
		} else {
			listItemView.tv_one_text_two.setText("");
		}

		// 第二个item标题
		listItemView.tv_two_text_one.setText(listItems.get(position).get("name2")
				+ "");
		// 第二个item价格
		if (listItems.get(position).get("discountPrice2") != null) {
			listItemView.tv_two_text_two.setText(listItems.get(position)
					.get("discountPrice2").toString()
					+ "元");
		} else if (listItems.get(position).get("useCredit2") != null) {
			if ((Integer) listItems.get(position).get("useCredit2") == 0) {
				listItemView.tv_two_text_two.setText("免费");
			} else {
				listItemView.tv_two_text_two.setText(listItems.get(position)
						.get("useCredit2").toString()
						+ "积分");
			}
		} else {
			listItemView.tv_two_text_two.setText("");
		}

		// 第三个item标题
		listItemView.tv_three_text_one.setText(listItems.get(position).get("name3")
				+ "");
		// 第三个item价格
		
			if (listItems.get(position).get("discountPrice3") != null) {
				listItemView.tv_three_text_two.setText(listItems.get(position)
						.get("discountPrice3").toString()
						+ "元");
			} else if (listItems.get(position).get("useCredit3") != null) {
				if ((Integer) listItems.get(position).get("useCredit3") == 0) {
					listItemView.tv_three_text_two.setText("免费");
				} else {
					listItemView.tv_three_text_two.setText(listItems.get(position)
							.get("useCredit3").toString()
							+ "积分");
				}
			} else {
				listItemView.tv_three_text_two.setText("");
			}


		// 查看更多所实现的功能
		listItemView.ll_top_item.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!FastClickUtil.isFastClick()){
					// Header taps are routed by the section title: 本周推荐 and 热门活动 do nothing, 精品淘
					// opens the TaoJP screen, 优惠券 opens a host showing TabCouponFragment, and any
					// other title is ignored.
					String title = listItems.get(position).get("title").toString();
					if(title.equals("本周推荐") || title.equals("热门活动")) {

					} else if(title.equals("精品淘")) {
						NormalActivityOpener.startNormalActivity(context, TaoJP.class);
					} else if(title.equals("优惠券")) {
						ActivityStartHelper.goActivityWhickNestSomefragment(context, TabCouponFragment.class, null);
					}
				}
			}

		});
		

		// A new Intent is stored in the shared field on each getView; listeners read the field
		// when clicked, so every entry in every row fills and starts the Intent created by the
		// latest getView, adding extras to it on each click.
		intent = new Intent(context, BrowserActivity.class);

		// item监听
		listItemView.ll_one_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!FastClickUtil.isFastClick()){
					// The id is turned into text and then parsed, so id1 may be an Integer or a
					// numeric String, e.g. 105 or "105" both give 105; other text throws
					// NumberFormatException.
					id = Integer.parseInt(listItems.get(position).get("id1")
							+ "");
					L.i("id",id+":::1111111111111");
					// selfType picks the detail page, with 1 for activity, 2 for coupon and 3 for
					// goods; e.g. a selfType1 of 2 with id 105 opens ".../coupon/#/info/105"
					// titled 优惠券详情. Any other value leaves url and the title extra as an earlier
					// click set them.
					if ((Integer) listItems.get(position).get("selfType1")==1) {
						url = "https://m.shop.example/active/#/info/" + id;
						intent.putExtra("title", "活动详情");
						L.i("title", "活动详情");
					} else if ((Integer) listItems.get(position).get("selfType1")==2) {
						url = "https://m.shop.example/coupon/#/info/" + id;
						intent.putExtra("title", "优惠券详情");
						L.i("title", "优惠券详情");
					} else if ((Integer) listItems.get(position).get("selfType1")==3) {
						url = "https://m.shop.example/goods/#/info/" + id;
						intent.putExtra("title", "商品详情");
						L.i("title", "商品详情");
					}
					intent.putExtra("url", url);
					L.i("url",url+":::0000000000000000000");
					intent.putExtra("canchangetitle", false);
				context.startActivity(intent);
			}
			}

		});
		listItemView.rl_two_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!FastClickUtil.isFastClick()){
					// Same routing as the first entry, using id2 and selfType2.
					id = Integer.parseInt(listItems.get(position).get("id2")
							+ "");
					L.i("id",id+":::1111111111111");
					if ((Integer) listItems.get(position).get("selfType2")==1) {
						url = "https://m.shop.example/active/#/info/" + id;
						intent.putExtra("title", "活动详情");
						L.i("title", "活动详情");
					} else if ((Integer) listItems.get(position).get("selfType2")==2) {
						url = "https://m.shop.example/coupon/#/info/" + id;
						intent.putExtra("title", "优惠券详情");
						L.i("title", "优惠券详情");
					} else if ((Integer) listItems.get(position).get("selfType2")==3) {
						url = "https://m.shop.example/goods/#/info/" + id;
						intent.putExtra("title", "商品详情");
						L.i("title", "商品详情");
					}
					intent.putExtra("url", url);
					L.i("url",url+":::0000000000000000000");
					intent.putExtra("canchangetitle", false);
				context.startActivity(intent);
			}
			}

		});
		listItemView.rl_three_item
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!FastClickUtil.isFastClick()){
							// Same routing using id3 and selfType3; this entry logs only the title
							// and url.
							id = Integer.parseInt(listItems.get(position).get(
									"id3")
									+ "");
							if ((Integer) listItems.get(position).get("selfType3")==1) {
								url = "https://m.shop.example/active/#/info/" + id;
								intent.putExtra("title", "活动详情");
								L.i("title", "活动详情");
							} else if ((Integer) listItems.get(position).get("selfType3")==2) {
								url = "https://m.shop.example/coupon/#/info/" + id;
								intent.putExtra("title", "优惠券详情");
								L.i("title", "优惠券详情");
							} else if ((Integer) listItems.get(position).get("selfType3")==3) {
								url = "https://m.shop.example/goods/#/info/" + id;
								intent.putExtra("title", "商品详情");
								L.i("title", "商品详情");
							}
							intent.putExtra("url", url);
							L.i("url",url+":::0000000000000000000");
							intent.putExtra("canchangetitle", false);
						context.startActivity(intent);
					}
					}

				});
		
		return convertView;
	}
	
	/**
	 * Reloads the three icons of the map at position into the holder from the most recent getView,
	 * which may belong to a different row than position.
	 */
	public void addPic(int position) {
		BitmapShowHelper.show(context, listItemView.iv_one_image, listItems.get(position).get("icon1") + "");

		BitmapShowHelper.show(context, listItemView.iv_two_image, listItems.get(position).get("icon2") + "");

		BitmapShowHelper.show(context, listItemView.iv_three_image, listItems.get(position).get("icon3") + "");
	}

	// 自定义控件集合
	public class ListItemView {
		LinearLayout ll_top_item;// 顶部栏目
		LinearLayout ll_one_item;// 第一个item
		RelativeLayout rl_two_item;// 第二个item
		RelativeLayout rl_three_item;// 第三个item
		ImageView iv_one_image, iv_two_image, iv_three_image;// 三个图片
		TextView title1, more, tv_one_text_one, tv_one_text_two,
				tv_two_text_one, tv_two_text_two, tv_three_text_one,
				tv_three_text_two;
	}
}
