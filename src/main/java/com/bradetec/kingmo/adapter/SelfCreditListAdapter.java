/*
 * Lists self-service credit applications, one row per record, showing apply time, status text, POS
 * and receipt numbers and a receipt image that opens enlarged on tap. Rows for passed or refused
 * records are greyed out by walking the row's view tree, and refused rows also show the refusal
 * reason. Each row is inflated anew, so greying never leaks into another row.
 */
package com.bradetec.kingmo.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.APIHostInfo;
import com.bradetec.kingmo.bean.SelfCreditRecord;
import com.bradetec.kingmo.helper.api.ApiPostOrPutHelper;
import com.bradetec.kingmo.helper.common.ImageHelper;
import com.bradetec.kingmo.helper.common.JSONTools;
import com.bradetec.library.utils.DateUtils;

import java.util.List;

public class SelfCreditListAdapter extends BaseAdapter {

    List<SelfCreditRecord> list;
    Context mContext;
    LayoutInflater mLayoutInflater;
    ApiPostOrPutHelper mApiPostOrPutHelper;

    APIHostInfo apiHostInfo;

    /**
     * Status codes compared with record.getStatus(); the status text uses the same value as an
     * index into the fuwu_zzjf_status string array, so for status 4 that array needs at least five
     * entries.
     */
    private static final int STATUS_APPLY1 = 1;
    private static final int STATUS_APPLY2 = 2;
    private static final int STATUS_PASS = 3;
    private static final int STATUS_REFUSE = 4;

    public SelfCreditListAdapter(Context context, List<SelfCreditRecord> list,
            APIHostInfo apiHostInfo) {
        this.mContext = context;
        this.list = list;
        mLayoutInflater = LayoutInflater.from(context);
        mApiPostOrPutHelper = new ApiPostOrPutHelper(context);
        this.apiHostInfo = apiHostInfo;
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
        // A fresh view and holder are made on every call; convertView is not reused, which also
        // keeps a greyed, disabled row from showing up at another position.
        final SelfCreditRecord record = list.get(position);
        final ViewHolder holder = new ViewHolder();
        
        View view = mLayoutInflater.inflate(R.layout.wodeyuyuefuwu_zzjf_item, null);
        holder.time = (TextView) view.findViewById(R.id.tv_time);
        holder.status = (TextView) view.findViewById(R.id.tv_status);
        holder.pos = (TextView) view.findViewById(R.id.tv_pos);
        holder.receipt = (TextView) view.findViewById(R.id.tv_receipt);
        holder.image = (ImageView) view.findViewById(R.id.iv_image);
        holder.ll_refuse = (LinearLayout) view.findViewById(R.id.ll_refuse_reason);
        holder.refuse = (TextView) view.findViewById(R.id.tv_refuse_reason);
        
        
        if (record!=null) {
            // Apply time is held in seconds; multiplying by 1000L gives milliseconds in long
            // arithmetic, e.g. 5 seconds becomes 5000 ms.
            holder.time.setText(DateUtils.formatDate(record.getApplyTime()*1000L, "yyyy-MM-dd HH:mm:ss"));
        
            // 状态
            holder.status.setText(mContext.getResources().getStringArray(R.array.fuwu_zzjf_status)[record.getStatus()]);
            // POS and receipt numbers are set only when present; otherwise the layout's own text
            // stays.
            if (record.getPosNo() != null) {
                holder.pos.setText(record.getPosNo());
            }
            if(record.getReceiptNo()!=null){
                holder.receipt.setText(record.getReceiptNo());
            }
            
            final String imgUrl = JSONTools.formatURL(record.getRedeiptImg(), apiHostInfo.getSchema(),
                    apiHostInfo.getHost(), apiHostInfo.getContextPath());
            // With a null or empty URL the image keeps its layout default and gets no click
            // listener.
            if(imgUrl!=null&&!imgUrl.equals("")){
                ImageHelper.setImage(mContext, holder.image, imgUrl);
                holder.image.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        // The cast needs the adapter's context to be an Activity.
                        ImageHelper.showBigImageOnly((Activity)mContext, imgUrl);
                    }
                });
            }

            
            // Statuses above 2, that is passed (3) and refused (4), grey out the whole row.
            if(record.getStatus()>STATUS_APPLY2){
                setContentColor(view);
            }
            
            // The refusal row is made visible only for status 4; for other statuses it keeps the
            // visibility the layout declares.
            if(record.getStatus()==STATUS_REFUSE){
                holder.ll_refuse.setVisibility(View.VISIBLE);
                if (record.getRefuseMessage()!=null) {
                    holder.refuse.setText(record.getRefuseMessage());
                }
            }
        }

        return view;
    }

    /**
     * 通过递归的方式灰化View
     */
    private void setContentColor(View view) {
        // ViewGroups are only traversed, never disabled or recoloured; each leaf is disabled and,
        // when it is a TextView, turned to the hint color. The receipt ImageView is a leaf too, so
        // it is disabled as well.
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View newView = viewGroup.getChildAt(i);
                setContentColor(newView);
            }
        } else {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(mContext.getResources().getColor(R.color.textColorHint));

            }
            view.setEnabled(false);
        }
    }

    /**
     * Only groups the lookups of one getView call; it is never stored as a tag.
     */
    static class ViewHolder {
        TextView time;
        TextView status;
        TextView pos;
        TextView receipt;
        ImageView image;
        TextView refuse;
        LinearLayout ll_refuse;
    }

}
