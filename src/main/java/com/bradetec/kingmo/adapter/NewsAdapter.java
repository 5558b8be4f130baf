/*
 * Binds a list of news entries to recycled row views. Each row shows a formatted time and text,
 * and greys out the row when the entry's status is 1. Rows with a positive skip type become
 * clickable: the skip type and parameter are parsed into a custom action, that action is handled,
 * and then the supplied callback is told which position was clicked.
 */
package com.bradetec.kingmo.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.CustomActionParam;
import com.bradetec.kingmo.bean.NewsInfo;
import com.bradetec.kingmo.helper.UmengCustomClickHelper;
import com.bradetec.library.utils.DDUtils;

import java.util.List;
import java.util.Map;

public class NewsAdapter extends BaseAdapter {
    private LayoutInflater listContainer;
    /**
     * Each map holds its NewsInfo under the key "info"; a missing entry leaves the row's old
     * content in place.
     */
    private List<Map<String, Object>> listItems;
    private Context context;
    private ClickMessageBack clickMessageBack;
    public NewsAdapter(Context context, List<Map<String, Object>> listItems,ClickMessageBack clickMessageBack) {
        this.context = context;
        this.listItems = listItems;
        this.listContainer = LayoutInflater.from(context);
        this.clickMessageBack=clickMessageBack;
    }

    @Override
    public int getCount() {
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
    /**
     * Called after a row's custom action has been handled, with the row's list position.
     */
    public interface ClickMessageBack
    {
        public void click(int position);
    }
    /**
     * Reuses the convertView and its tagged ViewHolder when one is given, so the colours and
     * listener have to be reset for every bind.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = listContainer.inflate(R.layout.my_news, null);
            holder.ll_news=(LinearLayout) convertView.findViewById(R.id.ll_news);
            holder.tv_news_time = (TextView) convertView.findViewById(R.id.tv_news_time);
            holder.tv_news_dec = (TextView) convertView.findViewById(R.id.tv_news_dec);
            holder.tv_news_from = (TextView) convertView.findViewById(R.id.tv_news_from);
            // Keeps the layout's original colours so a recycled row that was greyed out can be
            // restored.
            holder.timeColors = holder.tv_news_time.getTextColors();
            holder.decColors = holder.tv_news_dec.getTextColors();
            holder.fromColors = holder.tv_news_from.getTextColors();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final NewsInfo info=(NewsInfo) listItems.get(position).get("info");
        if(info!=null)
        {
            holder.tv_news_time.setText(""+ DDUtils.getDateMins(info.getAddTime()));
            holder.tv_news_dec.setText(""+info.getNews().getNews());
            // Status 1 draws all three texts in a fixed grey; any other status puts back the saved
            // colours.
            if(info.getStatus()==1)
            {
                holder.tv_news_time.setTextColor(0xff999999);
                holder.tv_news_dec.setTextColor(0xff999999);
                holder.tv_news_from.setTextColor(0xff999999);
            }
            else
            {
                holder.tv_news_time.setTextColor(holder.timeColors);
                holder.tv_news_dec.setTextColor(holder.decColors);
                holder.tv_news_from.setTextColor(holder.fromColors);
            }
            try {
                final int skipType=info.getSkipType();
                final Object skipParam=info.getSkipParam();
                // Clears any listener left from an earlier binding, so that a row with skip type 0
                // or below is not clickable.
                holder.ll_news.setOnClickListener(null);
                if(skipType>0)
                {
                    holder.ll_news.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Builds the text {type:N,param:"P"}, for example {type:3,param:"42"},
                            // and parses it with Gson into the action model.
                            String customMsg = "{type:" + skipType + ",param:\"" + skipParam
                                    + "\"}";
                            Gson gson = new Gson();
                            CustomActionParam customModel = gson
                                    .fromJson(customMsg, CustomActionParam.class);
                            if (customModel != null) {
                                UmengCustomClickHelper umengCustomClickHelper=new UmengCustomClickHelper();
                                umengCustomClickHelper.dealWithCustomAction(context,customModel, null, true);
                            }
                            // Runs after the custom action, and only when a callback was supplied.
                            if(clickMessageBack!=null)
                            {
                                clickMessageBack.click(position);
                            }
                        }
                    });
                }
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return convertView;
    }
    /**
     * Caches the row's views and their default text colours; it is stored as the row view's tag.
     */
    class ViewHolder {
        private LinearLayout ll_news;
        private TextView tv_news_time;
        private TextView tv_news_dec;
        private TextView tv_news_from;
        private ColorStateList timeColors;
        private ColorStateList decColors;
        private ColorStateList fromColors;

    }
}
