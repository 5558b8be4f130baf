/*
 * Binds a list of MineCoupon entries to rows showing the coupon's name, use condition, price or a
 * free label, icon, and either an expiry date or a refund view. Tapping a row opens the coupon
 * detail page.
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
import com.bradetec.kingmo.bean.MineCoupon;
import com.bradetec.kingmo.helper.TemplatePagesHelper;
import com.bradetec.kingmo.helper.common.ImageHelper;
import com.bradetec.kingmo.helper.common.JSONTools;
import com.bradetec.library.utils.DateUtils;

import java.util.List;

public class BoughtItemAdapter extends BaseAdapter {

    Context mContext;
    List<MineCoupon> list;
    LayoutInflater mLayoutInflater;
    /**
     * Supplies the schema, host and context path that turn each icon path into a full URL.
     */
    APIHostInfo apiHostInfo;

    public BoughtItemAdapter(Context mContext, List<MineCoupon> list, APIHostInfo apiHostInfo) {
        this.mContext = mContext;
        this.list = list;
        mLayoutInflater = LayoutInflater.from(mContext);
        this.apiHostInfo = apiHostInfo;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        // A null entry skips all binding and returns the passed view unchanged, which is null when
        // nothing was recycled.
        MineCoupon model = list.get(position);
        if (model != null) {
            ViewHolder holder = new ViewHolder();
            if (view == null) {
                view = mLayoutInflater.inflate(R.layout.layout_mine_bought_item, null);
                holder.name = (TextView) view.findViewById(R.id.tv_coupon_name);
                holder.rules = (TextView) view.findViewById(R.id.tv_rules);
                holder.price = (TextView) view.findViewById(R.id.tv_price);
                holder.refund = (TextView) view.findViewById(R.id.tv_refund);
                holder.date = (TextView) view.findViewById(R.id.tv_vaild_date);
                holder.icon = (ImageView) view.findViewById(R.id.iv_icon);
                view.setTag(holder);
            } else {
                // Recycled rows are assumed to come from this adapter, so their tag holds a
                // ViewHolder.
                holder = (ViewHolder) view.getTag();
            }
            CouponInfo couponInfo = model.getCoupon();
            // When the coupon is null, a recycled row keeps the previous row's texts and click
            // listener.
            if (couponInfo != null) {
                holder.name.setText(couponInfo.getName());
                holder.rules.setText(couponInfo.getUseCondition());

                // Paid coupons show the price through the string_cash_unit format, and all others
                // show the free label.
                if (couponInfo.isNeedPay()) {
                    String s = String.format(mContext.getString(R.string.string_cash_unit),
                            couponInfo.getPrice());
                    holder.price.setText(s);
                } else {
                    holder.price.setText(R.string.string_free);
                }

                // The end date is in seconds. The long literal makes the multiplication run in
                // long, since for example 1,700,000,000 × 1000 would overflow an int.
                String endDate = DateUtils.formatDate(couponInfo.getEndDate() * 1000L, "yyyy-MM-dd");
                String dateS = String.format(mContext.getString(R.string.string_expired_date), endDate);
                holder.date.setText(dateS);
                String img = couponInfo.getIcon();
                img = JSONTools.formatURL(img, apiHostInfo.getSchema(), apiHostInfo.getHost(), apiHostInfo.getContextPath(), 180);
                ImageHelper.setImage(mContext, holder.icon, img);

                // Status 1 shows the refund view in place of the date, and any other status shows
                // the date.
                if (model.getStatus() == 1) {
                    holder.date.setVisibility(View.GONE);
                    holder.refund.setVisibility(View.VISIBLE);
                } else {
                    holder.refund.setVisibility(View.GONE);
                    holder.date.setVisibility(View.VISIBLE);
                }

                // The id is copied into a final local for the listener. The listener is set anew
                // on each bind, so a recycled row opens the coupon it currently shows.
                final int couponId = model.getId();
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new TemplatePagesHelper(mContext).goActivityMineTicketDetail(mContext, couponId, v);

                    }
                });
            }
        }

        return view;
    }

    static class ViewHolder {
        TextView name, rules, price, date, refund;
        ImageView icon;
    }
}
