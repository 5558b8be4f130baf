/*
 * Lists the member's chair bookings, with one row per MineTongCheService. Each row shows contact,
 * chair kind, booking time, a status label looked up by index in a string array, a refusal reason
 * for status 3, and a cancel button for status 2 or below. Finished and cancelled rows are greyed
 * and disabled through the recursive setContentColor. A successful cancel sets the item's status
 * to 7 in memory and redraws the list.
 */
package com.bradetec.kingmo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.MineTongCheService;
import com.bradetec.kingmo.helper.api.ApiPostOrPutHelper;
import com.bradetec.kingmo.helper.api.ApiPostOrPutResultCallback;
import com.bradetec.kingmo.helper.common.ToastHelper;
import com.bradetec.library.utils.DateUtils;

import java.util.List;

public class MineChairListAdapter extends BaseAdapter {

	Context mContext;
	List<MineTongCheService> list;
	LayoutInflater mLayoutInflater;
    ApiPostOrPutHelper mApiPostOrPutHelper;

    public MineChairListAdapter(Context context,List<MineTongCheService> list){
		this.mContext = context;
		this.list = list;
		this.mLayoutInflater = LayoutInflater.from(context);
		mApiPostOrPutHelper = new ApiPostOrPutHelper(context);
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

		final MineTongCheService mineService = list.get(position);
		ViewHolder holder = new ViewHolder();
		// convertView is ignored and a row is inflated on every call, so greying, disabling and
		// visibility changes made for one item can never carry over to another.
		View view = mLayoutInflater.inflate(R.layout.mine_service_yjtc_item, null);
		holder.name = (TextView) view.findViewById(R.id.tv_name);
		holder.phone = (TextView) view.findViewById(R.id.tv_time);
		holder.items = (TextView) view.findViewById(R.id.tv_goods);
		holder.time = (TextView) view.findViewById(R.id.tv_borrow_time);
		holder.status = (TextView) view.findViewById(R.id.tv_status);
		holder.ll_refuse = (LinearLayout) view.findViewById(R.id.ll_refuse_reason);
		holder.refuse = (TextView) view.findViewById(R.id.tv_refuse_reason);
		holder.ll_cancel = (LinearLayout) view.findViewById(R.id.ll_cancel);
		holder.btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		
		if (null != mineService) {
			holder.name.setText(mineService.getContactPerson());

			holder.phone.setText(mineService.getContactMob());
			String chairType = mineService.getChairType();
			// Only the exact value "wheel" picks the lunyi label; null or any other value falls
			// back to the tongche label.
			if ("wheel".equals(chairType)) {
				holder.items.setText(R.string.string_lunyi);
			} else {
				holder.items.setText(R.string.string_tongche);
			}
			// getBookTime is treated as seconds; multiplying by 1000L gives milliseconds in long
			// arithmetic, e.g. 1500000000 becomes 1500000000000.
			holder.time.setText(DateUtils.formatDate(mineService.getBookTime() * 1000L,"yyyy-MM-dd HH:mm"));
			// The status is used directly as an array index, so it must lie between 0 and the
			// array length minus 1, or an ArrayIndexOutOfBoundsException is thrown.
			holder.status.setText(mContext.getResources().getStringArray(R.array.fuwu_yjtc_status)[mineService.getStatus()]);
			if (mineService.getStatus() >= 5 || mineService.getStatus() == 3) { //完成或取消订单状态
				setContentColor(view);
			}
			if (mineService.getStatus() == 3) {
				// The reason panel is only ever shown here, never hidden; since each row is
				// freshly inflated, its default visibility from the layout applies to all other
				// statuses.
				holder.ll_refuse.setVisibility(View.VISIBLE);
				if (mineService.getRefuseMessage() != null) {
					holder.refuse.setText(mineService.getRefuseMessage());
				}
			}
			if (mineService.getStatus() > 2) {//状态大于2时不显示取消按钮
				holder.ll_cancel.setVisibility(View.GONE);
			} else {
				holder.ll_cancel.setVisibility(View.VISIBLE);
				holder.btn_cancel.setOnClickListener(new OnClickListener() {
                    @Override
					public void onClick(View v) {
						// The service type "chair" and the booking id identify the booking to
						// cancel; only result 0 is handled.
						mApiPostOrPutHelper.cancelServiceBook("chair", mineService.getId(), new ApiPostOrPutResultCallback() {
							@Override
							public void onResult(int result) {
								if (result == 0) {
									ToastHelper.showToastShort(mContext, R.string.string_yuyueyiquxiao);
									// Setting status 7 is a local change only; after
									// notifyDataSetChanged the row rebinds with label index 7, is
									// greyed because 7 >= 5, and loses its cancel button because 7
									// > 2.
									mineService.setStatus(7);
									notifyDataSetChanged();
								}
							}
						});
					}
				});
			}
			
		}
		return view;
	}
	/**
	 * Walks the tree depth-first; ViewGroups themselves stay enabled and untouched, while every
	 * leaf is disabled and any TextView leaf also gets the hint colour.
	 */
	private void setContentColor(View view) {
		 if (view instanceof ViewGroup) { 
			  ViewGroup viewGroup = (ViewGroup) view;  
		        for (int i = 0; i < viewGroup.getChildCount(); i++) {  
		          View child = viewGroup.getChildAt(i); 
		         
		          setContentColor(child);
		        }  
		  } else { 
			  if (view instanceof TextView) {
                  ((TextView) view).setTextColor(mContext.getResources().getColor(R.color.textColorHint));  
             }
            view.setEnabled(false);
		  }
	}
	/**
	 * Used only as a local holder during one getView call; it is never stored as a tag.
	 */
	static class ViewHolder {
		TextView name;
		TextView phone;
		TextView count;
		TextView time;
		TextView minute;
		TextView items;
		TextView status;
		LinearLayout ll_refuse;
		TextView refuse;
		ImageView image;
		LinearLayout ll_cancel;
		Button btn_cancel;
	}
}
