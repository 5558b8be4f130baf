/*
 * Lists the price options for a box, each with a name, a price prefixed by money_unit and a
 * checkbox, and keeps a single selection through selectPosition. Views are collected in viewList
 * in the order getView returns them.
 */
package com.bradetec.kingmo.adapter.ktv;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.KtvBoxData;
import com.bradetec.kingmo.view.LinearLayoutListView.LinearLayoutBaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class KtvPriceSelectAdapter extends LinearLayoutBaseAdapter {
    private Context context;
    private List<KtvBoxData.BoxsBean.PriceBean> dateInfos;
    /**
     * selectPosition indexes this list, so it relies on one getView call per position, in order.
     */
    private List<View> viewList;

    public KtvPriceSelectAdapter(Context context, List<KtvBoxData.BoxsBean.PriceBean> dateInfo) {
        super(context, dateInfo);
        this.context = context;
        this.dateInfos = dateInfo;
        this.viewList = new ArrayList<View>();
    }

    @Override
    public View getView(int position) {
        View view = getLayoutInflater().inflate(R.layout.ktv_price_select_item,null);
        TextView mPrice_name = (TextView) view.findViewById(R.id.price_name);
        TextView mPrice_value = (TextView) view.findViewById(R.id.price_value);

        KtvBoxData.BoxsBean.PriceBean priceBean = dateInfos.get(position);
        mPrice_name.setText(priceBean.getName());
        mPrice_value.setText(context.getString(R.string.money_unit) + priceBean.getCarolPrice());

        viewList.add(view);
        return view;
    }

    /**
     * Checks only the box at the given index and unchecks the rest. Passing -1 or any out-of-range
     * index clears them all.
     */
    public void selectPosition(int position) {
        for (int i=0; i< viewList.size(); i++) {
            View view = viewList.get(i);
            CheckBox mSelect_ck = (CheckBox) view.findViewById(R.id.select_ck);

            if (i == position) {
                mSelect_ck.setChecked(true);
            }else {
                mSelect_ck.setChecked(false);
            }
        }
    }
}
