/*
 * Turns a list of shop floors into one flat row list for a plain list view, with a header row for
 * each building followed by floor rows. The constructor builds all rows once into keyValueList,
 * and getView draws each row as a header or as a floor. A tap on a floor name stores its position
 * in selectedPostion, redraws the list, and passes the floor id from getSelectedFloorId to the
 * callback. Only floor rows take taps and show the arrow.
 */
package com.bradetec.kingmo.adapter.shanghu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.db.table.KeyValue;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.Building;
import com.bradetec.kingmo.bean.ShopFloors;
import com.bradetec.kingmo.callback.ShangHuCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 商户楼层列表适配器
 * **/
public class ShangHuLouCengAdapter extends BaseAdapter {

	Context context;
	List<ShopFloors> list;
	ShangHuCallback callback;
	/**
	 * One entry per row: the key is the text shown, and the value is the floor id, or 0 for a
	 * building header row.
	 */
	List<KeyValue> keyValueList;
	/**
	 * Counts the header rows added in the constructor, one for each distinct building name.
	 */
	int buildingCount = 0;
	//当前是第几项被选中
	private int selectedPostion = -1;
	public ShangHuLouCengAdapter(Context context,List<ShopFloors> list,ShangHuCallback callback) {
		this.context = context;
		this.callback = callback;
		this.list = list;
		List<ShopFloors> floors = this.list;
		// A null list is treated as empty, which gives an adapter with no rows.
		if (floors == null) {
			floors = new  ArrayList<ShopFloors>();
		}
		//keyvalue FloorName Floorid;
		keyValueList = new ArrayList<KeyValue>();
		
		for (ShopFloors entity : floors) {
			// A failure on one entry, such as a null building or name, is printed, and only that
			// entry is skipped.
			try {
				String name = entity.getName();
				int id = entity.getId();
				//楼（楼，A座）
				Building building = entity.getBuilding();
				//楼名称（楼，A座）
				String buildingName = building.getName();
				boolean containBuildingName = false;
				boolean containName = false;
				// Removes the building name from the floor name, so a floor "A座3F" in building
				// "A座" is listed as "3F".
				name = name.replace(buildingName, "");
				// The header test matches any earlier row whose key equals the building name; the
				// floor test needs both the stripped name and the id to match.
				for (KeyValue keyValue : keyValueList) {
					if (keyValue != null && keyValue.getKey() != null && keyValue.getKey().toString().equals(buildingName)) {
						containBuildingName = true;
					}
					if (keyValue != null && keyValue.getKey() != null && keyValue.getKey().toString().equals(name)
							&& Integer.valueOf(id).equals(keyValue.getValue())) {
						containName = true;
					}
				}
				// Rows keep input order, so input A1, B1, A2 gives rows A, A1, B, B1, A2, with A2
				// listed under B's header.
				if (!containBuildingName) {
					keyValueList.add(new KeyValue(buildingName, 0));
					buildingCount++;
				}
				// A floor with the same stripped name and id as an earlier row is not listed
				// twice.
				if (!containName) {
					keyValueList.add(new KeyValue(name, id));
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		if(selectedPostion == 0 && keyValueList != null) {
			for (KeyValue keyValue : keyValueList) {
				if(keyValue != null && keyValue.getKey() != null) {
					Integer id = (Integer)keyValue.getValue();
					if(id != null && id > 0) {
						selectedPostion = keyValueList.indexOf(keyValue);
						break;
					}
				}
			}
		}
	}
	
	/** 获取选定楼层的ID*/
	public Integer getSelectedFloorId() {
		try {
			// Before any tap selectedPostion is -1, so get throws and the method returns 0; a
			// header row also yields its stored 0.
			KeyValue keyValue = keyValueList.get(selectedPostion);
			if(keyValue != null && keyValue.getValue() != null) {
				return (Integer)keyValue.getValue();
			}
		} catch (Exception e) {
		}
		return 0;
	}

	@Override
	public int getCount() {
		return keyValueList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		KeyValue keyValue = keyValueList.get(position);
		if (keyValue != null && keyValue.getKey() != null) {
			Integer id = (Integer)keyValue.getValue();
			//楼层全名
			String name = keyValue.getKey();
			Boolean isFloor = false;
			//楼层
			if(id != null && id > 0) {
				isFloor = true;
				// Floor rows alternate between two layouts by even or odd position in the whole
				// list, and header rows count toward that position.
				if(position % 2 == 0) {
					convertView = LayoutInflater.from(context).inflate(R.layout.fragment_shop_floor_item_one, null); 
				} else {
					convertView = LayoutInflater.from(context).inflate(R.layout.fragment_shop_floor_item_two, null); 
				}
			} else { //楼(XX楼)
				convertView = LayoutInflater.from(context).inflate(R.layout.fragment_shop_floor_item_build, null); 
			}
			if(isFloor) {
				//楼层
				TextView tv_floor_name = (TextView) convertView.findViewById(R.id.tv_floor_name);
				tv_floor_name.setText(name);
				ImageView iv_floor_arrow = (ImageView) convertView.findViewById(R.id.iv_floor_arow);
				if(selectedPostion == position){
					iv_floor_arrow.setVisibility(View.VISIBLE);
				} else {
					iv_floor_arrow.setVisibility(View.GONE);
				}
				// The listener is on the name text, not the whole row; it redraws first so the
				// arrow moves, then reports the new floor id.
				tv_floor_name.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//设置为选中
						selectedPostion = position;
						ShangHuLouCengAdapter.this.notifyDataSetChanged();
						
						callback.onSelectedFloor(getSelectedFloorId());
					}
				});
			} else { //楼
				TextView tv_floor_name = (TextView) convertView.findViewById(R.id.tv_floor_name);
				tv_floor_name.setText(name);
			}
		}
		return convertView;
	}
}
