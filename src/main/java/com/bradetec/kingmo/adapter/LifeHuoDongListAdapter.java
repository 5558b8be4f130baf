/*
 * Binds activities to fixed-height rows showing an icon, title and brief, hiding each part whose
 * value is missing. The constructor computes the row height once from the screen width, and
 * getView applies it to each newly inflated row. Tapping a row outside the fast-click window opens
 * all non-null activity ids from the current list in a view-pager browser on the tapped one. When
 * there are no ids, it opens the single activity page instead.
 */
package com.bradetec.kingmo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import com.bradetec.library.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动列表Adapter
 */
public class LifeHuoDongListAdapter extends BaseAdapter {
	private final String TAG = LifeHuoDongListAdapter.class.getSimpleName();
	private Context context;

	private List<ListItemActivity> listItems;
	private LayoutInflater listContainer;
	private APIHostInfo apiHostInfo;
	/**
	 * One LayoutParams instance shared by every inflated row; it fixes row height relative to
	 * screen width.
	 */
	private AbsListView.LayoutParams layoutParams;
	
	final class ViewHolder {
		public TextView tv_activity_title;
		public TextView tv_activity_desc;
		public ImageView iv_activity_icon;
	}

	public LifeHuoDongListAdapter(Context context, List<ListItemActivity> listItems, APIHostInfo apiHostInfo) {
		this.context = context;
		this.listItems = listItems;
		this.listContainer = LayoutInflater.from(context);
		this.apiHostInfo = apiHostInfo;

		// The cast applies to the width before the integer multiply and divide, so a 1080 px
		// screen gives 1080 * 11 / 18 = 660 px rows, with any remainder truncated.
		int llHegiht = (int) new ScreenUtils(context).getScreenWidth() * 11 / 18;
		layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, llHegiht);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Any exception in binding is caught, and the possibly partly bound convertView is
		// returned.
		try {
			ViewHolder viewHolder = null;

			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = listContainer.inflate(R.layout.fragment_life_huodong_item, null);
				viewHolder.tv_activity_title = (TextView) convertView.findViewById(R.id.tv_activity_title);
				viewHolder.tv_activity_desc = (TextView) convertView.findViewById(R.id.tv_activity_desc);
				viewHolder.iv_activity_icon = (ImageView) convertView.findViewById(R.id.iv_activity_icon);
				// Set only on inflate, because recycled rows keep the layout params they were
				// given.
				convertView.setLayoutParams(layoutParams);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			ListItemActivity info = listItems.get(position);
			// A null entry leaves a recycled row with its previous contents and click listener.
			if (info != null) {
				// Separate try blocks keep a failure in one field from skipping the rest.
				try {
					if (info.getIcon() != null) {
						// The full URL is built from the schema, host and context path in
						// apiHostInfo, with 720 passed through to formatURL.
						String icon = JSONTools.formatURL(info.getIcon(), apiHostInfo.getSchema(), apiHostInfo.getHost(), apiHostInfo.getContextPath(), 720);
						BitmapShowHelper.show(context, viewHolder.iv_activity_icon, icon);
						viewHolder.iv_activity_icon.setVisibility(View.VISIBLE);
					} else {
						viewHolder.iv_activity_icon.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					if (info.getName() != null) {
						viewHolder.tv_activity_title.setText(info.getName());
						viewHolder.tv_activity_title.setVisibility(View.VISIBLE);
					} else {
						viewHolder.tv_activity_title.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					if (info.getBrief() != null) {
						viewHolder.tv_activity_desc.setText(info.getBrief());
						viewHolder.tv_activity_desc.setVisibility(View.VISIBLE);
					} else {
						viewHolder.tv_activity_desc.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				final int activityId = info.getId();
				// The listener covers the whole row and is replaced on each bind, so a recycled
				// row opens the activity it now shows.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//防止多次被快速点击
						if (!FastClickUtil.isFastClick()) {
							// Ids are collected at click time from the current list, which skips
							// null entries, so the pager starts at this activity's index in ids.
							List<Integer> ids = getIds();

							if (ids == null || ids.size() <= 0) { // 如果传进来的没有id，代表没传activityid，这个时候打开本页
								TemplatePagesHelper activityHelper = new TemplatePagesHelper(context);
								activityHelper.goActivityActivityInfo(context, activityId, v);
							} else { // 如果传进来的有id，代表传进来的是活动id list，这个时候在ViewPage打开当前的活动页面
								BrowserViewPagerParamterInfo browserViewPagerParamterInfo = new BrowserViewPagerParamterInfo();
								browserViewPagerParamterInfo.setType(4);
								browserViewPagerParamterInfo.setIds(ids);
								// indexOf boxes activityId and returns the first matching index,
								// or -1 if the id is gone from the list. For example, ids [3, 5,
								// 8] and id 8 give position 2.
								browserViewPagerParamterInfo.setPosition(ids.indexOf(activityId));

								ActivityStartHelper.goActivityWhickNestViewPagerBrowserfragment(context, context.getString(R.string.fragment_activity_detail_title), true, false, v, browserViewPagerParamterInfo);
							}
						}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	/**
	 * Returns a new list on every call, never null. It holds the ids of non-null entries in list
	 * order and is empty when listItems is null or has only null entries.
	 */
	private List<Integer> getIds() {
		List<Integer> ids = new ArrayList<Integer>();

		try {
			if (listItems != null) {
				for (ListItemActivity info : listItems) {
					if (info != null) {
						ids.add(info.getId());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ids;
	}
}
