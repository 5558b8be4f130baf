/*
 * Builds a two-level list. Each outer row shows a building name above an inner ListView of that
 * building's floors, backed by SelectFloorDejiInnerAdapter. Tapping a name expands that building
 * and collapses any other, or toggles it if it is already the selected one. Picking a floor in an
 * inner list first reports the map data through FloorSelectCallback inside the inner adapter.
 * FloorClickCallBack then stores the picked position here and collapses the list. The constructor
 * shortens floor labels by removing the building name, in place, the same way BuildingAdapter
 * does.
 */
package com.bradetec.kingmo.map.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.map.bean.MapBuilding;
import com.bradetec.kingmo.map.bean.MapFloor;
import com.bradetec.kingmo.map.callback.FloorSelectCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 地输楼层列表
 */
public class SelectFloorDejiAdatper extends BaseAdapter {

    /**
     * Only the row at selectIndex, and only while showList is true, shows its inner list.
     */
    List<MapBuilding> mList = null;
    int selectIndex = 0;
    /**
     * selectInnerIndex is a single index shared by every building. For example, after picking the
     * third floor of one building, expanding another building highlights its third row as well.
     */
    int selectInnerIndex = 0; // 地图选中的index
    Boolean showList = false;
    Activity context;

    FloorSelectCallback callback;

    /**
     * Example: a floor labelled "Tower A 3F" in building "Tower A" becomes " 3F". The same caveat
     * about a null building name applies here.
     */
    public SelectFloorDejiAdatper(Activity context, List<MapBuilding> list, final FloorSelectCallback callback) {
        this.context = context;
        this.mList = list;
        this.callback = callback;

        if (list != null) {
            for (MapBuilding building : list) {
                List<MapFloor> mapFloorList = building.getFloor();
                if (mapFloorList != null) {
                    for (MapFloor floor : mapFloorList) {
                        if (floor.getFloor() != null) {
                            floor.setFloor(floor.getFloor().replace(building.getBuildingName(), ""));
                        }
                    }
                }
            }
        }
    }

    @Override
    public int getCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mList != null ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // mList is used without a null check, relying on getCount returning 0 when it is null.
        final MapBuilding mapBuilding = mList.get(position);
        if (mapBuilding != null) {
            Integer id = mapBuilding.getBuildingId();
            final String name = mapBuilding.getBuildingName();
            // A fresh outer layout is inflated on every call, so each row's inner ListView and its
            // adapter are rebuilt on each refresh.
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_map_floor_outer_item, null);
            ListView listView = (ListView) convertView.findViewById(R.id.lv_floor_inner);
            // A new inner adapter is built on every bind, seeded from selectInnerIndex, so the
            // inner selection survives only through that field. A null getFloor() is passed as an
            // empty list, since the inner getCount() calls size() on it.
            SelectFloorDejiInnerAdapter listAdapter = new SelectFloorDejiInnerAdapter(context, selectInnerIndex, mapBuilding.getFloor() != null ? mapBuilding.getFloor() : new ArrayList<MapFloor>(), callback, new FloorClickCallBack());
            listView.setAdapter(listAdapter);
            if (selectIndex == position && showList) {
                listView.setVisibility(View.VISIBLE);
            } else {
                listView.setVisibility(View.GONE);
            }

            TextView tv_floor_name = (TextView) convertView.findViewById(R.id.tv_floor_name);
            tv_floor_name.setText(name);
            // Trace: selectIndex 0 and showList false; tapping row 0 sets showList to true.
            // Tapping row 0 again sets it back to false. Tapping row 2 then sets selectIndex to 2
            // and showList to true, collapsing row 0.
            tv_floor_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (selectIndex == position) { // 再次单击展开、收缩内容
                        selectIndex = position;
                        showList = !showList;
                        notifyDataSetChanged();
                    } else { // 展开内容
                        selectIndex = position;
                        showList = true;
                        notifyDataSetChanged();
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * FloorClickCallBack is a non-static inner class, so it writes this adapter's fields. The
     * refresh rebuilds every outer row and gives each a new inner adapter seeded with the new
     * selectInnerIndex, with all inner lists collapsed.
     */
    public class FloorClickCallBack {
        public void select(int position) {
            selectInnerIndex = position;
            showList = false;
            notifyDataSetChanged();
        }
    }
}
