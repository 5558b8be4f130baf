/*
 * Fills a grid of two rows of four cells with a hint cell followed by hot search words, and
 * reports a tapped word through the callback. The constructor strips entries without a word from
 * the given list, getCount rounds the cell count up to whole rows, and getView maps each position
 * to the hint, a word or a blank filler cell.
 */
package com.bradetec.kingmo.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.SearchHotInfo;
import com.bradetec.kingmo.callback.SearchHotClickCallback;
import com.bradetec.library.utils.UnitUtil;

import java.util.Iterator;
import java.util.List;

public class SearchHotGridAdapter extends BaseAdapter {
    /**
     * Cells per row; getCount rounds the cell count up to a multiple of this.
     */
    final int COLUMN_COUNT = 4;
    final int ROW_COUNT = 2;
    List<SearchHotInfo> list;
    Context context;
    LayoutInflater mLayoutInflater;
    SearchHotClickCallback callback;
    
    public SearchHotGridAdapter(Context context, List<SearchHotInfo> sortList,
            SearchHotClickCallback sortClickCallback) {
        this.context = context;
        mLayoutInflater = LayoutInflater.from(context);
        this.list = sortList;
        callback = sortClickCallback;
        
        // 过滤非法数据
        try {
            if(list!=null){
                Iterator<SearchHotInfo> iterator = list.iterator();
                while (iterator.hasNext()) {
                    SearchHotInfo info = iterator.next();
                    if (info.getHotword() == null) {
                        // Removes from the caller's own list object, so the caller sees the
                        // filtered list too; if anything in the loop throws, the catch below
                        // prints it and the entries not yet reached stay unchecked.
                        iterator.remove();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        // The count includes the hint cell, is rounded up to full rows and is capped at 8. 0 to 3
        // words give 4 cells, 4 to 7 give 8, and 8 or more give 8, so at most 7 words appear.
        int max = 8;  // 包含首项
        if (list.size() < 8) {
            for (int i = 0; i < ROW_COUNT; i++) {
                if (list.size() < (i + 1) * COLUMN_COUNT) {
                    return (i + 1) * COLUMN_COUNT;
                }
            }
            max = list.size();
        }
        return max;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    static class ViewHolder {
        ImageView icon;
    }
    

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new cell is inflated on every call and convertView is ignored, so nothing from an
        // earlier position carries over.
        View view = mLayoutInflater.inflate(android.R.layout.simple_list_item_1, null);
        TextView textView = (TextView) view.findViewById(android.R.id.text1);
        
        // setTextSize(float) reads its argument as sp, so the dimension's pixel value is converted
        // back to sp first.
        textView.setTextSize(UnitUtil.px2sp(context, context.getResources().getDimensionPixelSize(R.dimen.font13)));
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(UnitUtil.dip2px(context, 8), UnitUtil.dip2px(context, 8), UnitUtil.dip2px(context, 8), UnitUtil.dip2px(context, 8));
        view.setBackgroundColor(context.getResources().getColor(R.color.backgroundContentColor));
        
        // Positions past the list size stay as empty filler cells: with 5 words getCount gives 8,
        // position 0 is the hint, 1 to 5 are words, and 6 and 7 are blank.
        if (position <= list.size()) {
            // Position 0 is always the hint and gets no click listener.
            if (position <= 0) {
                textView.setText(context.getString(R.string.search_hot_hint));
                textView.setTextColor(context.getResources().getColor(R.color.black));
            } else {
                textView.setTextColor(context.getResources().getColor(R.color.textColorContent));
                // Word positions are shifted by one because of the hint cell, so position 1 shows
                // the first word.
                final SearchHotInfo info = list.get(position - 1);
                if (info != null && info.getHotword() != null) {
                    textView.setText(info.getHotword());
                    
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The callback is only used on a tap, so it must be non-null by the
                            // time a word cell is clicked.
                            callback.onSelected(info.getHotword());
                        }
                    });
                }
            }
        }
        return view;
    }
}
