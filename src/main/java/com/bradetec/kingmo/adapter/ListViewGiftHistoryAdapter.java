/*
 * Shows a gift exchange history list, one map per row, with an icon, a name, an exchange time and
 * an exchange mode. getView inflates listview_item_gifthistory unless it can reuse a view whose
 * tag is an ActivityListView. It then fills the four views from the map at that position and logs
 * each raw field through L.d. Any exception during the bind is printed, and whatever convertView
 * holds at that point is returned.
 */
package com.bradetec.kingmo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.weibo.helper.common.BitmapShowHelper;
import com.bradetec.weibo.helper.L;

import java.util.List;
import java.util.Map;

public class ListViewGiftHistoryAdapter extends BaseAdapter {
    private Context context;
    private List<Map<String, Object>> listItems;
    private LayoutInflater listContainer;

    private final String TAG = ListViewGiftHistoryAdapter.class.getSimpleName();


    /**
     * Holder stored as each row view's tag, so the four child lookups run once per inflated row.
     */
    final class ActivityListView {
        public ImageView gift_icon;
        public TextView gift_title;
        public TextView gift_time;
        public TextView gift_mode;

    }

    public ListViewGiftHistoryAdapter(Context context, List<Map<String, Object>> listItems) {
        this.context = context;
        this.listItems = listItems;
        listContainer = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        // Each map is one row, so the row count is the list size.
        return listItems.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The whole bind sits in one try. A missing "icon" shows the failure image, and any
        // exception is only printed.
        try {
            ActivityListView activityListView = null;
            // A non-null view whose tag equals the string "top" is inflated again. Any other
            // recycled view is assumed to carry an ActivityListView tag.
            if (convertView == null || (convertView != null && convertView.getTag().equals("top"))) {
                activityListView = new ActivityListView();
                convertView = listContainer.inflate(R.layout.listview_item_gifthistory, null);
                activityListView.gift_icon = (ImageView) convertView.findViewById(R.id.gift_icon);
                activityListView.gift_title = (TextView) convertView.findViewById(R.id.gift_title);
                activityListView.gift_time = (TextView) convertView.findViewById(R.id.gift_time);
                activityListView.gift_mode = (TextView) convertView.findViewById(R.id.gift_mode);
                convertView.setTag(activityListView);
            } else {
                activityListView = (ActivityListView) convertView.getTag();
            }

            // An out-of-range position throws here, and the catch below leaves the views
            // unchanged.
            Map<String, Object> map = listItems.get(position);
            BitmapShowHelper.showInListView(context, activityListView.gift_icon,String.valueOf(map.get("icon")));
            // The cast needs a String or null under "name". Any other type throws before the time
            // and mode are set.
            activityListView.gift_title.setText((String) map.get("name"));
            // Time and mode are joined to fixed labels by string concatenation, so a missing value
            // shows as "null" after the label.
            activityListView.gift_time.setText("兑换时间：" + map.get("time"));
            activityListView.gift_mode.setText("兑换方式：" + map.get("mode"));
            // Debug output of the four raw fields on every bind.
            L.d("his:name1" + map.get("name"));
            L.d("his:mode1" + map.get("mode"));
            L.d("his:time1" + map.get("time"));
            L.d("his:icon1" + map.get("icon"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }
}
