/*
 * Binds a list of home icon entries to grid cells that each show one image and run a custom action
 * when tapped. The constructor swaps a null list for an empty one, so getCount and getView can
 * call list methods without a null check. getView reuses a cell through its ViewHolder tag and
 * rewrites the icon address against the API host before handing it to the image helper. It then
 * attaches a click listener that turns the entry's URL type and parameter into a CustomActionParam
 * for the click helper.
 */
package com.bradetec.kingmo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.APIHostInfo;
import com.bradetec.kingmo.bean.CustomActionParam;
import com.bradetec.kingmo.bean.HomeIconObject;
import com.bradetec.kingmo.helper.UmengCustomClickHelper;
import com.bradetec.weibo.helper.common.BitmapShowHelper;
import com.bradetec.kingmo.helper.common.JSONTools;

import java.util.ArrayList;
import java.util.List;

public class HomeGridAdapter extends BaseAdapter {

	Context context = null;

	LayoutInflater mLayoutInflater = null;

	List<HomeIconObject> list;

	APIHostInfo apiHostInfo;

	/**
	 * 构造方法<br/>
	 * 初始化数据
	 * 
	 * @param context
	 * @param list
	 */
	public HomeGridAdapter(Context context, List<HomeIconObject> list, APIHostInfo apiHostInfo) {
		this.context = context;
		mLayoutInflater = LayoutInflater.from(context);
		this.list = list;
		this.apiHostInfo = apiHostInfo;
		if (list == null) {
			this.list = new ArrayList<>();
		}

	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Always null, so entries cannot be read back through the adapter; getView reads the list
		// directly.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder vholder = null;

		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.fragment_home_content_item_inner, null);
			vholder = new ViewHolder();
			vholder.icon = (ImageView) convertView.findViewById(R.id.iv_home_inner_icon);
			
			convertView.setTag(vholder);
		} else {
			vholder = (ViewHolder) convertView.getTag();
		}

		// This bound guards against a position past the end of the list; such a cell is returned
		// unfilled.
		if (position < list.size()) {
			final HomeIconObject homeIconObject = list.get(position);

			if (homeIconObject != null) {

				String icon = homeIconObject.getIcon();
				if (icon != null) {

					try {
						// If formatting throws, for example when apiHostInfo is null, the catch
						// leaves icon at its raw value, and that raw value is what gets shown.
						icon = JSONTools.formatURL(icon, apiHostInfo.getSchema(), apiHostInfo.getHost(),
								apiHostInfo.getContextPath(), 300);
					} catch (Exception e) {
						e.printStackTrace();
					}

					BitmapShowHelper.showInListView(context, vholder.icon, icon);

				}

				// 跳转
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 信息列表获取点击跳转链接
						try {
							String type = homeIconObject.getUrlType(); 
							String param = homeIconObject.getUrlParam();
							
							// Integer.valueOf throws NumberFormatException for a null or
							// non-numeric type; the catch below swallows it, so a tap on such an
							// entry does nothing.
							int itype = Integer.valueOf(type);
							
		
							CustomActionParam customModel = new CustomActionParam(itype, param);

							// An action is dispatched only when the type is non-zero and a
							// parameter is present; a type of "0" or a null parameter is ignored.
							if (customModel != null && customModel.getType() != 0
									&& customModel.getParam() != null) {
								new UmengCustomClickHelper().dealWithCustomAction(context, customModel);
							}
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}

					}
				});

			}
		}

		return convertView;
	}

	static class ViewHolder {

		ImageView icon;

	}

}
