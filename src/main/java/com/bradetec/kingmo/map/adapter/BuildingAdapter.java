/*
 * Shows each MapBuilding's name in a list row, alternating between two row layouts, and passes the
 * tapped building to BuildingSelectCallback. Before any row is drawn, the constructor edits the
 * floor label of every building's floors in place. It removes the building's name from each label,
 * and because it calls setFloor on the same MapFloor objects the caller passed in, every other
 * holder of those objects sees the shortened labels.
 */
package com.bradetec.kingmo.map.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.map.bean.MapBuilding;
import com.bradetec.kingmo.map.bean.MapFloor;
import com.bradetec.kingmo.map.callback.BuildingSelectCallback;

import java.util.List;

/**
 * 楼栋列表
 */
public class BuildingAdapter extends BaseAdapter {

    List<MapBuilding> mList = null;
    int selectIndex = 0;
    Activity context;

    BuildingSelectCallback callback;


    /**
     * Example: building "Tower A" with floor label "Tower A 3F" leaves the label as " 3F"; only
     * the name is removed and the space stays. A floor with a label needs a non-null building
     * name, since String.replace throws on a null target.
     */
    public BuildingAdapter(Activity context, List<MapBuilding> list, BuildingSelectCallback callback) {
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
        // A null list is shown as an empty list, so getView is never asked for a row in that case.
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // A position outside the list still throws from List.get; only a null list gives null.
        return mList != null ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // mList is read without a null check; this relies on getCount returning 0 for a null list,
        // so no row is requested then.
        final MapBuilding mapBuilding = mList.get(position);
        if (mapBuilding != null) {
            String name = mapBuilding.getBuildingName();
            // Even positions use layout one and odd positions use layout two. A new view is
            // inflated on every call and convertView is not reused. A null entry returns the
            // passed-in convertView unchanged.
            if (position % 2 == 0) {
                convertView = LayoutInflater.from(context).inflate(R.layout.fragment_map_floor_item_one, null);
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.fragment_map_floor_item_two, null);
            }
            TextView tv_floor_name = (TextView) convertView.findViewById(R.id.tv_floor_name);
            tv_floor_name.setText(name);
            tv_floor_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tapped position is stored before the building is handed to the callback.
                    selectIndex = position;
                    callback.select(mapBuilding);
                }
            });
        }
        return convertView;
    }

}
