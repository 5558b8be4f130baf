/*
 * Fills a fixed grid of three columns and two rows with activity cells, each showing an icon and a
 * name. Short lists are padded with blank cells so every row stays full. getCount rounds the list
 * size up to 3 or 6 and caps it at 6. getView sizes each icon from the screen width, blanks
 * positions past the end of the list, and binds the real entries. Tapping a real cell gathers
 * every activity id through getIds and opens a swipeable detail browser at the tapped id, or a
 * single detail page when no ids are found.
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
import com.bradetec.kingmo.bean.BrowserViewPagerParamterInfo;
import com.bradetec.kingmo.bean.ListItemActivity;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.kingmo.helper.TemplatePagesHelper;
import com.bradetec.weibo.helper.common.BitmapShowHelper;
import com.bradetec.kingmo.helper.common.JSONTools;
import com.bradetec.library.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeItemGridActivityAdapter extends BaseAdapter
{

	Context context = null;

	LayoutInflater mLayoutInflater = null;

	/**
	 * getCount and getView call list.size() without a null check, so this list must not be null.
	 */
	List<ListItemActivity> list;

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
	public HomeItemGridActivityAdapter(Context context, List<ListItemActivity> list, APIHostInfo apiHostInfo)
	{
		this.context = context;
		mLayoutInflater = LayoutInflater.from(context);
		this.list = list;
		this.apiHostInfo = apiHostInfo;
	}

	@Override
	public int getCount()
	{
		// Worked cases: sizes 0 to 3 return 3, sizes 4 and 5 return 6, and sizes of 6 or more
		// return 6, so entries past the sixth are not shown.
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
	public View getView(final int position, View convertView, ViewGroup parent)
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

		// The width is a third of the screen width and the height is two thirds of that width; on
		// a screen 1080 pixels wide this gives 360 by 240.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (new ScreenUtils(context).getScreenWidth() / (float) COLUMN_COUNT),
				(int) (new ScreenUtils(context).getScreenWidth() / (float) COLUMN_COUNT / COLUMN_COUNT * (float) ROW_COUNT));
		vholder.icon.setLayoutParams(params);

		// Padding cells get a transparent image, so a recycled cell does not show an old icon.
		// Their text and click listener are cleared as well.
		if (position >= list.size())
		{
			vholder.icon.setImageDrawable(new ColorDrawable(context.getResources().getColor(R.color.transparent)));
			vholder.text.setText("");
			convertView.setOnClickListener(null);
		}
		else
		{
			final ListItemActivity shopBean = list.get(position);

			if (shopBean != null)
			{

				String icon = shopBean.getIcon();
				
				// This call has no try/catch around it, so an exception from formatURL propagates
				// out of getView.
				icon = JSONTools.formatURL(icon, apiHostInfo.getSchema(), apiHostInfo.getHost(), apiHostInfo.getContextPath());
				
				BitmapShowHelper.show(context, vholder.icon, icon);
				
				if (shopBean.getName() != null)
				{
					vholder.text.setText(shopBean.getName());
				}
				
				// Copied into a final local so the anonymous listener can read it.
				final int activityId = shopBean.getId();
				
				// 跳转
				convertView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// The id list is rebuilt from the current list on every tap, and null
						// entries are skipped.
						List<Integer> ids = getIds();

						if (ids != null && ids.size() > 0)
						{
							// 活动详情的左右滚动浏览
							BrowserViewPagerParamterInfo browserViewPagerParamterInfo = new BrowserViewPagerParamterInfo();
							// The browser receives type 4, the full id list, and the index of the
							// tapped id as its starting page.
							browserViewPagerParamterInfo.setType(4);
							browserViewPagerParamterInfo.setIds(ids);
							// indexOf boxes activityId and returns the first match, so with
							// duplicate ids the browser opens at the earliest one; the index
							// counts only non-null entries, so it can differ from position.
							browserViewPagerParamterInfo.setPosition(ids.indexOf(activityId));

							ActivityStartHelper.goActivityWhickNestViewPagerBrowserfragment(context,
									context.getString(R.string.fragment_activity_detail_title), true, false, v,
									browserViewPagerParamterInfo);
						}
						else
						{
							// 活动详情界面
							TemplatePagesHelper templatePagesHelper = new TemplatePagesHelper(context);
							// Reached only when the list yields no ids.
							templatePagesHelper.goActivityActivityInfo(context, activityId, v);
						}
					}
				});
			}

		}

		return convertView;
	}

	/**
	 * Collects the ids of non-null entries in list order; a null list gives an empty result, which
	 * sends taps to the single detail page.
	 */
	private List<Integer> getIds()
	{
		List<Integer> ids = new ArrayList<Integer>();

		try
		{

			if (list != null)
			{
				for (ListItemActivity model : list)
				{
					if (model != null)
					{
						ids.add(model.getId());
					}
				}
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return ids;
	}

	static class ViewHolder
	{
		ImageView icon;
		TextView text;
	}
}
