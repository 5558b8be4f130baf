/*
 * Lists day-by-day prices for one room type, showing each entry's date and price next to the room
 * type name. That name is passed to the constructor and repeated on every row. getView reuses rows
 * through a ViewHolder and puts the money_unit string resource in front of the price.
 */
package com.bradetec.kingmo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.HotelRoomPrice;

import java.util.List;

/**
 * 酒店房型在入住期间每天的房价
 */
public class HotelRoomPriceAdapter extends BaseAdapter {
    Context mContext;
    List<HotelRoomPrice> list;
    LayoutInflater mLayoutInflater;
    String mRoomTypeName;

    public HotelRoomPriceAdapter(Context context, List<HotelRoomPrice> list, String roomTypeName) {
        mContext = context;
        this.list = list;
        mLayoutInflater = LayoutInflater.from(mContext);
        mRoomTypeName = roomTypeName;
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
            // Inflating with a null parent means the layout params on the XML root are not applied
            // to the row.
            convertView = mLayoutInflater.inflate(R.layout.layout_hotel_room_price, null);
            holder.roomType = (TextView) convertView.findViewById(R.id.tv_room_type);
            holder.date = (TextView) convertView.findViewById(R.id.tv_time);
            holder.price = (TextView) convertView.findViewById(R.id.tv_price);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        HotelRoomPrice hotelRoomPrice = list.get(position);
        // A null entry leaves whatever a recycled row showed before.
        if (hotelRoomPrice != null) {
            holder.roomType.setText(mRoomTypeName);
            holder.date.setText(hotelRoomPrice.getDate());
            // The unit string is joined directly in front of the price with no space, and a null
            // price clears the field so a reused row does not show the previous row's price.
            if (hotelRoomPrice.getPrice() != null) {
                holder.price.setText(mContext.getString(R.string.money_unit) + hotelRoomPrice.getPrice());
            } else {
                holder.price.setText("");
            }
        }
        return convertView;
    }

    static class ViewHolder {
        TextView roomType;
        TextView date;
        TextView price;
    }
}
