/*
 * Binds the member's coupons to list rows, reusing row views through a ViewHolder kept in the view
 * tag. Each row shows the coupon's name, use condition, price or "free", type, end date and icon,
 * built from the CouponInfo inside each MineCoupon. A coupon is drawn as invalid, used or expired,
 * checked in that order, or else as usable; the first three cases grey the row with
 * setContentColor. Tapping a row opens the coupon detail through TemplatePagesHelper.
 */
package com.bradetec.kingmo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.APIHostInfo;
import com.bradetec.kingmo.bean.CouponInfo;
import com.bradetec.kingmo.bean.CouponType;
import com.bradetec.kingmo.bean.MineCoupon;
import com.bradetec.kingmo.helper.TemplatePagesHelper;
import com.bradetec.kingmo.helper.common.ImageHelper;
import com.bradetec.kingmo.helper.common.JSONTools;
import com.bradetec.library.utils.DateUtils;

import java.util.List;

public class MineCouponAdapter extends BaseAdapter{
	Context mContext;
	List<MineCoupon> list;
	LayoutInflater mLayoutInflater;
	/**
	 * Host details whose schema, host and context path are combined with each coupon icon path
	 * before the image is loaded.
	 */
	APIHostInfo apiHostInfo;

	public MineCouponAdapter(Context mContext,List<MineCoupon> list,APIHostInfo apiHostInfo){
		this.mContext = mContext;
		this.list = list;
		this.mLayoutInflater = LayoutInflater.from(mContext);
		this.apiHostInfo = apiHostInfo;
		
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MineCoupon mineCoupon = this.list.get(position);
		if(mineCoupon != null){
			// A fresh holder is built on every bind, but for a recycled row it is replaced at once
			// by the one in the tag.
			ViewHolder holder = new ViewHolder();
			if (null == convertView) {
				convertView = mLayoutInflater.inflate(R.layout.layout_mine_coupon_item, null);
				holder.name = (TextView) convertView.findViewById(R.id.tv_coupon_name);
				holder.rules = (TextView) convertView.findViewById(R.id.tv_rules);
				holder.price = (TextView) convertView.findViewById(R.id.tv_price);
				holder.type = (TextView) convertView.findViewById(R.id.tv_coupon_type);
				holder.date = (TextView) convertView.findViewById(R.id.tv_vaild_date);
				holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
				holder.iv_type = (ImageView) convertView.findViewById(R.id.iv_type);
				holder.sign = (ImageView) convertView.findViewById(R.id.iv_history);
				holder.invalid = convertView.findViewById(R.id.v_used);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			final CouponInfo coupon = mineCoupon.getCoupon();
			// With no CouponInfo, none of the row's fields or its click listener are set in this
			// bind.
			if (coupon != null) {
				holder.name.setText(coupon.getName());
				holder.rules.setText(coupon.getUseCondition());
				// Paid coupons show the price through the string_cash_unit format pattern; others
				// show the free label whatever their price.
				if (coupon.isNeedPay()) {
					String formatValue = String.format(mContext.getString(R.string.string_cash_unit), coupon.getPrice());
					holder.price.setText(formatValue);
				} else {
					holder.price.setText(R.string.string_free);
				}
				final CouponType couponType = coupon.getCouponType();
				if (couponType != null) {
					holder.type.setText(couponType.getName());
				}
				// The end date is taken as seconds, turned into milliseconds with a long multiply
				// and shown as yyyy-MM-dd inside the string_expired_date pattern.
				String endTime = DateUtils.formatDate(coupon.getEndDate()*1000L,"yyyy-MM-dd");
				String formatValue = String.format(mContext.getString(R.string.string_expired_date),endTime);
				holder.date.setText(formatValue);
				
				String url = coupon.getIcon();
				// The icon path is passed to JSONTools.formatURL with the host's schema, host and
				// context path, and the result goes to ImageHelper.
				url = JSONTools.formatURL(url,apiHostInfo.getSchema(),apiHostInfo.getHost(),apiHostInfo.getContextPath());
				ImageHelper.setImage(mContext, holder.icon, url);
				// status不为0时显示无效，其次依次判断已使用、已过期
				if (mineCoupon.getStatus() != 0) {
					holder.iv_type.setImageResource(R.drawable.ic_coupon_unuseful);
					holder.sign.setImageResource(R.drawable.ic_coupon_invalid);
					holder.sign.setVisibility(View.VISIBLE);
					holder.invalid.setVisibility(View.VISIBLE);
					setContentColor(convertView);
					// setContentColor gave every text the hint colour; the type label alone is
					// then set to the primary colour. The used and expired branches below do the
					// same.
					holder.type.setTextColor(mContext.getResources().getColor(R.color.textColorPrimary));
				} else if (mineCoupon.isUsed()) {
					holder.iv_type.setImageResource(R.drawable.ic_coupon_unuseful);
					holder.sign.setImageResource(R.drawable.ic_coupon_used);
					holder.sign.setVisibility(View.VISIBLE);
					holder.invalid.setVisibility(View.VISIBLE);
					setContentColor(convertView);
					holder.type.setTextColor(mContext.getResources().getColor(R.color.textColorPrimary));
				} else if (mineCoupon.isExpired()) {
					holder.iv_type.setImageResource(R.drawable.ic_coupon_unuseful);
					holder.sign.setImageResource(R.drawable.ic_coupon_expired);
					holder.sign.setVisibility(View.VISIBLE);
					holder.invalid.setVisibility(View.VISIBLE);
					setContentColor(convertView);
					holder.type.setTextColor(mContext.getResources().getColor(R.color.textColorPrimary));
				} else {
					holder.iv_type.setImageResource(R.drawable.ic_coupon_bg);
					holder.sign.setVisibility(View.GONE);
					holder.invalid.setVisibility(View.GONE);
				}
				
				// Copied to a final local so the listener opens the coupon bound in this call.
				final int couponId = mineCoupon.getId();
				convertView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						TemplatePagesHelper pagesHelper = new TemplatePagesHelper(mContext);
						// The clicked view is passed along with the context and coupon id.
						pagesHelper.goActivityMineCouponDetail(mContext, couponId, v);
					}
				});
			}
		}
		return convertView;
	}
	
	/**
	 * Recurses through child views. Only leaf views are disabled and recoloured, so the row's root
	 * layout stays enabled and its click still opens the detail even for greyed coupons.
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
	
	static class ViewHolder {
		TextView name,rules,price,type,date;
		ImageView icon,iv_type,sign;
		View invalid;
	}
}
