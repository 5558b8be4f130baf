/*
 * Fills a grid with a hint cell followed by search history words, and a tapped word cell reports
 * its word through the callback. The word array is copied into a list at construction. getCount
 * pads the cell count up to whole rows, and getView draws a new centred text cell for each
 * position, leaving padding cells blank.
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
import com.bradetec.kingmo.callback.SearchHotClickCallback;
import com.bradetec.library.utils.UnitUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryGridAdapter extends BaseAdapter {

    LayoutInflater mLayoutInflater;

    List<String> list;

    Context context;

    final int COLUMN_COUNT = 4;
    
    /**
     * With 4 columns this caps the grid at 40 cells: the hint plus at most 39 words.
     */
    final int ROW_COUNT = 10;//行数

    SearchHotClickCallback callback;

    public SearchHistoryGridAdapter(Context context,String[] arrs,
                                    SearchHotClickCallback callback) {
        this.context = context;
        mLayoutInflater = LayoutInflater.from(context);
        list = new ArrayList<String>();
        // Copies the array, so later changes to arrs do not reach the grid; a null array throws
        // here.
        for(int i=0;i<arrs.length;i++){
        	list.add(arrs[i]);
        }
        this.callback = callback;
    }

    /**
     * Rounds the word count plus the hint cell up to a whole number of 4-cell rows, capped at 10
     * rows. Examples: 0 words give 4 cells, 5 give 8, 8 give 12, 39 give 40, and 45 give 40.
     */
    @Override
    public int getCount() {
        int count = 0;
        int rows = ROW_COUNT;
        if (list.size() < COLUMN_COUNT * rows) {
            for (int i = 0; i < rows; i++) {
                if (list.size() + 1 <= (i + 1) * COLUMN_COUNT) {
                    count = (i + 1) * COLUMN_COUNT;
                    break;
                }
            }
        } else {
            count = COLUMN_COUNT * rows;
        }
        return count;
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int position, View arg1, ViewGroup arg2) {

        // A new cell is inflated on every call and arg1 is ignored, so a recycled cell cannot
        // carry over an old word or click listener.
        View mainView = mLayoutInflater.inflate(android.R.layout.simple_list_item_1, null);

        final TextView textView = (TextView) mainView
                .findViewById(android.R.id.text1);

        // setTextSize(float) reads its argument as sp, so the pixel dimension goes through
        // UnitUtil.px2sp first.
        textView.setTextSize(UnitUtil.px2sp(this.context, this.context
                .getResources().getDimensionPixelSize(R.dimen.font13)));

        textView.setGravity(Gravity.CENTER);
        textView.setPadding(UnitUtil.dip2px(this.context, 8),
                UnitUtil.dip2px(this.context, 8),
                UnitUtil.dip2px(this.context, 8),
                UnitUtil.dip2px(this.context, 8));

        mainView.setBackgroundColor(context.getResources().getColor(
                R.color.backgroundContentColor));
        // Position 0 is the hint and position p shows word p-1; positions past the word count stay
        // blank to fill out the last row. With 5 words, positions 6 and 7 are blank.
        if (position <= list.size()) {

            if (position <= 0) {
                textView.setText(context.getString(R.string.search_history_hint));
                textView.setTextColor(this.context.getResources().getColor(
                        R.color.black));
            } else {

                textView.setTextColor(this.context.getResources().getColor(
                        R.color.textColorContent));

                final String word = list.get(position - 1);
                // A null word gets an empty cell with no click listener.
                if (word != null) {
                    textView.setText(word);
                    mainView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            callback.onSelected(word);
                        }
                    });
                }
            }
        }

        return mainView;
    }

    static class ViewHolder {
        ImageView icon;

    }
}
