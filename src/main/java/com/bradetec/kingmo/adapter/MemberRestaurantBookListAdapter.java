/*
 * Lists a member's restaurant bookings. Each row shows the booker's name and phone, the party
 * size, the arrival time, the submission time, the status and the restaurant icon. Label strings
 * from resources are placed before the count and before the times, which are formatted by DDUtils.
 * Rows reuse their views through a static ViewHolder kept in the tag. Tapping a row opens
 * RestaurantBookFragment with the whole RestaurantBookInfo, passed as a Serializable in a Bundle
 * named "bundle".
 */
package com.bradetec.kingmo.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.APIHostInfo;
import com.bradetec.kingmo.bean.RestaurantBookInfo;
import com.bradetec.kingmo.fragment.canting.RestaurantBookFragment;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.weibo.helper.common.BitmapShowHelper;
import com.bradetec.library.utils.DDUtils;

import java.util.List;

public class MemberRestaurantBookListAdapter extends BaseAdapter {

    Context context;
    List<RestaurantBookInfo> list;
    LayoutInflater mLayoutInflater;
    APIHostInfo apiHostInfo;

    public MemberRestaurantBookListAdapter(Context context, List<RestaurantBookInfo> list, APIHostInfo apiHostInfo) {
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
        // Returns the list element directly, which may be null. An index outside the list throws.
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
            // Inflated with a null parent, and the holder is created once and kept in the tag for
            // recycled rows.
            convertView = mLayoutInflater.inflate(R.layout.fragment_member_restaurant_item, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.book_name);
            holder.phone = (TextView) convertView.findViewById(R.id.book_phone);
            holder.people = (TextView) convertView.findViewById(R.id.book_people);
            holder.reachtime = (TextView) convertView.findViewById(R.id.book_reachtime);
            holder.booktime = (TextView) convertView.findViewById(R.id.book_booktime);
            holder.shop_pic = (ImageView) convertView.findViewById(R.id.shop_pic);
            holder.book_status = (TextView) convertView.findViewById(R.id.book_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final RestaurantBookInfo restaurantBookInfo = list.get(position);
        // For a null entry, the recycled row is returned with its earlier content and click
        // listener unchanged.
        if (restaurantBookInfo != null) {
            //预约人
            String name = restaurantBookInfo.getName();
            // A null name or phone clears the recycled row's earlier text.
            if (name != null) {
                holder.name.setText(name);
            } else {
                holder.name.setText("");
            }
            //手机号
            String phone = restaurantBookInfo.getPhone();
            if (phone != null) {
                holder.phone.setText(restaurantBookInfo.getPhone());
            } else {
                holder.phone.setText("");
            }
            //人数
            holder.people.setText(context.getString(R.string.fragment_member_restaurant_book_people) + restaurantBookInfo.getPeopleCount());

            //到店时间
            holder.reachtime.setText(context.getString(R.string.fragment_member_restaurant_book_reachtime) + DDUtils.getDateHour(restaurantBookInfo.getBookReachTime()));

            //预约提交时间
            holder.booktime.setText(context.getString(R.string.fragment_member_restaurant_book_booktime) + DDUtils.getDateMins(restaurantBookInfo.getBookTime()));

            //状态
            holder.book_status.setText(restaurantBookInfo.getStatusString());


            //商店头像
            try {
                // The icon URL is passed as is, with no host completion. A null restaurant throws
                // and is caught, clearing the old image.
                String imageurl = restaurantBookInfo.getRestaurant().getIcon();
                BitmapShowHelper.show(context, holder.shop_pic, imageurl);
            } catch (Exception e) {
                e.printStackTrace();
                holder.shop_pic.setImageDrawable(null);
            }

            //点击跳转到预约页面
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String bundleName = "bundle";
                    Bundle bundle = new Bundle();
                    //传递预约信息
                    bundle.putSerializable("restaurantbookinfo", restaurantBookInfo);
                    ActivityStartHelper.goActivityWhickNestSomefragment(context, RestaurantBookFragment.class, null, bundleName, bundle);
                }
            });
        }

        return convertView;
    }

    static class ViewHolder {
        TextView booktime;
        TextView name;
        TextView phone;
        TextView people;
        TextView reachtime;
        ImageView shop_pic;
        TextView book_status;
    }
}
