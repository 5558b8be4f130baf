/*
 * Lists a member's dish orders, showing restaurant name, status text, order time and total price
 * in each row. A static ViewHolder kept in the row tag lets recycled rows skip the view lookups.
 * Each field is set in its own try/catch, so a failure in one, such as a null restaurant, is
 * printed and the others still fill in. Tapping a row opens MemberOrderDishDetailFragment through
 * ActivityStartHelper, with the order id in a Bundle named "bundle".
 */
package com.bradetec.kingmo.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.APIHostInfo;
import com.bradetec.kingmo.bean.MemberDishOrderInfo;
import com.bradetec.kingmo.fragment.canting.MemberOrderDishDetailFragment;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.library.utils.DDUtils;

import java.util.List;

public class MemberOrderdishListAdapter extends BaseAdapter {

    Context context;
    List<MemberDishOrderInfo> list;
    LayoutInflater mLayoutInflater;
    APIHostInfo apiHostInfo;

    public MemberOrderdishListAdapter(Context context, List<MemberDishOrderInfo> list, APIHostInfo apiHostInfo) {
        this.context = context;
        this.list = list;
        mLayoutInflater = LayoutInflater.from(context);
        this.apiHostInfo = apiHostInfo;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the list element itself, which may be null. An index outside the list throws
        // IndexOutOfBoundsException.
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
            convertView = mLayoutInflater.inflate(R.layout.fragment_member_orderdish_item, null);
            holder = new ViewHolder();
            holder.time = (TextView) convertView.findViewById(R.id.order_time);
            holder.restaurantname = (TextView) convertView.findViewById(R.id.order_restaurant_name);
            holder.totalprice = (TextView) convertView.findViewById(R.id.order_totalprice);
            holder.status = (TextView) convertView.findViewById(R.id.order_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final MemberDishOrderInfo memberDishOrderInfo = list.get(position);
        // For a null entry, the recycled row is returned with its earlier texts and click listener
        // unchanged.
        if (memberDishOrderInfo != null) {
            //商店名称
            try {
                String restaurantname = memberDishOrderInfo.getRestaurant().getName();
                // A null name leaves whatever text the row had. Only an exception, such as a null
                // restaurant, clears the text to empty.
                if (restaurantname != null) {
                    holder.restaurantname.setText(restaurantname);
                }
            } catch (Exception e) {
                e.printStackTrace();
                holder.restaurantname.setText("");
            }

            //状态
            try {
                String status = memberDishOrderInfo.getStatusString();
                if (status != null) {
                    holder.status.setText(status);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            //时间
            try {
                // The order time is formatted by DDUtils.getDateHour. If that throws, the row
                // keeps its previous time text.
                holder.time.setText(DDUtils.getDateHour(memberDishOrderInfo.getOrderTime()));
            } catch (Exception e) {
                e.printStackTrace();
            }

            //金额
            try {
                // The money_unit string is followed directly by the price's string form. For
                // example, a price of 25.5 shows as the unit text then "25.5".
                holder.totalprice.setText(context.getString(R.string.money_unit) + memberDishOrderInfo.getTotalPrice());
            } catch (Exception e) {
                e.printStackTrace();
            }

            //点击跳转到订单详情页面
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String bundleName = "bundle";
                    Bundle bundle = new Bundle();
                    // The detail fragment receives only the order id under the key "id", not the
                    // whole order object.
                    bundle.putInt("id", memberDishOrderInfo.getId());
                    ActivityStartHelper.goActivityWhickNestSomefragment(context, MemberOrderDishDetailFragment.class, null, bundleName, bundle);
                }
            });
        }

        return convertView;
    }

    static class ViewHolder {
        TextView restaurantname;
        TextView status;
        TextView time;
        TextView totalprice;
    }
}
