/*
 * Builds one view per bookable box, each listing its price entries through a nested
 * BoxPriceAdapter and showing an order button whose state follows the box status. A fresh view is
 * inflated on every getView call, so nothing carries over between boxes. Only status 1 makes the
 * button live. A tap then passes the fast-click check and goes to the OnOrderCallBack given at
 * construction, which receives the whole BoxsBean.
 */
package com.bradetec.kingmo.adapter.ktv;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.KtvBoxData;
import com.bradetec.kingmo.view.LinearLayoutListView.LinearLayoutBaseAdapter;
import com.bradetec.kingmo.view.LinearLayoutListView.MyLinearLayoutForListView;
import com.bradetec.library.utils.FastClickUtil;

import java.util.List;

public class KtvBoxDataAdapter extends LinearLayoutBaseAdapter {
    private Context context;
    private List<KtvBoxData.BoxsBean> dateInfos;
    private OnOrderCallBack onOrderCallBack;

    /**
     * Receives the box chosen for booking; a null callback is accepted, and taps are then ignored.
     */
    public interface OnOrderCallBack {
        void onRoder(KtvBoxData.BoxsBean boxsBean);
    }

    public KtvBoxDataAdapter(Context context, List<KtvBoxData.BoxsBean> dateInfo, OnOrderCallBack onOrderCallBack) {
        super(context, dateInfo);
        this.context = context;
        this.dateInfos = dateInfo;
        this.onOrderCallBack = onOrderCallBack;
    }

    @Override
    public View getView(final int position) {
        View view = getLayoutInflater().inflate(R.layout.ktv_box_list_item,null);
        TextView mBox_name = (TextView) view.findViewById(R.id.box_name);
        MyLinearLayoutForListView mBox_data = (MyLinearLayoutForListView) view.findViewById(R.id.box_data);
        RelativeLayout mOrder_btn = (RelativeLayout) view.findViewById(R.id.order_btn);
        TextView mStatus_tv = (TextView) view.findViewById(R.id.status_tv);

        final KtvBoxData.BoxsBean boxsBean = dateInfos.get(position);
        mBox_name.setText(boxsBean.getName());
        // Clears the nested list before attaching prices, so a box whose price list is null or
        // empty shows no price rows.
        mBox_data.removeAllViews();
        if (boxsBean.getPrice() != null && boxsBean.getPrice().size() > 0) {
            BoxPriceAdapter boxPriceAdapter = new BoxPriceAdapter(context, boxsBean.getPrice());
            mBox_data.setAdapter(boxPriceAdapter);
        }

        //boxsBean.getStatus() 1:预订 其他:已满
        if (boxsBean.getStatus() == 1) {
            mOrder_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap is forwarded only when isFastClick returns false and a callback was
                    // supplied.
                    if(!FastClickUtil.isFastClick()){
                        if (onOrderCallBack != null) {
                            onOrderCallBack.onRoder(boxsBean);
                        }
                    }
                }
            });
            mStatus_tv.setText("预订");
            mOrder_btn.setBackgroundResource(R.drawable.btn_yellow_selector_2_0);
        } else {
            // Every status other than 1, including 0 or negative values, leaves the button with no
            // listener and a gray background.
            mOrder_btn.setOnClickListener(null);
            mStatus_tv.setText("已满");
            mOrder_btn.setBackgroundResource(R.drawable.btn_gray_normal);
        }

        return view;
    }

    /**
     * Renders each price entry as its name plus the money_unit string joined directly in front of
     * getCarolPrice, using the same dateInfos pattern as the outer adapter.
     */
    class BoxPriceAdapter extends LinearLayoutBaseAdapter {
        private List<KtvBoxData.BoxsBean.PriceBean> dateInfos;

        public BoxPriceAdapter(Context context, List<KtvBoxData.BoxsBean.PriceBean> dateInfo) {
            super(context, dateInfo);
            this.dateInfos = dateInfo;
        }

        @Override
        public View getView(int position) {
            View view = getLayoutInflater().inflate(R.layout.ktv_price_item,null);
            TextView mPrice_name = (TextView) view.findViewById(R.id.price_name);
            TextView mPrice_value = (TextView) view.findViewById(R.id.box_price_value);

            KtvBoxData.BoxsBean.PriceBean priceBean = dateInfos.get(position);
            mPrice_name.setText(priceBean.getName());
            mPrice_value.setText(context.getString(R.string.money_unit) + priceBean.getCarolPrice());

            return view;
        }
    }
}
