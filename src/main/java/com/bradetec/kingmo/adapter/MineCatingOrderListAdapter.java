/*
 * Shows the member's restaurant dish orders as list rows, reusing row views through a ViewHolder
 * stored in the view tag. For each order it fills the restaurant name and icon, status text, order
 * time and total price. Each field is filled inside its own try block, so an exception in one
 * leaves the others filled. Tapping a row opens MemberOrderDishDetailFragment with the order id.
 */
package com.bradetec.kingmo.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.APIHostInfo;
import com.bradetec.kingmo.bean.MemberDishOrderInfo;
import com.bradetec.kingmo.fragment.canting.MemberOrderDishDetailFragment;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.weibo.helper.common.BitmapShowHelper;
import com.bradetec.library.utils.DDUtils;

import java.util.List;

public class MineCatingOrderListAdapter extends BaseAdapter {
	Context context;
	List<MemberDishOrderInfo> list;
	LayoutInflater mLayoutInflater;
	APIHostInfo apiHostInfo;
	public MineCatingOrderListAdapter(Context context,List<MemberDishOrderInfo> list,APIHostInfo apiHostInfo){
		this.context = context;
		this.list = list;
		this.mLayoutInflater = LayoutInflater.from(context);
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
		ViewHolder holder = null;
		if(convertView == null){
			convertView = mLayoutInflater.inflate(R.layout.fragment_mine_canting_order_item, null);
			holder = new ViewHolder();
			holder.time =(TextView) convertView.findViewById(R.id.order_time);
			holder.restaurantname=(TextView)convertView.findViewById(R.id.order_restaurant_name);
			holder.totalprice=(TextView)convertView.findViewById(R.id.order_totalprice);
			holder.status=(TextView)convertView.findViewById(R.id.order_status);
			holder.shop_icon=(ImageView)convertView.findViewById(R.id.shop_icon);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag(); 
		}
		
		final MemberDishOrderInfo memberDishOrderInfo= list.get(position);  
		
		if(memberDishOrderInfo!=null){
			//店名
			try {
				// getRestaurant() is called twice in this block; if it throws, for example because
				// the restaurant is missing, the catch blanks both the name and the icon of the
				// recycled row.
				String restaurantName =  memberDishOrderInfo.getRestaurant().getName();
				// A null name leaves the text the recycled row had before.
				if(restaurantName!=null){
					holder.restaurantname.setText(restaurantName);
				}
				//餐厅图标
				String shop_icon_url =memberDishOrderInfo.getRestaurant().getIcon();
				BitmapShowHelper.showInListView(context, holder.shop_icon, shop_icon_url);
			} catch (Exception e) {
				e.printStackTrace();
				holder.restaurantname.setText("");
				holder.shop_icon.setImageDrawable(null);
			}
			//订单状态
			try {
				String status = memberDishOrderInfo.getStatusString();
				// A null status, or an exception from getStatusString, leaves the previous row's
				// status text in place.
				if(status!=null){
					holder.status.setText(status);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			//下单时间
			try {
				holder.time.setText(DDUtils.getDateHour(memberDishOrderInfo.getOrderTime()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			//订单总价
			try {
				// The money_unit resource string is prepended to the string form of the total
				// price.
				holder.totalprice.setText(context.getString(R.string.money_unit)+memberDishOrderInfo.getTotalPrice());
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Replaced on every bind so the click reads this row's order id.
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					String bundleName = "bundle";
					Bundle bundle = new Bundle();
					// The detail fragment gets the order id under the key "id", inside a Bundle
					// that is passed under the name "bundle".
					bundle.putInt("id", memberDishOrderInfo.getId());
					
					ActivityStartHelper.goActivityWhickNestSomefragment(context,MemberOrderDishDetailFragment.class,null,bundleName,bundle);
				}
			});
		}
		
		return convertView;  
	}
	static class ViewHolder {
		TextView time,restaurantname,totalprice,status;
		ImageView shop_icon;
		
	}

}
