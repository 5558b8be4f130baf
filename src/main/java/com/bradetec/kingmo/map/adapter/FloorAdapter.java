/*
 * Lists floors as text rows and marks the selected row with an arrow. On a tap, it looks up that
 * floor's MapDataInfo through MapDataHelper and hands both the floor and the data to
 * FloorSelectCallbackNew. selectedPostion starts at the value passed to the constructor and
 * changes on each tap; getSelectedFloorId reads it to find the floor id. Rows whose floor id is
 * null or not positive show only their text, with no arrow and no tap handling.
 */
package com.bradetec.kingmo.map.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.map.bean.MapDataInfo;
import com.bradetec.kingmo.map.bean.MapFloor;
import com.bradetec.kingmo.map.callback.FloorSelectCallbackNew;
import com.bradetec.kingmo.map.helper.MapDataHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 楼层列表
 */
public class FloorAdapter extends BaseAdapter {


    /**
     * The constructor replaces this empty list with the one it is given, so the list passed in
     * must be non-null: getCount and getView call it directly.
     */
    List<MapFloor> list = new ArrayList<>();
    private int selectedPostion = 0;
    Context context;
    FloorSelectCallbackNew callback;

    public FloorAdapter(Context context, int selectedPosition, List<MapFloor> list, final FloorSelectCallbackNew callback) {
        this.context = context;
        this.callback = callback;
        this.selectedPostion = selectedPosition;
        this.list = list;
    }


    /**
     * Returns the floor id of the row at selectedPostion. If the index is out of range, the
     * exception is caught and 0 is returned; for example, selectedPostion 5 with three floors
     * gives 0. A null row also gives 0. A row whose own id is null returns null.
     */
    public Integer getSelectedFloorId() {
        try {
            MapFloor item = list.get(selectedPostion);
            if (item != null) {
                return item.getFloorId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * Both getItem and getItemId return fixed values here, so rows are reached only through
     * getView and the list.
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final MapFloor mapFloor = list.get(position);
        if (mapFloor != null) {
            Integer id = mapFloor.getFloorId();
            String name = mapFloor.getFloor();
            Boolean isFloor = id != null && id > 0;
            // Only rows with a positive floor id always get a new layout, an arrow and a click handler.
            // Other rows keep whatever convertView was passed in, or get a new layout when none is.
            if (isFloor || convertView == null) {
                // Even positions use layout two and odd positions use layout one, the reverse of
                // BuildingAdapter.
                if (position % 2 == 0) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.fragment_map_floor_item_two, null);
                } else {
                    convertView = LayoutInflater.from(context).inflate(R.layout.fragment_map_floor_item_one, null);
                }
            }
            TextView tv_floor_name = (TextView) convertView.findViewById(R.id.tv_floor_name);
            tv_floor_name.setText(name);
            if (isFloor) {
                ImageView iv_floor_arrow = (ImageView) convertView.findViewById(R.id.iv_floor_arow);
                // The arrow is visible only on the row whose position equals selectedPostion at
                // the time it is bound.
                if (selectedPostion == position) {
                    iv_floor_arrow.setVisibility(View.VISIBLE);
                } else {
                    iv_floor_arrow.setVisibility(View.GONE);
                }
                tv_floor_name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // selectedPostion has to be set first, because getSelectedFloorId reads it
                        // to pick the floor whose map data is looked up.
                        selectedPostion = position;
                        MapDataInfo info = new MapDataHelper().getMapInfoByFloor(getSelectedFloorId());
                        callback.select(mapFloor, info);
                    }
                });
            }
        }
        return convertView;
    }


}
