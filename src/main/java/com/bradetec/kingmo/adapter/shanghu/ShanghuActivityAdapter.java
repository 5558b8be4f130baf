/*
 * Lists the activities on a shop's detail page, each row with an icon, a name and a brief. Rows
 * reuse their views through a ViewHolder kept in the view's tag. A tap that FastClickUtil does not
 * reject as too quick opens a pager over the ids of all activities in the list, starting at the
 * tapped one, or opens the single activity page when no ids are collected.
 */
package com.bradetec.kingmo.adapter.shanghu;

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
import com.bradetec.kingmo.helper.common.ImageHelper;
import com.bradetec.kingmo.helper.common.JSONTools;
import com.bradetec.library.utils.FastClickUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动列表适配器(商户详情)
 * **/
public class ShanghuActivityAdapter  extends BaseAdapter{

	private List<ListItemActivity> list;
	private Context context;
	/**
	 * Supplies the schema, host and context path that turn each icon path into a full image
	 * address.
	 */
	private APIHostInfo apiHostInfo;
	private LayoutInflater layoutInflater;
	public ShanghuActivityAdapter(Context context,List<ListItemActivity> list , APIHostInfo apiHostInfo){
		this.context = context;
		this.layoutInflater = LayoutInflater.from(this.context);
		this.list = list;
		
		this.apiHostInfo = apiHostInfo;
	}
	@Override
	public int getCount() {
		return list.size();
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
		ViewHolder holder;
		// Views are inflated and looked up once per recycled row; later binds read them back from
		// the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = this.layoutInflater.inflate(R.layout.layout_shanghu_activity_list_item, null);
			
			holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_content = (TextView)convertView.findViewById(R.id.tv_content);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		ListItemActivity listItemActivity = list.get(position);
		if(listItemActivity != null) {
			
			// The icon path is formatted with the host parts and the number 180 before the image
			// is loaded.
			String img = JSONTools.formatURL(listItemActivity.getIcon(), 
					apiHostInfo.getSchema(), apiHostInfo.getHost(), apiHostInfo.getContextPath(), 180);
			ImageHelper.setImage(context, holder.iv_image, img);
			//活动名称
			holder.tv_name.setText(listItemActivity.getName());
			//活动简介
			holder.tv_content.setText(listItemActivity.getBrief());
			final int activityId = listItemActivity.getId();
			// The listener is set again on every bind, so a recycled row opens the activity it
			// shows now, not the one it first showed.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!FastClickUtil.isFastClick()) {
						List<Integer> ids = getIds();
						if (ids != null &&ids.size() > 0) {
							BrowserViewPagerParamterInfo browserViewPagerParamterInfo = new BrowserViewPagerParamterInfo();
							browserViewPagerParamterInfo.setType(4);
							browserViewPagerParamterInfo.setIds(ids);
							// The pager starts at the tapped activity's index among the collected
							// ids; with ids [3, 8, 12], a tap on 8 opens at position 1.
							browserViewPagerParamterInfo.setPosition(ids.indexOf(activityId));
							ActivityStartHelper.goActivityWhickNestViewPagerBrowserfragment(context, 
									context.getString(R.string.fragment_activity_detail_title),
									true, false, v, browserViewPagerParamterInfo);
						} else {
							//打开活动详情
							new TemplatePagesHelper(context).goActivityActivityInfo(context,activityId,v);
						}
					}
				}
			});
		}
		return convertView;
	}

	
	/**
	 * Ids follow list order and skip null items; a failure during the walk is printed, and the ids
	 * gathered so far are returned.
	 */
	private List<Integer> getIds() {
		List<Integer> ids = new ArrayList<Integer>();
		try {
			if(list != null) {
				for (ListItemActivity p : list) {
					if (p != null) {
						ids.add(p.getId());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ids;
	}
	
	static class ViewHolder{
		private ImageView iv_image;
		private TextView tv_name;
		private TextView tv_content;
		
	}

}
