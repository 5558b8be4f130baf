/*
 * Binds one icon per grid cell from a list of home icon entries, recycling cell views through a
 * tagged holder. Each icon value is expanded to a full URL with the host info and then loaded.
 * Tapping a cell turns the entry's URL type and parameter into a CustomActionParam, which is
 * handed to UmengCustomClickHelper.
 */
package com.bradetec.kingmo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.APIHostInfo;
import com.bradetec.kingmo.bean.CustomActionParam;
import com.bradetec.kingmo.bean.HomeIconObject;
import com.bradetec.kingmo.helper.UmengCustomClickHelper;
import com.bradetec.weibo.helper.common.BitmapShowHelper;
import com.bradetec.kingmo.helper.common.JSONTools;

import java.util.ArrayList;
import java.util.List;

public class HomeBottomAdapter extends BaseAdapter {

    Context context;
    LayoutInflater mLayoutInflater;
    List<HomeIconObject> list;
    APIHostInfo apiHostInfo;
    boolean isAdd;

    public HomeBottomAdapter(Context context, List<HomeIconObject> homeArrangeDataList, APIHostInfo apiHostInfo) {
        super();
        this.context = context;
        mLayoutInflater = LayoutInflater.from(context);
        this.list = homeArrangeDataList;
        this.apiHostInfo = apiHostInfo;
        // A null list becomes empty, so the grid shows no cells.
        if (homeArrangeDataList == null) {
            this.list = new ArrayList<>();
        }
        isAdd = true;
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int arg0) {
        return null;
    }

    public long getItemId(int arg0) {
        return arg0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // New cells are inflated against the parent without being attached and get a holder as
        // their tag. Recycled cells reuse that holder, so the view lookup runs once per cell view.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.fragment_home_bottom_item, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_home_inner_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (position < list.size()) {
            final HomeIconObject homeIconObject = list.get(position);
            if (homeIconObject != null) {
                String icon = homeIconObject.getIcon();
                if (icon != null) {
                    try {
                        // If formatting throws, icon keeps its raw value, and that raw value is
                        // loaded instead.
                        icon = JSONTools.formatURL(icon, this.apiHostInfo.getSchema(), this.apiHostInfo.getHost(), this.apiHostInfo.getContextPath(), 300);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    BitmapShowHelper.showInListView(context, holder.icon, icon);
                }
                // The listener is replaced on every bind, so a recycled cell always acts on the
                // entry now at its position.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            String type = homeIconObject.getUrlType();
                            String param = homeIconObject.getUrlParam();
                            // The type must be a decimal integer string. A null or non-numeric
                            // type throws NumberFormatException, which is caught below, and the
                            // tap then does nothing.
                            int itype = Integer.valueOf(type);
                            CustomActionParam customModel=new CustomActionParam(itype,param);
                            // A type of 0 or a null parameter also makes the tap do nothing.
                            if(customModel!=null&&customModel.getType()!=0&&customModel.getParam()!=null){
                                new UmengCustomClickHelper().dealWithCustomAction(context,customModel);
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
        return convertView;
    }

    static class ViewHolder {
        ImageView icon;
    }

}
