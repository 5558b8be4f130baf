/*
 * Wraps one prebuilt view as the only row of a list adapter, so a list can host a fixed page of
 * content.
 */
package com.bradetec.kingmo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 把整个页面内容作为唯一的一行放进(下拉刷新)列表
 */
public class HomeAdapter extends BaseAdapter {
    private Context mContext;
    private View mView;

    public HomeAdapter(Context context, View view) {
        mContext = context;
        mView = view;
    }

    @Override
    public int getCount() {
        // A null view gives zero rows; otherwise there is exactly one.
        return mView == null ? 0 : 1;
    }

    @Override
    public Object getItem(int position) {
        return mView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored because the same view instance is always returned for the only
        // row.
        return mView;
    }
}
