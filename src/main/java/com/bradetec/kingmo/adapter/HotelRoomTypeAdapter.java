/*
 * Lists hotel room types, each with a name, an English name and a book button. When the button is
 * tapped, its listener reads the check-in time and the stay-day text from the owning
 * HotelRoomFragment and checks them in turn. On success it opens the price page for that room
 * type. The fragment's mCheckInTime and et_days are shared state, so their values at tap time, not
 * at bind time, decide the outcome.
 */
package com.bradetec.kingmo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.HotelRoomType;
import com.bradetec.kingmo.fragment.hotel.HotelRoomFragment;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.kingmo.helper.common.ToastHelper;
import com.bradetec.library.utils.DateUtils;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class HotelRoomTypeAdapter extends BaseAdapter {
    Context mContext;
    List<HotelRoomType> list;
    LayoutInflater mLayoutInflater;
    /**
     * Owning fragment, read for mCheckInTime and et_days each time a book button is tapped.
     */
    HotelRoomFragment mFragment;
    public HotelRoomTypeAdapter(Context context, List<HotelRoomType> list, HotelRoomFragment fragment){
        mContext = context;
        this.list = list;
        mLayoutInflater = LayoutInflater.from(mContext);
        mFragment = fragment;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh holder is filled only when inflating; for a recycled view it is replaced by the
        // tag set at inflate time.
        ViewHolder holder = new ViewHolder();
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.layout_hotel_room_type, null);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.enName = (TextView) convertView.findViewById(R.id.tv_en_name);
            holder.book = (Button) convertView.findViewById(R.id.btn_book);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A null entry leaves a recycled view's text and book listener as they were for its
        // previous row.
        final HotelRoomType hotelRoomType = list.get(position);
        if(hotelRoomType != null) {
            holder.name.setText(hotelRoomType.getTypeName());
            String enNameStr = hotelRoomType.getTypeEnName();
            holder.enName.setText(enNameStr);

            // Id and name are captured here so the listener books the type shown at bind time.
            final String roomTypeId = hotelRoomType.getTypeId();
            final String roomTypeName = hotelRoomType.getTypeName();

            holder.book.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String reachDate = mFragment.mCheckInTime;
                    // Checks run in order: a missing check-in time, then a check-in not later than
                    // now, then empty stay days. Each failure shows its own toast and stops.
                    if (reachDate == null) {
                        ToastHelper.showToastShort(mContext, R.string.string_ruzhushijian_empty);
                    } else {
                        String curTime = DateUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");

                        // String comparison matches time order when reachDate uses the same
                        // zero-padded yyyy-MM-dd HH:mm:ss layout as curTime. A check-in at or
                        // before the current second is rejected.
                        if (curTime.compareTo(reachDate) >= 0) {
                            ToastHelper.showToastShort(mContext, R.string.string_ruzhushijian_wrong);
                        } else {
                            String strStayDays = mFragment.et_days.getText().toString();
                            if (StringUtils.isEmpty(strStayDays)) {
                                ToastHelper.showToastShort(mContext, R.string.string_ruzhushichang_wrong);
                            } else {
                                // The space between date and time becomes 'T', so yyyy-MM-dd
                                // HH:mm:ss turns into the ISO 8601 style yyyy-MM-ddTHH:mm:ss
                                // passed to the price page.
                                reachDate = reachDate.replace(" ", "T");
                                // Integer.valueOf throws NumberFormatException for text that is
                                // not a decimal integer; only empty text is screened above.
                                Integer stayDays = Integer.valueOf(strStayDays);
                                ActivityStartHelper.goHotelPriceFragment(mContext, stayDays, roomTypeId, roomTypeName, reachDate, v);
                            }
                        }
                    }
                }
            });

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

        }
        return convertView;
    }
    private void setContentColor(View v){
        if(v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for(int i = 0; i < vg.getChildCount();i++){
                View view = vg.getChildAt(i);
                setContentColor(view);
            }
        }else {
            if(v instanceof TextView){
                ((TextView)v).setTextColor(mContext.getResources().getColor(R.color.textColorHint));
            }
            v.setEnabled(false);
        }
    }

    /**
     * Row child views found once on inflate and kept as the row's tag.
     */
    static class ViewHolder {
        TextView name;
        TextView enName;
        Button book;

    }
}
