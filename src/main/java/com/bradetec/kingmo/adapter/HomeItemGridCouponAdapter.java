/*
 * Shows up to six coupons in a grid of three columns and two rows, padding short lists with blank
 * cells so each row is full. getCount rounds the size up to a multiple of three and caps it at
 * six. getView sizes the icon from the screen width, blanks the padding positions and binds the
 * real coupons. Tapping a coupon opens a browser page whose address ends with that coupon's id.
 */
package com.bradetec.kingmo.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.APIHostInfo;
import com.bradetec.kingmo.bean.CouponBean;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.weibo.helper.common.BitmapShowHelper;
import com.bradetec.kingmo.helper.common.JSONTools;
import com.bradetec.library.utils.ScreenUtils;

import java.util.List;

public class HomeItemGridCouponAdapter extends BaseAdapter
{

	Context context = null;

	LayoutInflater mLayoutInflater = null;

	List<CouponBean.Coupon> list;

	APIHostInfo apiHostInfo;

	// 3 columns * 2 rows
	final int COLUMN_COUNT = 3;

	final int ROW_COUNT = 2;

	/**
	 * 构造方法<br/>
	 * 初始化数据
	 * 
	 * @param context
	 * @param list
	 */
	public HomeItemGridCouponAdapter(Context context, List<CouponBean.Coupon> list, APIHostInfo apiHostInfo)
	{
		this.context = context;
		mLayoutInflater = LayoutInflater.from(context);
		this.list = list;
		this.apiHostInfo = apiHostInfo;
	}

	@Override
	public int getCount()
	{
		// Sizes 0 to 3 give a count of 3, sizes 4 and 5 give 6, and from 6 on the count stays 6,
		// so a list of 8 shows only its first six coupons.
		if (list.size() < COLUMN_COUNT * ROW_COUNT)
		{
			for (int i = 0; i < ROW_COUNT; i++)
			{
				if (list.size() <= (i + 1) * COLUMN_COUNT)
				{
					return (i + 1) * COLUMN_COUNT;
				}
			}
			return list.size();
		}
		return COLUMN_COUNT * ROW_COUNT;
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
	public View getView(int position, View convertView, ViewGroup parent)
	{

		ViewHolder vholder = null;

		if (convertView == null)
		{

			convertView = mLayoutInflater.inflate(R.layout.fragment_home_info_item_griditem, null);

			vholder = new ViewHolder();
			vholder.icon = (ImageView) convertView.findViewById(R.id.iv_home_shop_inner_icon);
			vholder.text = (TextView) convertView.findViewById(R.id.tv_home_shop_inner_text);

			convertView.setTag(vholder);
		}
		else
		{
			vholder = (ViewHolder) convertView.getTag();
		}

		// Recomputed on every bind: the width is the screen width divided by 3 and the height is
		// two thirds of that, so a screen 720 pixels wide gives 240 by 160.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (new ScreenUtils(context).getScreenWidth() / (float) COLUMN_COUNT),
				(int) (new ScreenUtils(context).getScreenWidth() / (float) COLUMN_COUNT / COLUMN_COUNT * (float) ROW_COUNT));
		vholder.icon.setLayoutParams(params);

		// Padding positions get a transparent image so no stale icon shows. Text and listener are
		// cleared as well.
		if (position >= list.size())
		{
			vholder.icon.setImageDrawable(new ColorDrawable(context.getResources().getColor(R.color.transparent)));
			vholder.text.setText("");
			convertView.setOnClickListener(null);
		}
		else
		{
			final CouponBean.Coupon shopBean = list.get(position);

			if (shopBean != null)
			{

				String icon = shopBean.getIcon();

				icon = JSONTools.formatURL(icon, apiHostInfo.getSchema(), apiHostInfo.getHost(), apiHostInfo.getContextPath());

				BitmapShowHelper.show(context, vholder.icon, icon);

				if (shopBean.getName() != null)
				{
					vholder.text.setText(shopBean.getName());
				}

				// 跳转
				convertView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// 优惠券详情界面
						String url = "https://m.shop.example/coupon/#/info/" + shopBean.getCouponId();

						// The title comes from the coupon detail string resource, and both true
						// flags are passed to the helper unchanged.
						ActivityStartHelper.goActivityWhickNestBrowserfragment(context, context.getString(R.string.fragment_coupon_detail_title), url, true, true);

					}
				});
			}

		}

		return convertView;
	}

	static class ViewHolder
	{
		ImageView icon;
		TextView text;
	}
}
