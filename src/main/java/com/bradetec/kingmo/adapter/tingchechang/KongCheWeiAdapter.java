/*
 * Lists parking floors, one row for each key/value pair, with each row showing a floor name above
 * a grid of that floor's areas. The row count comes from the pair list. The full area list is
 * passed unchanged to every row's KongCheWeiInnerAdapter, which keeps only the entries whose floor
 * id matches that row.
 */
package com.bradetec.kingmo.adapter.tingchechang;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.lidroid.xutils.db.table.KeyValue;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.KongCheWeiInfo;

import java.util.List;

public class KongCheWeiAdapter extends BaseAdapter {

	Context context;
	List<KongCheWeiInfo> list;
	/**
	 * Pairs of floor name (key) and floor id (value). This list, not list, sets the number of
	 * rows.
	 */
	List<KeyValue> mList;

	public KongCheWeiAdapter(Context context, List<KongCheWeiInfo> list,
			List<KeyValue> mList) {
		super();
		this.context = context;
		this.list = list;
		this.mList = mList;
	}

	public int getCount() {
		return mList.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		KeyValue keyValue = mList.get(position);
		if (keyValue != null && keyValue.getKey() != null) {

			// The value must be a non-null Integer: the cast fails on any other type, and unboxing
			// it into the inner adapter's int floor id fails on null.
			Integer id = (Integer) keyValue.getValue();// floorid
			String name = keyValue.getKey();// floorname

			// A new row and a new inner adapter are built on every call, so convertView is never
			// reused for rows with a key.
			convertView = LayoutInflater
					.from(context)
					.inflate(R.layout.fragment_kongchewei_item, null);
			TextView tv_floor_name = (TextView) convertView
					.findViewById(R.id.tv_floor_name);
			tv_floor_name.setText(name);
			GridView lv_kongchewei_inner = (GridView) convertView
					.findViewById(R.id.lv_kongchewei_inner);

			KongCheWeiInnerAdapter mAdapter = new KongCheWeiInnerAdapter(
					context, id, list);
			lv_kongchewei_inner.setAdapter(mAdapter);
		}

		return convertView;
	}

}
