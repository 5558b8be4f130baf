/*
 * Shows every map returned by MapDataHelper.getMapList(MAP_TYPE_ALL) as a row of floor_desc text,
 * with the row at selectIndex on a half-transparent background. The selection can move by tapping
 * a row, by pre() and next(), or by setSelectionByFloorId. Each of these updates selectIndex,
 * resets the prev and next arrow images through checkIndex, and refreshes the rows. Taps, pre()
 * and next() also report the selected MapDataInfo to FloorSelectCallback; setSelectionByFloorId
 * does not. The ListView and the two arrow ImageViews come from the caller, and this adapter
 * drives them directly.
 */
package com.bradetec.kingmo.map.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.map.bean.MapDataInfo;
import com.bradetec.kingmo.map.callback.FloorSelectCallback;
import com.bradetec.kingmo.map.helper.MapDataHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 地输楼层列表
 */
public class SelectFloorNewAdapter extends BaseAdapter {

    List<MapDataInfo> mList = null;
    int selectIndex = 0;
    Activity context;

    ListView listView;
    ImageView iv_floor_pre;
    ImageView iv_floor_next;

    FloorSelectCallback callback;

    public SelectFloorNewAdapter(Activity context, ListView listView, ImageView iv_floor_pre,
                                 ImageView iv_floor_next, final FloorSelectCallback callback) {
        this.context = context;
        // The empty list is replaced at once by the helper's result. getCount and getItem allow
        // that result to be null.
        mList = new ArrayList<>();
        mList = new MapDataHelper().getMapList(MapDataHelper.MAP_TYPE_ALL);
        this.listView = listView;
        this.iv_floor_pre = iv_floor_pre;
        this.iv_floor_next = iv_floor_next;
        this.callback = callback;
    }

    // 按照楼层id选中
    public void setSelectionByFloorId(int floorId) {
        // The first entry whose getFloor_int equals floorId is selected and scrolled to; if none
        // matches, nothing changes. Example: floor ints [-1, 1, 2] with floorId 2 give index 2,
        // and the next arrow is disabled.
        if (mList != null && mList.size() > 0) {
            for (MapDataInfo info : mList) {
                if (info != null && info.getFloor_int() == floorId) {
                    int index = mList.indexOf(info);
                    listView.setSelection(index);
                    selectIndex = index;
                    this.checkIndex();
                    this.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * Example with 3 entries: index 0 disables prev only, index 2 disables next only, and index 1
     * enables both. With 1 entry, both arrows are disabled.
     */
    private void checkIndex() {
        if (selectIndex == 0) {
            iv_floor_pre.setImageResource(R.drawable.assets_widget_floor_prev_disable);
        } else {
            iv_floor_pre.setImageResource(R.drawable.assets_widget_floor_prev_normal);
        }
        if (selectIndex == mList.size() - 1) {
            iv_floor_next.setImageResource(R.drawable.assets_widget_floor_next_disable);
        } else {
            iv_floor_next.setImageResource(R.drawable.assets_widget_floor_next_normal);
        }
    }

    /**
     * The scroll uses selectIndex and the callback uses index. pre() and next() pass selectIndex,
     * so both refer to the same row. The list must be non-empty, since mList.get throws otherwise.
     */
    private void setSelection(int index) {
        this.notifyDataSetChanged();
        listView.setSelection(selectIndex);
        callback.select(mList.get(index));
    }

    /**
     * At the first row, the index stays at 0 and the current entry is still reported to the
     * callback again.
     */
    public void pre() {
        if (selectIndex > 0) {
            selectIndex--;
            checkIndex();
        }
        setSelection(selectIndex);
    }

    /**
     * At the last row, the index stays the same and the current entry is reported again.
     */
    public void next() {
        if (selectIndex < mList.size() - 1) {
            selectIndex++;
            checkIndex();
        }
        setSelection(selectIndex);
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
        // A new row view is inflated on every call and convertView is not reused.
        View view = null;
        LayoutInflater inflater = LayoutInflater.from(context);
        view = inflater.inflate(R.layout.select_floor_item_new, null);
        if (mList != null) {
            TextView textView = (TextView) view.findViewById(R.id.itemText);
            textView.setText(mList.get(position).getFloor_desc());
        }

        if (position == selectIndex) {
            view.setBackgroundColor(context.getResources().getColor(R.color.transparent_half));
        } else {
            view.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap sets the index before checkIndex and the callback run, because both read
                // selectIndex. The list is not scrolled on a tap, since the tapped row is already
                // on screen.
                selectIndex = position;
                checkIndex();
                notifyDataSetChanged();
                callback.select(mList.get(selectIndex));
            }
        });
        return view;
    }
}
