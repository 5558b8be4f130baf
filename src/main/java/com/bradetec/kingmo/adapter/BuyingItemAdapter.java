/*
 * Binds a list of CouponInfo entries to rows with icon, name, a price line built from the money
 * price and the credit cost, use condition and get count. A tap opens a coupon info page and
 * passes along the title given to the constructor.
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
import com.bradetec.kingmo.bean.CouponInfo;
import com.bradetec.kingmo.helper.TemplatePagesHelper;
import com.bradetec.kingmo.helper.common.ImageHelper;
import com.bradetec.kingmo.helper.common.JSONTools;

import java.util.List;

public class BuyingItemAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater layoutInflater;

    private List<CouponInfo> list;
    private APIHostInfo apiHostInfo;
    /**
     * Handed unchanged to the page that opens when a row is tapped.
     */
    private String title;

    public BuyingItemAdapter(Context context, List<CouponInfo> list, APIHostInfo apiHostInfo,String title) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        this.list = list;
        this.apiHostInfo = apiHostInfo;
        this.title=title;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null for every position, so a coupon cannot be fetched through getItem.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A new row is inflated and its views are cached in a ViewHolder tag, and a recycled row
        // reuses that holder.
        if (view == null) {
            holder = new ViewHolder();
            view = layoutInflater.inflate(R.layout.layout_ticket_list_item, null);
            holder.iv_image = (ImageView) view.findViewById(R.id.iv_image);
            holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            holder.tv_price = (TextView) view.findViewById(R.id.tv_price);
            holder.tv_desc = (TextView) view.findViewById(R.id.tv_desc);
            holder.tv_sold_count = (TextView) view.findViewById(R.id.tv_sold_count);

            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }

        CouponInfo couponInfo = list.get(i);
        // A null entry leaves a recycled row with the previous row's content and listener.
        if(couponInfo != null){
            String img = JSONTools.formatURL(couponInfo.getIcon(),
                    apiHostInfo.getSchema(), apiHostInfo.getHost(), apiHostInfo.getContextPath());
            ImageHelper.setImage(context, holder.iv_image, img);
            holder.tv_name.setText(couponInfo.getName());
            //设置价格
            String price = couponInfo.getPrice();
            String integral = couponInfo.getUseCredit();
            // Each stays 0 when its own parsing fails; the two values are parsed independently.
            double priceCount = 0;
            double integralCount = 0;
            try {
                priceCount = Double.parseDouble(price);
            }catch (NumberFormatException e){
                e.printStackTrace();
            }
            try {
                integralCount = Double.parseDouble(integral);

            }catch (NumberFormatException e){
                e.printStackTrace();
            }

            // A value of zero or less counts as absent. For example, price "12.5" with credit "0"
            // parse to 12.5 and 0, so only the price text is shown, while price "0" with credit
            // "0" shows the free label.
            if (integralCount <= 0 && priceCount <= 0) {
                //两个都是0时显示 免费
                holder.tv_price.setText(R.string.string_free);
            } else if (priceCount > 0 && integralCount > 0){
                // When both are positive, the price and credit texts are joined by a slash. The
                // original strings are used, so "10.00" stays "10.00".
                holder.tv_price.setText(String.format(context.getString(R.string.string_price_value), price)
                        + "/" + String.format(context.getString(R.string.string_credit_value), integral));
            } else if (priceCount > 0 && integralCount <= 0) {
                holder.tv_price.setText(String.format(context.getString(R.string.string_price_value), price));
            } else  {
                // Reached only when the price is zero or less and the credit is above zero, so
                // only the credit text is shown.
                holder.tv_price.setText(String.format(context.getString(R.string.string_credit_value), integral));

            }

            holder.tv_desc.setText(couponInfo.getUseCondition());
            holder.tv_sold_count.setText(String.format(context.getString(R.string.string_coupon_get_count),couponInfo.getGetCount()));

            // Copied into a final local for the listener. The listener is replaced on each bind,
            // so recycled rows open their own coupon.
            final int couponId = couponInfo.getId();
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new TemplatePagesHelper(context).goActivityGrowingBayTicketInfo(title,context, couponId,v);

                }
            });
        }
        return view;
    }

    static class ViewHolder {
        private ImageView iv_image;
        private TextView tv_name, tv_price, tv_desc, tv_sold_count;
    }
}
