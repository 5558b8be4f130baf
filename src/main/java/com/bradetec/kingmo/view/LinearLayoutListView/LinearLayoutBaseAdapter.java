package com.bradetec.kingmo.view.LinearLayoutListView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import java.util.List;

/**
 * Adapter for MyLinearLayoutForListView: the layout asks for every row once, in order, when the
 * adapter is set.
 */
public abstract class LinearLayoutBaseAdapter {

    private List<? extends Object> list;
    private Context context;

    public LinearLayoutBaseAdapter(Context context, List<? extends Object> list) {
        this.context = context;
        this.list = list;
    }

    public LayoutInflater getLayoutInflater() {
        return LayoutInflater.from(context);
    }

    public int getCount() {
        return list != null ? list.size() : 0;
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public abstract View getView(int position);
}
