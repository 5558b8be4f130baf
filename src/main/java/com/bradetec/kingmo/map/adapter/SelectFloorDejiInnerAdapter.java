/*
 * Lists one building's floors inside an outer row of SelectFloorDejiAdatper and marks the selected
 * floor with the accent text colour. A tap records the position, redraws this list, and looks up
 * the MapDataInfo for that floor id. It passes that data to FloorSelectCallback, then sends the
 * position to the outer adapter's FloorClickCallBack, which collapses the list. Rows with a null
 * or non-positive floor id show plain text and ignore taps.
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
import com.bradetec.kingmo.map.callback.FloorSelectCallback;
import com.bradetec.kingmo.map.helper.MapDataHelper;

import java.util.List;

/**
 * 楼层列表
 */
public class SelectFloorDejiInnerAdapter extends BaseAdapter {

    private int selectedPostion = 0;
    Context context;
    List<MapFloor> list;
    FloorSelectCallback callback;
    /**
     * callBack, spelled with a capital B, is the outer adapter's collapse hook; callback is the
     * map-data listener. The two are easy to confuse.
     */
    SelectFloorDejiAdatper.FloorClickCallBack callBack;

    public SelectFloorDejiInnerAdapter(Context context, int selectedPosition, List<MapFloor> list, final FloorSelectCallback callback, SelectFloorDejiAdatper.FloorClickCallBack callBack) {
        this.context = context;
        this.callback = callback;
        this.callBack = callBack;
        this.selectedPostion = selectedPosition;
        this.list = list;
    }

    /**
     * Changes the selection by position and reports that floor's map data, without redrawing and
     * without notifying the outer adapter. If the position is out of range, the lookup is made
     * with floor id 0.
     */
    public void callBack(int selectedPosition) {
        this.selectedPostion = selectedPosition;
        MapDataInfo info = new MapDataHelper().getMapInfoByFloor(getSelectedFloorId());
        callback.select(info);
    }

    /**
     * If the index is out of range or the row is null, this returns 0. A row whose own id is null
     * returns null.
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
        // The list must be non-null; the outer adapter passes an empty list in place of a null
        // floor list for this reason.
        return list.size();
    }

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
            Boolean isFloor = false;
            // Only positive floor ids get a layout, a text colour and a click handler. Other rows
            // keep the passed-in convertView when there is one.
            if (id != null && id > 0) {
                isFloor = true;
            }
            if (isFloor || convertView == null) {
                // Even positions use layout one and odd positions use layout two, the reverse of
                // FloorAdapter.
                if (position % 2 == 0) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.fragment_map_floor_item_one, null);
                } else {
                    convertView = LayoutInflater.from(context).inflate(R.layout.fragment_map_floor_item_two, null);
                }
            }
            TextView tv_floor_name = (TextView) convertView.findViewById(R.id.tv_floor_name);
            tv_floor_name.setText(name);
            if (isFloor) {
                ImageView iv_floor_arrow = (ImageView) convertView.findViewById(R.id.iv_floor_arow);
                if (selectedPostion == position) {
                    // The selected floor is shown in colorAccent and the others in
                    // textColorContent, so the selection is marked by text colour rather than the
                    // arrow.
                    tv_floor_name.setTextColor(context.getResources().getColor(R.color.colorAccent));
                } else {
                    tv_floor_name.setTextColor(context.getResources().getColor(R.color.textColorContent));
                }
                tv_floor_name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The order matters: getSelectedFloorId reads the updated selectedPostion.
                        // The outer callback runs last because its refresh replaces this adapter
                        // with a new one seeded from the stored position.
                        selectedPostion = position;
                        notifyDataSetChanged();
                        MapDataInfo info = new MapDataHelper().getMapInfoByFloor(getSelectedFloorId());
                        callback.select(info);
                        callBack.select(selectedPostion);
                    }
                });
            }
        }
        return convertView;
    }


}
