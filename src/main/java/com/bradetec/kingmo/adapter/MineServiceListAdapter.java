/*
 * Renders a user's service bookings as list rows. Each entry's service name picks one of six row
 * layouts, and the entry's typed items fill that layout. For each row, getView inflates a fresh
 * layout and puts item values into views chosen by each item's type remark. It then looks up a
 * status label by the entry's status code and greys the row out through setContentColor when the
 * entry is refused or finished. It shows a cancel button only for the statuses that service
 * allows. A cancel click sends a request through the shared ApiPostOrPutHelper; on a zero error
 * code the entry's status is set to cancelled in place and notifyDataSetChanged redraws the rows.
 */
package com.bradetec.kingmo.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.APIHostInfo;
import com.bradetec.kingmo.bean.MineServiceItem;
import com.bradetec.kingmo.bean.MineServiceType;
import com.bradetec.kingmo.helper.api.ApiPostOrPutHelper;
import com.bradetec.kingmo.helper.api.ApiPostOrPutResultCallback;
import com.bradetec.kingmo.helper.common.ImageHelper;
import com.bradetec.kingmo.helper.common.JSONTools;
import com.bradetec.kingmo.helper.common.ToastHelper;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Only the four basic adapter methods are overridden, so the list treats all six row layouts as a
 * single view type.
 */
public class MineServiceListAdapter extends BaseAdapter {

	Context mContext;
	LayoutInflater mLayoutInflater;
	
	/**
	 * Holds the caller's list object itself, so both a cancel callback's status change and the
	 * caller's own edits show up on the next notifyDataSetChanged.
	 */
	List<MineServiceType> list;
	
	/**
	 * One request helper, built once from the adapter's context, is shared by every cancel button
	 * on every row.
	 */
	ApiPostOrPutHelper mApiPostOrPutHelper;
	
	/**
	 * Supplies the schema, host and context path that are used only to build luggage_check image
	 * URLs.
	 */
	APIHostInfo apiHostInfo;
	
	/**
	 * Each entry's getStatus() is compared against these codes, and the same value also indexes
	 * the per-service status label arrays.
	 */
	public static final int STATUS_APPLY = 1;			//已申请
	public static final int STATUS_PASS = 2;			//已经受理
	public static final int STATUS_REFUSE = 3;		//已拒绝
	public static final int STATUS_OK = 4;				//可使用
	public static final int STATUS_FINISH = 5;			//完成
	public static final int STATUS_CANCELED = 7;		//已取消
	
	/**退回原因*/
	public static final String REFUSE_REASON = "退回原因";
	
	public MineServiceListAdapter(Context context, List<MineServiceType>list,  APIHostInfo apiHostInfo) {
		mContext = context;
		this.list = list;
		mLayoutInflater = LayoutInflater.from(context);
		mApiPostOrPutHelper =  new ApiPostOrPutHelper(context);
		this.apiHostInfo = apiHostInfo;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	/**
	 * The position doubles as the id, so an entry's id changes when entries before it are inserted
	 * or removed.
	 */
	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Declared final so the cancel callbacks below can capture this entry and change its
		// status after the request returns.
		final 	MineServiceType mineService = list.get(position);
		
		// A null entry or an unrecognised service name returns an empty view.
		convertView = new View(mContext);
		if(mineService != null){
			String serviceName = mineService.getServiceName();
			// The holder only groups view lookups within this call; it is never set as a view tag,
			// so every call inflates and looks up its views anew.
			ViewHolder holder = new ViewHolder();
			
			// The service name must match one of these literals exactly and case-sensitively; it
			// picks both the layout and which item remarks fill which views.
			if("teahouse".equals(serviceName)){
				// Inflated with a null parent, so the layout root's own layout parameters are not
				// applied against the list.
				convertView = mLayoutInflater.inflate(R.layout.mine_service_vip_item, null);
				holder.count = (TextView) convertView.findViewById(R.id.tv_num);
				holder.time = (TextView) convertView.findViewById(R.id.tv_arrive_time);
				holder.minute = (TextView) convertView.findViewById(R.id.tv_minute);
				holder.status = (TextView) convertView.findViewById(R.id.tv_status);
				holder.ll_refuse = (LinearLayout) convertView.findViewById(R.id.ll_refuse_reason);
				holder.refuse = (TextView) convertView.findViewById(R.id.tv_refuse_reason);
				holder.ll_cancel = (LinearLayout) convertView.findViewById(R.id.ll_cancel);
				holder.btn_cancel = (Button) convertView.findViewById(R.id.btn_cancel);
				
				// The status text, the greying and the cancel button are all set inside this
				// non-empty check, so an entry with no items keeps the layout's default status
				// text and cancel visibility.
				List<MineServiceItem> itemList = mineService.getItems();
				if(itemList != null && itemList.size() > 0){
					String typeRemark;
					// Items are matched by type remark; a later item with the same remark
					// overwrites the earlier text, and items that match nothing are ignored.
					for(MineServiceItem item : itemList){
						typeRemark = item.getTypeRemark();

						// The raw string value is inserted into the person-count format string
						// without being parsed.
						if("num".equals(typeRemark)){
							String text =  String.format(mContext.getString(R.string.string_person_count),
									item.getValue());
							holder.count.setText(text);
						}else if("arrive_time".equals(typeRemark)){
							holder.time.setText(item.getValue());
						}else if("use_length".equals(typeRemark)){
							String text;
							// Example: 45 uses the minute format with 45; 120 gives hour 2, minute
							// 0 and the hour-only format; 135 gives hour 2, minute 15 and the
							// hour-and-minute format. A non-numeric value makes Integer.valueOf
							// throw NumberFormatException.
							int allMinute = Integer.valueOf(item.getValue());
							if(allMinute < 60){
								text =	 String.format( mContext.getString(R.string.string_staytime_minute),
										allMinute);
							}else{
								int hour = allMinute/60;
								int minute = allMinute%60;
								if(minute == 0){
									text =	String.format(mContext.getString(R.string.string_staytime_hour),	hour);
								}else{
									text =  String.format(mContext.getString(R.string.string_staytime_hour_minute),hour, minute);
								}	
							}
							holder.minute.setText(text);
						}else if( (item.getTypeId() == 50 || REFUSE_REASON.equals(item.getTypeName())) &&
								mineService.getStatus() == STATUS_REFUSE){
							// A refuse-reason item is one with type id 50 or a type name equal to
							// REFUSE_REASON, and it is acted on only when the entry is refused. An
							// empty reason leaves the layout's default reason text in place.
							holder.ll_refuse.setVisibility(View.VISIBLE);
							String reason = item.getValue();
							if(StringUtils.isNotEmpty(reason)){
								holder.refuse.setText(reason);
							}
						}
					}
					// The status code is used directly as the array index, so status 3 reads
					// element 3. Each status array therefore needs an entry at every code that can
					// arrive, including index 7 once a row is cancelled.
					holder.status.setText(mContext.getResources().getStringArray(R.array.fuwu_vip_status)[mineService.getStatus()]);
					
					// Rows that are refused, or at status 5 or above, show hint-coloured text with
					// their leaf views disabled. Status 5 or above includes the cancelled code 7
					// set after a cancel.
					if(mineService.getStatus() >= STATUS_FINISH || mineService.getStatus() == STATUS_REFUSE){
						setContentColor(convertView);
					}
					
					//已预约，可取消
					if(mineService.getStatus() != STATUS_APPLY){
						// Only an entry still at STATUS_APPLY can be cancelled in this service.
						holder.ll_cancel.setVisibility(View.GONE);
					}else{
						holder.ll_cancel.setVisibility(View.VISIBLE);
						holder.btn_cancel.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// The service name sent with the request matches this branch. On a
								// non-zero error code nothing changes locally and the button stays
								// visible.
								mApiPostOrPutHelper.cancelServiceBook(
										"teahouse", mineService.getId(), new ApiPostOrPutResultCallback() {
											
											@Override
											public void onResult(int errorCode) {
												if(errorCode == 0){
													ToastHelper.showToastShort(mContext, R.string.string_yuyueyiquxiao);
													
													// After the status changes in place, the redraw
													// rebuilds this row at status 7. Status 7 is at
													// least STATUS_FINISH and is not STATUS_APPLY, so
													// the row comes back greyed and without the cancel
													// button.
													mineService.setStatus(STATUS_CANCELED);
													MineServiceListAdapter.this.notifyDataSetChanged();
												}
											}
										});
								
							}
						});
					}
					
					
				}
				
			}else if("luggage_check".equals(serviceName)){
				// Follows the same flow as the teahouse row, but fills contact name, check time,
				// count, phone and one goods image instead of arrival time and stay length.
				convertView = mLayoutInflater.inflate(R.layout.mine_service_wpjc_item, null);
				holder.name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.time = (TextView) convertView.findViewById(R.id.tv_time);
				holder.count = (TextView) convertView.findViewById(R.id.tv_count);
				holder.phone = (TextView) convertView.findViewById(R.id.tv_phone);
				holder.status = (TextView) convertView.findViewById(R.id.tv_status);
				holder.image = (ImageView) convertView.findViewById(R.id.iv_goods);
				
				holder.ll_refuse = (LinearLayout) convertView.findViewById(R.id.ll_refuse_reason);
				holder.refuse = (TextView) convertView.findViewById(R.id.tv_refuse_reason);
				holder.ll_cancel = (LinearLayout) convertView.findViewById(R.id.ll_cancel);
				holder.btn_cancel = (Button) convertView.findViewById(R.id.btn_cancel);
				
				List<MineServiceItem> itemList = mineService.getItems();
				if(itemList != null && itemList.size() > 0){
					String typeRemark;
					
					for(MineServiceItem item : itemList){
						typeRemark = item.getTypeRemark();
						if("concat_name".equals(typeRemark)){
							holder.name.setText(item.getValue());
						}else if("check_time".equals(typeRemark)){
							holder.time.setText(item.getValue());
							
						}else if("num".equals(typeRemark)){
							String text =	String.format(	mContext.getString(R.string.string_goods_count),
									item.getValue());
							holder.count.setText(text);
						}else if("concat_mob".equals(typeRemark)){
							holder.phone.setText(item.getValue());
						}else if("upload_object_image".equals(typeRemark)){
							// The raw item value is expanded into a full URL with the host parts
							// from apiHostInfo before it is loaded. A null or empty result leaves
							// the image view unset and unclickable.
							final String imgUrl = JSONTools.formatURL(item.getValue(), apiHostInfo.getSchema(), apiHostInfo.getHost(), apiHostInfo.getContextPath(), 180);

									
							if(imgUrl != null && !imgUrl.equals("")){
								ImageHelper.setImage(mContext, holder.image, imgUrl);
								holder.image.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										// mContext must be an Activity here; otherwise the cast
										// throws ClassCastException when the image is tapped.
										ImageHelper.showBigImageOnly((Activity) mContext, imgUrl);
									}
								});
							}
						}else if( (item.getTypeId() == 50 || REFUSE_REASON.equals(item.getTypeName())) &&
								mineService.getStatus() == STATUS_REFUSE){
							holder.ll_refuse.setVisibility(View.VISIBLE);
							String reason = item.getValue();
							if(StringUtils.isNotEmpty(reason)){
								holder.refuse.setText(reason);
							}
						}
					}
					// Luggage rows read their labels from their own status array, so the same code
					// can show different text in different services.
					holder.status.setText(mContext.getResources().getStringArray(R.array.fuwu_wpjc_status)[mineService.getStatus()]);
					
					if(mineService.getStatus() >= STATUS_FINISH ||mineService.getStatus() == STATUS_REFUSE){
						setContentColor(convertView);
					}
					
					if(mineService.getStatus() != STATUS_APPLY){
						holder.ll_cancel.setVisibility(View.GONE);
					}else{
						holder.ll_cancel.setVisibility(View.VISIBLE);
						holder.btn_cancel.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								mApiPostOrPutHelper.cancelServiceBook(
										"luggage_check", mineService.getId(), new ApiPostOrPutResultCallback() {
											
											@Override
											public void onResult(int errorCode) {
												if(errorCode == 0){
													ToastHelper.showToastShort(mContext, R.string.string_yuyueyiquxiao);
													
													mineService.setStatus(STATUS_CANCELED);
													MineServiceListAdapter.this.notifyDataSetChanged();
												}
											}
										});
								
							}
						});
					}
					
				}
			}else if("gift_pack".equals(serviceName)){
				// This row is built dynamically: each item adds one child to list_ll, an image row
				// for upload_object_image items and a title-and-value text row for all others.
				// Since the layout is inflated fresh on every call, list_ll never holds children
				// from an earlier call.
				convertView = mLayoutInflater.inflate(R.layout.mine_service_lpbz_item, null);
				holder.status = (TextView) convertView.findViewById(R.id.tv_status);
				holder.list_ll = (LinearLayout) convertView.findViewById(R.id.list_ll);
				holder.ll_cancel = (LinearLayout) convertView.findViewById(R.id.ll_cancel);
				holder.btn_cancel = (Button) convertView.findViewById(R.id.btn_cancel);
				
				List<MineServiceItem> itemList = mineService.getItems();
				if(itemList != null && itemList.size() > 0){
					for(MineServiceItem item : itemList){
						if (item.getTypeRemark().equals("upload_object_image")) {
							//图片类

							final View view = mLayoutInflater.inflate(
											R.layout.fuwu_list_image_view, null);
							TextView fuwu_title = (TextView) view
									.findViewById(R.id.tv_pic);
							ImageView imageView = (ImageView) view
										.findViewById(R.id.iv_goods);	
							// Each try block only prints a stack trace, so a failure setting one
							// field still lets the rest of the row be built and added.
							try {
								fuwu_title.setText(item.getTypeName());
							} catch (Exception e) {
								e.printStackTrace();
							}
							try {
								// Unlike luggage_check, the item value is used as the image URL as
								// it is, without JSONTools.formatURL.
								final String imgUrl = item.getValue();
								if(imgUrl != null && !imgUrl.equals("")){
									ImageHelper.setImage(mContext, imageView, imgUrl);
									imageView.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											ImageHelper.showBigImageOnly((Activity) mContext, imgUrl);
										}
									});
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							holder.list_ll.addView(view);
						} else {
							final View view = mLayoutInflater.inflate(
									R.layout.fuwu_list_text_view, null);
							TextView fuwu_title = (TextView) view
									.findViewById(R.id.text_text);
							TextView fuwu_content = (TextView) view
									.findViewById(R.id.tv_content);
							try {
								fuwu_title.setText(item.getTypeName());
							} catch (Exception e) {
								e.printStackTrace();
							}
							try {
								fuwu_content.setText(item.getValue());
							} catch (Exception e) {
								e.printStackTrace();
							}

							holder.list_ll.addView(view);
						}
					}
					
					holder.status.setText(mContext.getResources().getStringArray(R.array.fuwu_lpbz_status)[mineService.getStatus()]);
					
					if(mineService.getStatus() >= STATUS_FINISH ||mineService.getStatus() == STATUS_REFUSE){
						setContentColor(convertView);
					}
					
					// Gift packs stay cancellable through STATUS_PASS: statuses 1 and 2 show the
					// button, and anything above hides it, including the cancelled 7.
					if(mineService.getStatus() > STATUS_PASS){
						holder.ll_cancel.setVisibility(View.GONE);
					}else{
						holder.ll_cancel.setVisibility(View.VISIBLE);
						holder.btn_cancel.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								mApiPostOrPutHelper.cancelServiceBook(
										"gift_pack", mineService.getId(), new ApiPostOrPutResultCallback() {
											
											@Override
											public void onResult(int errorCode) {
												if(errorCode == 0){
													ToastHelper.showToastShort(mContext, R.string.string_yuyueyiquxiao);
													
													mineService.setStatus(STATUS_CANCELED);
													MineServiceListAdapter.this.notifyDataSetChanged();
												}
											}
										});
								
							}
						});
					}
				}
			}else if("objects_upkeep".equals(serviceName)){
				// Every item other than the booking time and the refuse reason is folded into one
				// summary line.
				convertView = mLayoutInflater.inflate(R.layout.mine_service_pjby_item, null);
				holder.items = (TextView) convertView.findViewById(R.id.tv_items);
				holder.time = (TextView) convertView.findViewById(R.id.tv_arrive_time);
				holder.status = (TextView) convertView.findViewById(R.id.tv_status);
				holder.ll_refuse = (LinearLayout) convertView.findViewById(R.id.ll_refuse_reason);
				holder.refuse = (TextView) convertView.findViewById(R.id.tv_refuse_reason);
				holder.ll_cancel = (LinearLayout) convertView.findViewById(R.id.ll_cancel);
				holder.btn_cancel = (Button) convertView.findViewById(R.id.btn_cancel);
				
				List<MineServiceItem> itemList = mineService.getItems();
				if(itemList != null && itemList.size() > 0){
					// Example: item values A and B give "A；B；", with a full-width semicolon after
					// each value, the last one included.
					StringBuffer strItems = new StringBuffer();
					String typeRemark;
					for(MineServiceItem item : itemList){
						typeRemark = item.getTypeRemark();
						if("book_time".equals(typeRemark)){
							holder.time.setText(item.getValue());
						}else if((item.getTypeId() == 50 || REFUSE_REASON.equals(item.getTypeName())) ){
							if(mineService.getStatus() == STATUS_REFUSE){
								holder.ll_refuse.setVisibility(View.VISIBLE);
								String reason = item.getValue();
								if(StringUtils.isNotEmpty(reason)){
									holder.refuse.setText(reason);
								}
							}
						}else{
							// Only the value is appended, without its type name, unlike the
							// dress_modify summary.
							strItems.append(item.getValue() + "；");
						}
					}
					// When every item was matched by an earlier branch, the summary is set to an
					// empty string.
					holder.items.setText(strItems.toString());
					holder.status.setText(mContext.getResources().getStringArray(R.array.fuwu_pjby_status)[mineService.getStatus()]);
					
					if(mineService.getStatus() >= STATUS_FINISH ||mineService.getStatus() == STATUS_REFUSE){
						setContentColor(convertView);
					}
					if(mineService.getStatus() != STATUS_APPLY){
						holder.ll_cancel.setVisibility(View.GONE);
					}else{
						holder.ll_cancel.setVisibility(View.VISIBLE);
						holder.btn_cancel.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								mApiPostOrPutHelper.cancelServiceBook(
										"objects_upkeep", mineService.getId(), new ApiPostOrPutResultCallback() {
											
											@Override
											public void onResult(int errorCode) {
												if(errorCode == 0){
													ToastHelper.showToastShort(mContext, R.string.string_yuyueyiquxiao);
													
													mineService.setStatus(STATUS_CANCELED);
													MineServiceListAdapter.this.notifyDataSetChanged();
												}
											}
										});										
							}
						});
					}
				}
			}else if("dress_modify".equals(serviceName)){
				convertView = mLayoutInflater.inflate(R.layout.mine_service_fsxg_item, null);
				holder.items = (TextView) convertView.findViewById(R.id.tv_items);
				holder.time = (TextView) convertView.findViewById(R.id.tv_arrive_time);
				holder.status = (TextView) convertView.findViewById(R.id.tv_status);
				holder.ll_refuse = (LinearLayout) convertView.findViewById(R.id.ll_refuse_reason);
				holder.refuse = (TextView) convertView.findViewById(R.id.tv_refuse_reason);
				holder.ll_cancel = (LinearLayout) convertView.findViewById(R.id.ll_cancel);
				holder.btn_cancel = (Button) convertView.findViewById(R.id.btn_cancel);
				
				List<MineServiceItem> itemList = mineService.getItems();
				if(itemList != null && itemList.size() > 0){
					StringBuffer strItems = new StringBuffer();
					String typeRemark;
					for(MineServiceItem item : itemList){
						typeRemark = item.getTypeRemark();
						if("arrive_time".equals(typeRemark)){
							holder.time.setText(item.getValue());
						}else if((item.getTypeId() == 50 || REFUSE_REASON.equals(item.getTypeName())) ){
							if(mineService.getStatus() == STATUS_REFUSE){
								holder.ll_refuse.setVisibility(View.VISIBLE);
								String reason = item.getValue();
								if(StringUtils.isNotEmpty(reason)){
									holder.refuse.setText(reason);
								}
							}
						}else{
							// Each summary part joins type name and value with a space; a name
							// Sleeve and a value 2cm give "Sleeve 2cm；".
							strItems.append(item.getTypeName() + " " + item.getValue() + "；");
						}
					}
					holder.items.setText(strItems.toString());
					holder.status.setText(mContext.getResources().getStringArray(R.array.fuwu_fsxg_status)[mineService.getStatus()]);
					
					if(mineService.getStatus() >= STATUS_FINISH ||mineService.getStatus() == STATUS_REFUSE){
						setContentColor(convertView);
					}
					
					if(mineService.getStatus() != STATUS_APPLY){
						holder.ll_cancel.setVisibility(View.GONE);
					}else{
						holder.ll_cancel.setVisibility(View.VISIBLE);
						holder.btn_cancel.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								mApiPostOrPutHelper.cancelServiceBook(
										"dress_modify", mineService.getId(), new ApiPostOrPutResultCallback() {
											
											@Override
											public void onResult(int errorCode) {
												if(errorCode == 0){
													ToastHelper.showToastShort(mContext, R.string.string_yuyueyiquxiao);
													
													mineService.setStatus(STATUS_CANCELED);
													MineServiceListAdapter.this.notifyDataSetChanged();
												} 
											}
										});
							}
						});
					}
				}
			}else if("lost_objects_regist".equals(serviceName)){
				// Every item becomes a title-and-value text row in list_ll whatever its remark;
				// this service has no refuse-reason handling.
				convertView = mLayoutInflater.inflate(R.layout.mine_service_yswpdj_item, null);
				holder.status = (TextView) convertView.findViewById(R.id.tv_status);
				holder.ll_cancel = (LinearLayout) convertView.findViewById(R.id.ll_cancel);
				holder.btn_cancel = (Button) convertView.findViewById(R.id.btn_cancel);
				holder.list_ll = (LinearLayout) convertView.findViewById(R.id.list_ll);
				
				List<MineServiceItem> itemList = mineService.getItems();
				if(itemList != null && itemList.size() > 0){
					for(MineServiceItem item : itemList){
						final View view = mLayoutInflater.inflate(
								R.layout.fuwu_list_text_view, null);
						TextView fuwu_title = (TextView) view
								.findViewById(R.id.text_text);
						TextView fuwu_content = (TextView) view
								.findViewById(R.id.tv_content);
						try {
							fuwu_title.setText(item.getTypeName());
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							fuwu_content.setText(item.getValue());
						} catch (Exception e) {
							e.printStackTrace();
						}
						holder.list_ll.addView(view);
					}
					
					holder.status.setText(mContext.getResources().getStringArray(R.array.fuwu_yswpdj_status)[mineService.getStatus()]);
					
					if(mineService.getStatus() >= STATUS_FINISH ||mineService.getStatus() == STATUS_REFUSE){
						setContentColor(convertView);
					}
					
					// This service uses a different cancel rule: only STATUS_PASS and STATUS_OK
					// show the button, while STATUS_APPLY hides it.
					if(mineService.getStatus() == STATUS_PASS || mineService.getStatus() == STATUS_OK){
						holder.ll_cancel.setVisibility(View.VISIBLE);
						holder.btn_cancel.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								mApiPostOrPutHelper.cancelServiceBook(
										"lost_objects_regist", mineService.getId(), new ApiPostOrPutResultCallback() {
											
											@Override
											public void onResult(int errorCode) {
												if(errorCode == 0){
													ToastHelper.showToastShort(mContext, R.string.string_yuyueyiquxiao);
													
													mineService.setStatus(STATUS_CANCELED);
													MineServiceListAdapter.this.notifyDataSetChanged();
												}
											}
										});
								
							}
						});
					}else{
						holder.ll_cancel.setVisibility(View.GONE);
					}
				}
			}
		}
		
		// Every path returns a newly created view; the convertView passed in by the list is
		// replaced at the top and never reused.
		return convertView;
	}

	
	/**
	 * 将文字设为提示色，并禁用所有子控件
	 * @param view
	 */
	private void setContentColor(View view){
		ViewGroup viewGroup;
		
		// Recurses depth first. ViewGroups are only walked and stay enabled, and only leaf views
		// are disabled; leaf TextViews, which include Buttons, also get the hint text colour.
		if(view instanceof ViewGroup){
			viewGroup = (ViewGroup)view;
			for(int i = 0; i < viewGroup.getChildCount(); i ++){
				View child = viewGroup.getChildAt(i);
				
				setContentColor(child);
			}
		}else{
			if(view instanceof TextView){
				TextView tv = (TextView)view;
				tv.setTextColor(mContext.getResources().getColor(R.color.textColorHint));
			}
			
			view.setEnabled(false);
		}
	}
	
	
	/**
	 * One holder class serves all six layouts; each branch fills only the fields its layout has,
	 * and the rest stay null for that call.
	 */
	static class ViewHolder{
		
		//vip
		TextView count;
		TextView time;
		TextView minute;
		
		TextView name;
		TextView phone;
		TextView status;
		
		TextView items;
		
		ImageView image;
		
		/**
		 * ll_refuse holds the refuse text and is made visible only for a refused entry that has a
		 * refuse-reason item; ll_cancel holds btn_cancel.
		 */
		LinearLayout ll_refuse;
		TextView refuse;
		LinearLayout ll_cancel;
		Button btn_cancel;
		
		TextView tv_remark;
		
		TextView have_date;
		
		
		/**
		 * The gift_pack and lost_objects_regist rows fill this container with one inflated child
		 * per item.
		 */
		LinearLayout list_ll;
	}

}
