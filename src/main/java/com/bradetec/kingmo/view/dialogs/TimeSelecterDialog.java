/*
 * Builds a dialog that lists fixed durations and reports which one the user tapped. Builder holds
 * the title and a click listener; create() fills a ListView from a list of TimeItem entries built
 * there. A tap stores the chosen item in the builder's minute field, then calls the listener with
 * the tapped row view and dismisses the dialog. The listener reads the choice back through
 * getMinute(), so it must keep a reference to the builder.
 */
package com.bradetec.kingmo.view.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.fuwu.TimeItem;

import java.util.ArrayList;
import java.util.List;

public class TimeSelecterDialog extends Dialog {

    public TimeSelecterDialog(Context context, int theme) {
        super(context, theme);
    }

    public TimeSelecterDialog(Context context) {
        super(context);
    }

    /**
     * Helper class for creating a custom dialog
     */
    public static class Builder {

        private Activity context;
        private String title;
        /**
         * The last tapped entry; null until a row is tapped.
         */
        private TimeItem minute;
        /**
         * Receives the tapped row view, not the dialog, so the choice is read via getMinute().
         */
        private android.view.View.OnClickListener itemClickListener;

        public Builder(Activity context) {
            this.context = context;
        }

        public TimeItem getMinute() {
            return minute;
        }

        /**
         * Set the Dialog title from resource
         */
        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        /**
         * Set the Dialog title from String
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setItemClickListener(android.view.View.OnClickListener listener) {
            this.itemClickListener = listener;
            return this;
        }

        /**
         * Create the custom dialog
         */
        public TimeSelecterDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom style

            final TimeSelecterDialog dialog = new TimeSelecterDialog(context,
                    R.style.Dialog);
            View layout = inflater.inflate(R.layout.time_selecter_dialog, null);
            ((TextView) layout.findViewById(R.id.title)).setText(title);

            // 时间选择器
            ListView lv_select_time = layout.findViewById(R.id.lv_select_time);
            // Minute counts paired with labels, for example 90 for one and a half hours; the final
            // entry carries 0 rather than a length.
            final List<TimeItem> dataList = new ArrayList<>();
            dataList.add(new TimeItem(15, "15分钟"));
            dataList.add(new TimeItem(30, "30分钟"));
            dataList.add(new TimeItem(60, "1小时"));
            dataList.add(new TimeItem(90, "1小时30分钟"));
            dataList.add(new TimeItem(120, "2小时"));
            dataList.add(new TimeItem(0, "自定义时长"));
            BaseAdapter adapter = new BaseAdapter() {
                @Override
                public int getCount() {
                    return dataList.size();
                }

                @Override
                public Object getItem(int position) {
                    return dataList.get(position);
                }

                @Override
                public long getItemId(int position) {
                    // Ids are simply positions, matching the index used for dataList.get.
                    return position;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    ViewHolder holder;
                    // A null convertView means no recycled row; one is inflated and its holder
                    // kept in the tag so later reuse skips findViewById.
                    if (convertView == null) {
                        convertView = context.getLayoutInflater()
                                .inflate(R.layout.time_selecter_item, null);
                        holder = new ViewHolder();
                        holder.tv_minute = convertView.findViewById(R.id.tv_minute);
                        convertView.setTag(holder);
                    }else {
                        holder = (ViewHolder) convertView.getTag();
                    }
                    // Guards against a position beyond the list before reading the item.
                    if (position < dataList.size()) {
                        TimeItem timeItem = dataList.get(position);
                        if (timeItem!=null) {
                            holder.tv_minute.setText(timeItem.getRemark());
                            // The label view's tag holds the minute count as an Integer.
                            holder.tv_minute.setTag(timeItem.getMinute());
                        }
                    }
                    return convertView;
                }
            };
            lv_select_time.setAdapter(adapter);

            // No listener means no item click handler, so taps neither record a choice nor close
            // the dialog.
            if (itemClickListener != null) {
                lv_select_time
                        .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Set before the listener is called so getMinute() already returns
                                // the tapped entry.
                                minute = dataList.get(position);
                                itemClickListener.onClick(view);
                                dialog.dismiss();
                            }
                        });
            }
            dialog.setContentView(layout);
            return dialog;
        }

        static class ViewHolder {
            TextView tv_minute;
        }
    }
}
