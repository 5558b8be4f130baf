/*
 * Shows video history entries, each row with a cover image, live name, nickname, time and
 * abstract, reusing row views through a ViewHolder. Cover paths are turned into full URLs with
 * JSONTools.formatURL, using the scheme, host and context path from the APIHostInfo passed in and
 * 480 as the last argument, and then BitmapShowHelper loads them into the row.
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
import com.bradetec.kingmo.bean.APIHostInfo;
import com.bradetec.kingmo.bean.VideoHistory;
import com.bradetec.weibo.helper.common.BitmapShowHelper;
import com.bradetec.kingmo.helper.common.JSONTools;

import java.util.List;

/**
 * 我的直播记录：封面、直播名称、主播昵称、直播时间和简介
 */
public class VideoHistoryAdapter extends BaseAdapter {
    Context mContext;
    List<VideoHistory> list;
    LayoutInflater mLayoutInflater;
    /**
     * Supplies the scheme, host and context path used to build cover URLs; it is read for every
     * entry that has a cover.
     */
    APIHostInfo apiHostInfo;

    public VideoHistoryAdapter(Context context, List<VideoHistory> list, APIHostInfo apiHostInfo) {
        mContext = context;
        this.list = list;
        mLayoutInflater = LayoutInflater.from(mContext);
        this.apiHostInfo = apiHostInfo;
    }

    @Override
    public int getCount() {
        return list.size();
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
            convertView = mLayoutInflater.inflate(R.layout.layout_video_history_item, null);
            holder.cover = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.liveName = (TextView) convertView.findViewById(R.id.tv_title);
            holder.nickName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.liveTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.abstracts = (TextView) convertView.findViewById(R.id.tv_desc);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        VideoHistory videoHistory = list.get(position);
        // A null entry leaves the recycled row's previous contents untouched.
        if (videoHistory != null) {
            String cover = videoHistory.getCover();
            if (cover != null) {
                cover = JSONTools.formatURL(cover, apiHostInfo.getSchema(), apiHostInfo.getHost(),
                        apiHostInfo.getContextPath(), 480);
                BitmapShowHelper.showInListView(mContext, holder.cover, cover);
            } else {
                // A null cover clears the image so a recycled row does not keep another entry's
                // picture.
                holder.cover.setImageDrawable(null);
            }
            holder.liveName.setText(videoHistory.getLiveName());
            holder.nickName.setText(videoHistory.getNickName());
            holder.liveTime.setText(videoHistory.getLiveTime());
            holder.abstracts.setText(videoHistory.getAbstracts());
        }
        return convertView;
    }

    static class ViewHolder {
        ImageView cover;
        TextView liveName;
        TextView nickName;
        TextView liveTime;
        TextView abstracts;
    }
}
