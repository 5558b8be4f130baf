/*
 * Shows shop floors in an expandable list, with one group per building and that building's floors
 * as its children. The constructor gathers distinct buildings, by name, into listParent. Children
 * are not stored: getListChildren recomputes them from the full floor list on every count, lookup
 * and bind, matching each floor's building id against the group's building id. A tap on a child
 * name records its group and child position through setClickIndex, redraws, and hands the floor id
 * found by getSelectedFloorId to the callback. The selection is kept as a pair of positions, not
 * as an id.
 */
package com.bradetec.kingmo.adapter.shanghu;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.Building;
import com.bradetec.kingmo.bean.ShopFloors;
import com.bradetec.kingmo.callback.ShangHuCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 商户楼层列表适配器
 * **/
public class ShangHuLouCengAdapter2 extends BaseExpandableListAdapter {

	Context context;
	List<ShopFloors> list;
	ShangHuCallback callback;

	private LayoutInflater mInflater;
	/**
	 * Child position of the tapped floor within its group; -1 until the first tap.
	 */
	int selectedPostionChildren = -1;
	List<Building> listParent;
	List<ShopFloors> listChildren;
	/**
	 * Group position of the tapped floor; -1 until the first tap.
	 */
	int selectedPostionParent = -1;
	
	public ShangHuLouCengAdapter2(Context context,List<ShopFloors> list,ShangHuCallback callback) {
		this.context = context;
		this.callback = callback;
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.list = list;
		List<ShopFloors> floors = this.list;
		if (floors == null) {
			floors = new  ArrayList<ShopFloors>();
		}
		//parent list
		listParent = new ArrayList<Building>();
		
		// A null list gives no groups; a null floor or a floor whose building is null throws, is
		// printed and is skipped.
		for (ShopFloors entity : floors) {
			try {
				//楼（楼，A座）
				Building building = entity.getBuilding();
				//楼名称（楼，A座）
				String buildingName = building.getName();
				boolean containBuildingName = false;
				// Only the first Building seen for each name is kept, while children are matched
				// by building id, so floors of a later building that shares that name under
				// another id appear in no group.
				for (Building b : listParent) {
					if (b != null && b.getName() != null && b.getName().equals(buildingName)) {
						containBuildingName = true;
					}
				}
				if (!containBuildingName) {
					listParent.add(building);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}
	
	/**设置点击位置*/
	public void setClickIndex(int groupPosition,int childPosition) {
		// Only stores the positions; a redraw through notifyDataSetChanged is needed for the arrow
		// to move.
		this.selectedPostionParent = groupPosition;
		this.selectedPostionChildren = childPosition;
	}
	
	/** 获取选定楼层的ID*/
	public Integer getSelectedFloorId() {
		try {
			// Rebuilds the group's children to turn the stored positions back into a floor: with
			// floors 1F and 2F of building id 7 in group 0 and child 1 selected, this gives 2F's
			// id; -1 or out-of-range positions throw and give 0.
			Building buiding = listParent.get(selectedPostionParent);
			if (buiding != null) {
				Integer buildId = buiding.getId();
				
				List<ShopFloors> listChildren = this.getListChildren(buildId);
				ShopFloors shopFloor = listChildren.get(selectedPostionChildren);
				return shopFloor.getId();
			}
			
		} catch (Exception e) {
		}
		return 0;
	}
	
	private List<ShopFloors> getListChildren(Integer parentId) {
		List<ShopFloors> listChildren = null;
		// Returns null rather than an empty list when the building has no id; each caller here
		// checks for null.
		if (parentId == null) {
			return listChildren;
		}
		listChildren = new ArrayList<ShopFloors>();
		try {
			// Walks the whole floor list on each call, so every count, lookup and bind costs one
			// pass over all floors.
			if (list != null) {
				for (ShopFloors shopFloor : list) {
					// Null floors and floors without a building are left out of every group.
					if (shopFloor == null ) continue;
					if (shopFloor.getBuilding() == null) continue;
					if (shopFloor.getBuilding().getId() == parentId) {
						listChildren.add(shopFloor);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return listChildren;
	}

	@Override
	public int getGroupCount() {
		return listParent != null ? listParent.size(): 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		if(listParent != null) {
			Building building = listParent.get(groupPosition);
			if (building != null) {
				List<ShopFloors> listChildren = this.getListChildren(building.getId());
				if (listChildren != null) {
					return listChildren.size();
				}
			}
		}
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this.listParent != null ? this.listParent.get(groupPosition) : null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		if (listParent != null) {
			Building building = listParent.get(groupPosition);
			if (building != null) {
				List<ShopFloors> listChildren = this.getListChildren(building.getId());
				if (listChildren != null) {
					return listChildren.get(childPosition);
				}
			}
		}
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are the positions themselves, and hasStableIds reports them as stable.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View v;
		// Group rows reuse the recycled view, because each bind resets the arrow image and, when
		// the building has a name, the text.
		if (convertView == null) {
			v = mInflater.inflate(R.layout.fragment_shop_floor_item_build, null);
		}  else {
			v = convertView;
		}
		ImageView iv_floor_arow = (ImageView) v.findViewById(R.id.iv_floor_arow);
		// The arrow image shows whether the group is currently expanded.
		if (isExpanded) {
			iv_floor_arow.setImageResource(R.mipmap.ic_floor_expand);
		} else {
			iv_floor_arow.setImageResource(R.mipmap.ic_floor_clollapse);
		}
		
		//楼名称
		TextView tv_floor_name = (TextView) v.findViewById(R.id.tv_floor_name);
		if (getGroup(groupPosition) != null) {
			Building building = (Building)getGroup(groupPosition);
			if(building != null && building.getName() != null) {
				tv_floor_name.setText(building.getName());
			}
			
		}
		
		return v;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, final ViewGroup parent) {
		Building building = listParent.get(groupPosition);
		if (building != null) {
			List<ShopFloors> floors = this.getListChildren(building.getId());
			// If the child position is past the current floor count, convertView is returned as
			// passed in, which may be null.
			if (floors != null && childPosition < floors.size()) {
				ShopFloors shopFloors = floors.get(childPosition);
				Integer id = shopFloors.getId();
				//楼层全名
				String name = shopFloors.getName();
				// Only floors with a positive id get a fresh row, alternating layouts by position
				// within the group; otherwise convertView is used as passed in, unless it is null.
				if((id != null && id> 0) || convertView == null) {
					//偶数行与奇数行使用不同的布局
					if(childPosition % 2 == 0) {
						convertView = LayoutInflater.from(context).inflate(R.layout.fragment_shop_floor_item_one, null); 
					} else {
						convertView = LayoutInflater.from(context).inflate(R.layout.fragment_shop_floor_item_two, null); 
					}
				}
				//楼层
				TextView tv_floor_name = (TextView) convertView.findViewById(R.id.tv_floor_name);
				tv_floor_name.setText(name);
				
				ImageView iv_floor_arrow = (ImageView) convertView.findViewById(R.id.iv_floor_arow);
				Log.d("getChildView", "selectedPostionParent:"+selectedPostionParent+",selectedPostionChildren:"+selectedPostionChildren);
				// The arrow shows only on the child whose group and child positions both match the
				// stored pair.
				if(selectedPostionParent == groupPosition && selectedPostionChildren == childPosition){
					iv_floor_arrow.setVisibility(View.VISIBLE);
				} else {
					iv_floor_arrow.setVisibility(View.GONE);
				}
				// The positions are captured when the row is bound, so a tap reports whichever
				// floor sits at that position when the adapter resolves it.
				tv_floor_name.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Positions are stored before the redraw so the new arrow appears, and
						// before the callback so getSelectedFloorId resolves the tapped floor.
						setClickIndex(groupPosition, childPosition);
						ShangHuLouCengAdapter2.this.notifyDataSetChanged();
						
						callback.onSelectedFloor(getSelectedFloorId());
					}
				});
			}
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
