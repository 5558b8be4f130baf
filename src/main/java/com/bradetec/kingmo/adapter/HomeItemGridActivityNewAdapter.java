/*
 * Lists activity entries one per row, each showing an icon and a name, with no padding or cap on
 * the count. getView reuses a row through its ViewHolder tag, builds the icon address from the API
 * host, and sets a click listener. A tap that comes too soon after the previous one is dropped.
 * Otherwise getIds gathers all activity ids and a swipeable detail browser opens at the tapped id,
 * falling back to the single detail page when there are no ids. HomeItemAdapter hosts this adapter
 * inside its activity section.
 */
package com.bradetec.kingmo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.APIHostInfo;
import com.bradetec.kingmo.bean.BrowserViewPagerParamterInfo;
import com.bradetec.kingmo.bean.ListItemActivity;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.kingmo.helper.TemplatePagesHelper;
import com.bradetec.weibo.helper.common.BitmapShowHelper;
import com.bradetec.kingmo.helper.common.JSONTools;
import com.bradetec.library.utils.FastClickUtil;

import java.util.ArrayList;
import java.util.List;

public class HomeItemGridActivityNewAdapter extends BaseAdapter
{

	Context context = null;

	LayoutInflater mLayoutInflater = null;

	List<ListItemActivity> list;

	APIHostInfo apiHostInfo;

	/**
	 * 构造方法<br/>
	 * 初始化数据
	 * 
	 * @param context
	 * @param list
	 */
	public HomeItemGridActivityNewAdapter(Context context, List<ListItemActivity> list, APIHostInfo apiHostInfo)
	{
		this.context = context;
		mLayoutInflater = LayoutInflater.from(context);
		this.list = list;
		this.apiHostInfo = apiHostInfo;
	}

	@Override
	public int getCount()
	{
		// The count equals the list size, so the list must not be null; an empty list shows no
		// rows.
		return list.size();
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

			convertView = mLayoutInflater.inflate(R.layout.fragment_home_activity_item, null);

			vholder = new ViewHolder();
			vholder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			vholder.text = (TextView) convertView.findViewById(R.id.tv_name);

			convertView.setTag(vholder);
		}
		else
		{
			vholder = (ViewHolder) convertView.getTag();
		}

		// position always stays below list.size(), because getCount returns that size.
		final ListItemActivity shopBean = list.get(position);

		if (shopBean != null)
		{

			String icon = shopBean.getIcon();

			// The extra argument 720 is passed to formatURL as is, unlike the four-argument call
			// used in the grid adapters.
			icon = JSONTools.formatURL(icon, apiHostInfo.getSchema(), apiHostInfo.getHost(), apiHostInfo.getContextPath(), 720);

			BitmapShowHelper.show(context, vholder.icon, icon);

			if (shopBean.getName() != null)
			{
				vholder.text.setText(shopBean.getName());
			}

			final int activityId = shopBean.getId();

			// 跳转
			convertView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Returning early here drops a double tap before any id list is built.
					if (FastClickUtil.isFastClick())
					{
						return;
					}

					List<Integer> ids = getIds();
					// 声明当前所点击的view 以及参数

					if (ids != null && ids.size() > 0)
					{
						BrowserViewPagerParamterInfo browserViewPagerParamterInfo = new BrowserViewPagerParamterInfo();
						browserViewPagerParamterInfo.setType(4);
						browserViewPagerParamterInfo.setIds(ids);
						// indexOf finds the first entry with this id among the non-null entries,
						// so with duplicate ids the browser opens at the first of them.
						browserViewPagerParamterInfo.setPosition(ids.indexOf(activityId));

						ActivityStartHelper.goActivityWhickNestViewPagerBrowserfragment(context,
								context.getString(R.string.fragment_activity_detail_title), true, false, v,
								browserViewPagerParamterInfo);
					}
					else
					{

						// 活动详情界面
						TemplatePagesHelper templatePagesHelper = new TemplatePagesHelper(context);
						templatePagesHelper.goActivityActivityInfo(context, activityId, v);
					}

				}
			});
		}

		return convertView;
	}

	/**
	 * Collects the ids of non-null entries in list order and gives an empty list when the list is
	 * null; any exception is printed and the partial list is returned.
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
