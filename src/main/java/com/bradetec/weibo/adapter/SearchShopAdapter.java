/*
 * Fills the shop picker shown while publishing. getView fills recycled rows of the people-info
 * layout with each shop's name and, when there is one, its icon. Clicking a row stores that
 * ShopInfo in PublishDataHelper, sends the BROADCAST_SET_PUBLISH_SHOPINFO broadcast and finishes
 * the picker activity. The list is the caller's own and may be null, which shows as empty.
 */
package com.bradetec.weibo.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradetec.weibo.ConfigCommon;
import com.bradetec.weibo.R;
import com.bradetec.weibo.bean.ShopInfo;
import com.bradetec.weibo.helper.common.BitmapUtilHelper;
import com.bradetec.weibo.helper.data.PublishDataHelper;

import java.util.List;

/**
 * 发布微博时选择关联商铺的列表。点击后把商铺存入 PublishDataHelper，
 * 广播通知发布页，并关闭选择页。
 */
public class SearchShopAdapter extends BaseAdapter {

    private Activity activity;
    private List<ShopInfo> list;

    public SearchShopAdapter(Activity activity, List<ShopInfo> list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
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
        ViewHolder viewHolder;
        // Standard row recycling: the looked-up child views are kept in the row's tag, so
        // findViewById runs only when a row is first inflated.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.people_info_list_item, null);
            viewHolder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
            viewHolder.imgV = (ImageView) convertView.findViewById(R.id.imgV);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.nickname);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final ShopInfo info = list.get(position);
        // The second image slot in the shared row layout is never used for shops.
        viewHolder.imgV.setVisibility(View.GONE);
        viewHolder.tvName.setText(info.getName());
        // “不显示位置”项（id -1）和没有图标的商铺不显示图标
        if (info.getIcon() != null && !info.getIcon().equals("")) {
            viewHolder.ivIcon.setVisibility(View.VISIBLE);
            BitmapUtilHelper.getBitmapUtils(activity).display(viewHolder.ivIcon, info.getIcon());
        } else {
            viewHolder.ivIcon.setVisibility(View.GONE);
        }

        // The listener is replaced on every bind so a recycled row always selects the shop it
        // currently shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shop is stored before the broadcast so any receiver that reacts to it finds
                // the new selection; the picker is closed last.
                PublishDataHelper.setShopInfo(info);
                activity.sendBroadcast(new Intent(ConfigCommon.BROADCAST_SET_PUBLISH_SHOPINFO));
                activity.finish();
            }
        });
        return convertView;
    }

    static class ViewHolder {
        ImageView ivIcon;
        ImageView imgV;
        TextView tvName;
    }
}
