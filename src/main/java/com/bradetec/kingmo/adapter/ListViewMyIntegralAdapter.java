/*
 * Turns a list of maps, each holding a MyIntegral under the key "info", into rows of the
 * listitem_myintegral layout. getView inflates a row only when no recycled view is offered, keeps
 * its three text views in a ViewHolder stored as the view tag, and then fills in source, signed
 * credit and time from the bean. The menu value given at construction decides how the credit is
 * signed, and a zero credit hides the row.
 */
package com.bradetec.kingmo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.MyIntegral;
import com.bradetec.library.utils.DDUtils;

import java.util.List;
import java.util.Map;

public class ListViewMyIntegralAdapter extends BaseAdapter {

    private Context context; // 运行上下文
    private List<Map<String, Object>> listItems; // 信息集合
    private LayoutInflater listContainer; // 视图容器
    /**
     * Credit display mode. With 1, the value is signed by its own sign. With any other value,
     * every non-zero credit gets a minus prefix.
     */
    private int menu = 1;//菜单

    /**
     * 实例化Adapter
     */
    public ListViewMyIntegralAdapter(Context context,
                                     List<Map<String, Object>> data, int menuP1) {
        this.context = context;
        listItems = data;
        listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
        this.menu = menuP1;
    }

    @Override
    public int getCount() {
        return listItems.size();
    }// 信息集合大小

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }// 根据位置返回相应的ID

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder userListView = null;
        // A null convertView means there is no row to recycle. Otherwise the holder saved in the
        // tag is reused, so findViewById runs only once per inflated row.
        if (convertView == null) {
            userListView = new ViewHolder();
            // 获取列表项视图

            convertView = listContainer.inflate(R.layout.listitem_myintegral, null); // 获取布局文件
            // 获取控件对象
            userListView.tv_time = (TextView) convertView
                    .findViewById(R.id.tv_time);
            userListView.tv_credit = (TextView) convertView
                    .findViewById(R.id.tv_credit);
            userListView.tv_source = (TextView) convertView
                    .findViewById(R.id.tv_source);
            convertView.setTag(userListView);
        } else {
            userListView = (ViewHolder) convertView.getTag();
        }

        // 设置文字
        MyIntegral info = (MyIntegral) listItems.get(position).get("info"); // 数据
        // When the "info" entry is missing, the row is returned as inflated or as last bound,
        // keeping its old texts and visibility.
        if (info != null) {
            // Visibility is reset first because a recycled row may have been hidden earlier for a
            // zero credit.
            convertView.setVisibility(View.VISIBLE);
            userListView.tv_source.setText(info.getSource());
            int credit = info.getCredit();
            // Example with menu 1: credit 20 shows "+20分", credit -20 shows "-20分" through
            // Math.abs, and 0 hides the row.
            if (menu == 1) {
                if (credit > 0) {
                    userListView.tv_credit.setText("+" + credit + "分");
                } else if (credit < 0) {
                    userListView.tv_credit.setText("-" + Math.abs(credit) + "分");
                } else {
                    convertView.setVisibility(View.GONE);
                    userListView.tv_credit.setText(credit + "分");
                }
            } else {
                // In the other mode the raw value gets a minus prefix, so credit 20 shows "-20分".
                // A credit of 0 hides the row.
                if (credit != 0) {
                    userListView.tv_credit.setText("-" + credit + "分");
                } else {
                    convertView.setVisibility(View.GONE);
                    userListView.tv_credit.setText(credit + "分");
                }
            }

            String datetime = DDUtils.getDate(info.getAddTime());
            userListView.tv_time.setText(datetime);
        }

        return convertView;
    }

    final class ViewHolder {
        public TextView tv_time;
        public TextView tv_source;
        public TextView tv_credit;
    }

}
