/*
 * Shows KTV booking records in a list and offers a cancel button while a booking is waiting or
 * being called. getView binds the box name, session name, planned arrival date and time, price and
 * a formatted booking time, and blanks any field whose lookup throws. Tapping cancel, unless it is
 * a fast repeat, opens a confirmation dialog; confirming passes the row's record to the
 * OnCancelKtvOrder given to the constructor. The adapter itself never changes the list or a
 * status, so the owner of the callback must do that and refresh the adapter.
 */
package com.bradetec.kingmo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.MineKtvBookData;
import com.bradetec.kingmo.helper.common.SweetDialogHelper;
import com.bradetec.library.utils.FastClickUtil;
import com.bradetec.weibo.util.TimeStampUtil;

import java.util.List;

public class MineKtvBookAdapter extends BaseAdapter {

    /**
     * Held by reference, so changes the caller makes show up after notifyDataSetChanged.
     */
    private List<MineKtvBookData> list;
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * May be null, in which case confirming a cancellation does nothing.
     */
    private OnCancelKtvOrder onCancelKtvOrder;
    /**ktv状态:1等候中 2呼叫中 3就坐中 4已取消 */
    public final static int PORTAL_CHECK_STATUS_KTV_WAITTING = 0x01;
    public final static int PORTAL_CHECK_STATUS_KTV_CONFIRM = 0x02;
    public final static int PORTAL_CHECK_STATUS_KTV_SITDOWN = 0x03;
    public final static int PORTAL_CHECK_STATUS_KTV_QUIT = 0x04;
    public MineKtvBookAdapter(Context context, List<MineKtvBookData>list,OnCancelKtvOrder onCancelKtvOrder) {
        this.mContext = context;
        this.list = list;
        mLayoutInflater = LayoutInflater.from(context);
        this.onCancelKtvOrder=onCancelKtvOrder;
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
        // Child views are looked up only for a newly inflated row; a recycled row reuses the
        // holder from its tag.
        ViewHolder holder = new ViewHolder();
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.layout_mine_ktv_book, null);
            holder.mBox_type = (TextView) convertView.findViewById(R.id.box_type);
            holder.mTv_session = (TextView) convertView.findViewById(R.id.tv_session);
            holder.mTv_time= (TextView) convertView.findViewById(R.id.tv_time);
            holder.mTv_price= (TextView) convertView.findViewById(R.id.tv_price);
            holder.mTv_remark= (TextView) convertView.findViewById(R.id.tv_remark);
            holder.mLl_cancel = (LinearLayout) convertView.findViewById(R.id.ll_cancel);
            holder.mBtn_cancel = (LinearLayout) convertView.findViewById(R.id.btn_cancel);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final MineKtvBookData mineKtvBook = list.get(position);
        if (mineKtvBook != null) {
            // Each nested lookup is caught on its own, so a missing box or session blanks only that
            // field and the rest of the row still binds.
            try{
                holder.mBox_type.setText(mineKtvBook.getBox().getName());
            }catch (Exception e){
                holder.mBox_type.setText("");
                e.printStackTrace();
            }
            try{
                holder.mTv_session.setText(mineKtvBook.getSession().getName());
            }catch (Exception e){
                holder.mTv_session.setText("");
                e.printStackTrace();
            }

            // Planned date and time are joined with one space; a null part appears as the text
            // null.
            holder.mTv_time.setText(mineKtvBook.getPlanReachDate()+" "+mineKtvBook.getPlanReachTime());
            holder.mTv_price.setText(mineKtvBook.getPrice());
            try{
                // A booking time that TimeStampUtil.toDateSS cannot convert blanks this field
                // instead of breaking the row.
                holder.mTv_remark.setText(TimeStampUtil.toDateSS(mineKtvBook.getBookTime()));
            }catch (Exception e){
                holder.mTv_remark.setText("");
                e.printStackTrace();
            }
            int status = mineKtvBook.getStatus();
            // Codes 1 and 2 show the cancel row; 3, 4 and any other code hide it.
            if (status==PORTAL_CHECK_STATUS_KTV_WAITTING||status==PORTAL_CHECK_STATUS_KTV_CONFIRM){
                holder.mLl_cancel.setVisibility(View.VISIBLE);
            }else {
                holder.mLl_cancel.setVisibility(View.GONE);
            }
            // The listener is set on every bind and captures this row's record, so a recycled row
            // cancels its current booking.
            holder.mBtn_cancel.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    if (!FastClickUtil.isFastClick()) {
                        SweetDialogHelper.showNormalDialog(mContext, "提示", "是否放弃此预订?", new SweetDialogHelper.SweetDialogClickCallback() {
                            @Override
                            public void onClickCancel() {
                            }
                            @Override
                            public void onClickConfirm() {
                                if(onCancelKtvOrder!=null){
                                    onCancelKtvOrder.cancelOrder(mineKtvBook);
                                }
                            }
                        });
                    }
                }
            });
        }
        return convertView;
    }

    static class ViewHolder {


        TextView mBox_type;
        TextView mTv_session;
        TextView mTv_time;
        TextView mTv_price;
        TextView mTv_remark;
        LinearLayout mLl_cancel;
        LinearLayout mBtn_cancel;


    }

    /**
     * Implemented by whoever builds the adapter to carry out the cancellation; the adapter calls
     * it only after the user confirms the dialog.
     */
    public interface OnCancelKtvOrder{
        void cancelOrder(MineKtvBookData mineKtvBookData);
    }


}
