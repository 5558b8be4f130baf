/*
 * Lists points of interest in a ListView, each row showing a name and an address, with one row
 * marked selected. setNewList replaces the list and the highlighted index together and redraws.
 * getView sets the selected state on every row it returns, so a reused row does not keep an old
 * highlight.
 */
package com.bradetec.kingmo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.geocoder.Poi;

import java.util.List;

/**
 * 地图中心点周边的 POI 列表；选中的一行处于 selected 状态
 */
public class BaiduPoiAdapter extends BaseAdapter {
    Context mContext;
    List<Poi> list;
    LayoutInflater mLayoutInflater;
    /**
     * Position of the highlighted row, starting at the first; an index outside the list highlights
     * nothing.
     */
    int mCheckedPosition = 0;

    public BaiduPoiAdapter(Context context, List<Poi> list) {
        mContext = context;
        this.list = list;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    public void setNewList(List<Poi> list, int index) {
        this.list = list;
        mCheckedPosition = index;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty instead of failing.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.layout_baidu_poi_item, null);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.address = (TextView) convertView.findViewById(R.id.tv_address);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Poi poi = list.get(position);
        // A null entry leaves the text a recycled row showed before, though its selected state is
        // still updated.
        if (poi != null) {
            holder.name.setText(poi.getName());
            holder.address.setText(poi.getAddr());
        }
        convertView.setSelected(position == mCheckedPosition);
        return convertView;
    }

    static class ViewHolder {
        TextView name;
        TextView address;
    }
}
