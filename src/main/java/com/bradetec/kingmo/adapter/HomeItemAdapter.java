/*
 * Builds the home screen's section list, which has at most two rows: a coupon section and an
 * activity section. getCount counts one row for each non-empty list, and getView chooses which
 * section to draw from that count and the position. Each row holds a title bar and a nested
 * ListView. fillCoupons and fillActivity set the title text and colour, plug a child adapter over
 * their list into the nested ListView, and wire the title bar to open the full coupon or activity
 * screen. Both fill methods do nothing when their list is null or empty.
 */
package com.bradetec.kingmo.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.APIHostInfo;
import com.bradetec.kingmo.bean.CouponBean;
import com.bradetec.kingmo.bean.ListItemActivity;
import com.bradetec.kingmo.fragment.HuoDongFragment;
import com.bradetec.kingmo.fragment.TabCouponFragment;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.kingmo.manager.FragmentManager;
import com.bradetec.library.utils.FastClickUtil;

import java.util.List;

public class HomeItemAdapter extends BaseAdapter
{

	Context context = null;

	LayoutInflater mLayoutInflater = null;

	List<ListItemActivity> activities;
	List<CouponBean.Coupon> coupons;

	APIHostInfo apiHostInfo;

	/**
	 * 构造方法<br/>
	 * 初始化数据
	 * 
	 * @param context
	 * @param activities
	 */
	public HomeItemAdapter(Context context, List<ListItemActivity> activities, List<CouponBean.Coupon> coupons, APIHostInfo apiHostInfo)
	{
		this.context = context;
		mLayoutInflater = LayoutInflater.from(context);
		this.activities = activities;
		this.coupons = coupons;
		this.apiHostInfo = apiHostInfo;
	}

	@Override
	public int getCount()
	{

		// The result ranges from 0 to 2; for example, 3 coupons and no activities give 1.
		int count = 0;

		if (coupons != null && coupons.size() > 0)
		{
			count += 1;
		}

		if (activities != null && activities.size() > 0)
		{
			count += 1;
		}

		return count;

	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{

		ViewHolder vholder = null;

		if (convertView == null)
		{

			convertView = mLayoutInflater.inflate(R.layout.fragment_home_info_shopitem, null);

			vholder = new ViewHolder();
			vholder.text = (TextView) convertView.findViewById(R.id.tv_shop_name);
			vholder.ll_shop_item_title = (LinearLayout) convertView.findViewById(R.id.ll_shop_item_title);
			vholder.lv_home_shop = (ListView) convertView.findViewById(R.id.gv_home_shop);

			convertView.setTag(vholder);
		}
		else
		{
			vholder = (ViewHolder) convertView.getTag();
		}

		// 填充优惠卷
		if (getCount() == 2)
		{
			if (position == 0)
			{
				fillCoupons(vholder);
			}
			else if (position == 1)
			{
				fillActivity(vholder);
			}

		}

		// With only one section, calling both fill methods is enough, because the one whose list
		// is empty returns without touching the row.
		if (getCount() == 1)
		{
			fillCoupons(vholder);
			fillActivity(vholder);
		}

		return convertView;
	}

	private void fillCoupons(ViewHolder vholder)
	{

		if (coupons != null && coupons.size() > 0)
		{
			String hotShopStr = context.getString(R.string.fragment_home_item_coupon_title);

			SpannableString styledText = new SpannableString(hotShopStr);
			vholder.text.setText(styledText);

			vholder.text.setText(hotShopStr);
			vholder.text.setTextColor(context.getResources().getColor(R.color.titleYellow));

			// A new child adapter is created on every bind, so the nested list reflects the
			// coupons list as it is at that moment.
			vholder.lv_home_shop.setAdapter(new HomeItemGridCouponAdapter(context, coupons, apiHostInfo));
			vholder.ll_shop_item_title.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// isFastClick makes a rapid repeat tap return early, so the coupon tab is not
					// requested twice.
					if (FastClickUtil.isFastClick())
					{
						return;
					}
					// This FragmentManager is the app's own singleton, not the Android class; it
					// is asked for the coupon tab by class name.
					FragmentManager.getInstance().showFragment(TabCouponFragment.class.getName());
				}
			});
		}
	}

	private void fillActivity(ViewHolder vholder)
	{

		if (activities != null && activities.size() > 0)
		{
			String hotShopStr = context.getString(R.string.fragment_home_item_active_title);

			SpannableString styledText = new SpannableString(hotShopStr);
			vholder.text.setText(styledText);

			vholder.text.setText(hotShopStr);
			vholder.text.setTextColor(context.getResources().getColor(R.color.titleGreen));

			vholder.lv_home_shop.setAdapter(new HomeItemGridActivityNewAdapter(context, activities, apiHostInfo));
			vholder.ll_shop_item_title.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (FastClickUtil.isFastClick())
					{
						return;
					}
					// Opens a host page that nests HuoDongFragment and passes no extra arguments.
					ActivityStartHelper.goActivityWhickNestSomefragment(context, HuoDongFragment.class, null);
				}
			});
		}
	}

	/**
	 * Caches the title text, the clickable title bar and the nested list, so a recycled row skips
	 * findViewById.
	 */
	static class ViewHolder
	{
		TextView text;
		LinearLayout ll_shop_item_title;
		ListView lv_home_shop;
	}
}
