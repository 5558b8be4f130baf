/*
 * Adapter that lists floor names from a MapDataHelper list loaded once at construction. The public
 * constructor uses MAP_TYPE_ALL, and subclasses pass another map type to the protected one. Rows
 * show getFloor_desc, and item ids are simply positions.
 */
package com.bradetec.kingmo.map.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.map.bean.MapDataInfo;
import com.bradetec.kingmo.map.helper.MapDataHelper;

import java.util.List;

/**
 * 选择楼层弹窗的列表：全部楼层（商场和停车场）。行号即 MapDataHelper.getMapList(MapDataHelper.MAP_TYPE_ALL) 中的位置
 */
public class SelectFloorAllAdapter extends BaseAdapter {

	private Activity context;
	private List<MapDataInfo> mList;

	public SelectFloorAllAdapter(Activity context) {
		this(context, MapDataHelper.MAP_TYPE_ALL);
	}

	/** 商场、停车场两个列表只是楼层类型不同 */
	protected SelectFloorAllAdapter(Activity context, int mapType) {
		this.context = context;
		// The list is fetched once here and never refreshed, so later changes to the map data need
		// a new adapter.
		mList = new MapDataHelper(context).getMapList(mapType);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, matching the position-based lookup described above.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused, and only the text is reset for the new position.
		if (convertView == null) {
			// Inflated without a parent, so the layout's root layout parameters are not applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.select_floor_item_new, null);
		}
		TextView textView = (TextView) convertView.findViewById(R.id.itemText);
		textView.setText(mList.get(position).getFloor_desc());
		return convertView;
	}
}
