/*
 * Shows a list of tags for publishing and lets the user select exactly one. The selection lives in
 * each `TagInfoResult`'s status, where 1 means selected and null means not selected, so it is
 * shared with whoever else holds the list. A click marks the tapped tag, clears every other tag,
 * records the chosen tag through `PublishDataHelper.setTag`, and redraws all rows.
 */
package com.bradetec.weibo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradetec.weibo.R;
import com.bradetec.weibo.bean.TagInfoResult;
import com.bradetec.weibo.helper.data.PublishDataHelper;

import java.util.List;

/**
 * 标签选择列表
 */
public class TagAdapter extends BaseAdapter {

    /**
     * Created once in the constructor and reused for every row inflation.
     */
    private LayoutInflater listContainer;           // 视图容器
    private Context context;                            //运行上下文
    private List<TagInfoResult> list;                         //数据列表

    /**
     * Status value for the selected tag. It is compared with the boxed status through `equals`, so
     * the `int` is autoboxed to `Integer` 1 before comparing.
     */
    public final static int STATUS_SELECTED = 1;                   //标签选中状态

    public TagAdapter(Context context, List<TagInfoResult> list) {
        this.context = context;
        this.list = list;
        listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
    }

    @Override
    public int getCount() {
        return list.size();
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
    public View getView(int position, View convertView, ViewGroup arg2) {
        ViewHolder viewHolder;
        // A new row is inflated only when no recycled view is offered, and its views are cached in
        // the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = listContainer.inflate(R.layout.publish_tag_item, null);
            viewHolder.ll_tag = convertView.findViewById(R.id.ll_tag);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        TagInfoResult tagInfo = list.get(position);
        if(tagInfo != null) {
            Integer status = tagInfo.getStatus();
            // The null check comes first because an unselected tag holds null. For example, status
            // 1 gives the selected background and color, while null or any other value gives the
            // normal look.
            if( status != null && status.equals(STATUS_SELECTED)) {
                viewHolder.ll_tag.setBackgroundResource(R.drawable.weibo_tag_bg_selected);
                viewHolder.tv_name.setTextColor(context.getResources().getColor(R.color.tagTextColorSelected));
            } else {
                viewHolder.ll_tag.setBackgroundResource(R.drawable.weibo_tag_bg_normal);
                viewHolder.tv_name.setTextColor(context.getResources().getColor(R.color.tagTextColorNormal));
            }
            viewHolder.tv_name.setText(tagInfo.getTag());
        }
        // The listener is replaced on every bind, so a recycled row always selects the position it
        // currently shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                selectTag(position);
                // Redraws all rows so the previously selected tag loses its highlight and the new
                // one gains it.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    static class ViewHolder {
        private View ll_tag;
        private TextView tv_name;
    }

    /**
     * One pass over the list gives single selection. For a list of three tags and position 1,
     * index 1 gets status 1 and is stored, while indexes 0 and 2 are set to null. Null entries are
     * skipped, so when the tapped entry is null nothing is stored.
     */
    private void selectTag(int position) {
        for(int i = 0; i < list.size(); i++) {
            TagInfoResult tag = list.get(i);
            if(tag != null) {
                if(i == position) {
                    tag.setStatus(STATUS_SELECTED);
                    PublishDataHelper.setTag(tag);
                } else {
                    tag.setStatus(null);
                }
            }
        }
    }

}
