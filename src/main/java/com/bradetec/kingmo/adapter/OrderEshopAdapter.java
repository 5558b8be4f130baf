/*
 * Shows a list of shop orders as rows, one per order, each built fresh in getView. For every order
 * the row gets one sub-row per non-null item, and the item quantities and fees are summed into the
 * footer totals. The order status then sets the status label and which action buttons appear and
 * what they do. A review-state suffix is added after that, and a click on the row opens the order
 * detail. Cancelling an order goes through a confirm dialog and an API call, then marks the shared
 * list entry closed and sends a broadcast.
 */
package com.bradetec.kingmo.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.APIHostInfo;
import com.bradetec.kingmo.bean.OrderInfo;
import com.bradetec.kingmo.bean.OrderItem;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.kingmo.helper.TemplatePagesHelper;
import com.bradetec.kingmo.helper.api.ApiPostOrPutHelper;
import com.bradetec.kingmo.helper.api.ApiPostOrPutResultCallback;
import com.bradetec.weibo.helper.common.BitmapShowHelper;
import com.bradetec.kingmo.helper.common.JSONTools;
import com.bradetec.kingmo.helper.common.SweetDialogHelper;
import com.bradetec.kingmo.helper.common.ToastHelper;
import com.bradetec.kingmo.javascript.BrowserJSInterface;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class OrderEshopAdapter extends BaseAdapter {
	
	/**
	 * 我的订单状态列表
	 */
	// 订单状态说明：
	// 1=待付款,2=部分到店付款,3=待到店提货,4=待送货上门,5=待客户自提货,
	// 6=已审核完成,7=已取消,8=已评论,9=已付款待审核,10=部分提货关闭订单,11=部分退货,12=待消费
	public static final int ORDER_STATUS_WAIT_PAY = 1; // 待付款
	/**
	 * Status 8 gets the same finished label as status 6 in getView and shows no buttons.
	 */
	public static final int ORDER_STATUS_WAIT_COMMENT = 8; // 已经评论
	public static final int ORDER_STATUS_PAY_VERIFYING = 9; // 付款待审核
	public static final int ORDER_STATUS_PARTIAL_CLOSED = 10; // 10=部分提货关闭订单
	public static final int ORDER_STATUS_CLOSED = 7; // 7=关闭订单
	public static final int ORDER_STATUS_REFUNDING = 11; // 11=部分退货
																			// 退货中
	public static final int ORDER_STATUS_WAIT_TAKE_DELIVERY = 5; // 客户自提：待自取
																							// 物流配送：待收货
	public static final int ORDER_STATUS_WAIT_PICKUP = 3; // 客户自提：已付款待自提
																					// 物流配送：已付款待发货
	public static final int ORDER_STATUS_WAIT_DELIVERY = 4; // 4=待送货上门
	public static final int ORDER_STATUS_FINISHED = 6; // 已完成
	public static final int ORDER_STATUS_WAIT_CONSUME = 12; // 12=待消费
	/**
	 * Status 2 shows a refund-request button and a pay button that pays through BrowserJSInterface
	 * rather than TemplatePagesHelper.
	 */
	public static final int ORDER_STATUS_PARTIAL_PAYED = 2; // 已经部分到店付款
	
	// 订单评论状态：1=待审核,2=审核成功,3=审核不成功
	public static final int ORDERS_WAIT_AUDITING = 1;
	/**
	 * Only ORDERS_WAIT_AUDITING and ORDERS_AUDIT_FAILED change the row text; 2 and 4 add no suffix
	 * to the status label.
	 */
	public static final int ORDERS_AUDIT_SUCCESS = 2;
	public static final int ORDERS_AUDIT_FAILED = 3;
	public static final int ORDERS_UNPUB_AUDIT = 4; // 评论
	
	/**
	 * Used for both the order row and each item sub-row.
	 */
	private LayoutInflater mLayoutInflater;
	/**
	 * Held by reference, so the cancel callback's setOrderStatus changes the caller's OrderInfo
	 * objects.
	 */
	private List<OrderInfo> list;
	private Context context;
	/**
	 * Supplies schema, host and context path for building each item image URL.
	 */
	private APIHostInfo apiHostInfo;
	/**
	 * One helper is shared by every row's cancel button.
	 */
	private ApiPostOrPutHelper mApiPostOrPutHelper;

	/**
	 * A null list becomes an empty list, so getCount returns 0 and getView never reads a missing
	 * list.
	 */
	public OrderEshopAdapter(Context context, List<OrderInfo> list, APIHostInfo apiHostInfo) {
		this.context = context;
		this.mLayoutInflater = LayoutInflater.from(context);
		this.apiHostInfo = apiHostInfo;
		mApiPostOrPutHelper = new ApiPostOrPutHelper(context);
		
		this.list = list;
		if (this.list == null) {
			this.list = new ArrayList<OrderInfo>();
		}
	}

	@Override
	public int getCount() {
		// The row count is the list size, including null entries, which getView renders as a bare
		// inflated row.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position; getView reads orders straight from list instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable if the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The convertView passed in is replaced by a newly inflated row, so each call starts with
		// an empty item container and default button visibility.
		convertView = this.mLayoutInflater.inflate(R.layout.layout_mine_order_list_item, null);
		
		// 构造缓存Holder
		ViewHolder holder = new ViewHolder();

		// The order number is shown in the view with id tv_remark.
		holder.tv_sn = (TextView) convertView.findViewById(R.id.tv_remark);
		holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
		holder.tv_total_count = (TextView) convertView.findViewById(R.id.tv_total_count);
		holder.tv_total_price = (TextView) convertView.findViewById(R.id.tv_total_price);
		holder.ll_buttons = (LinearLayout) convertView.findViewById(R.id.ll_buttons);
		holder.ll_btn1 = (LinearLayout) convertView.findViewById(R.id.ll_btn1);
		holder.ll_btn2 = (LinearLayout) convertView.findViewById(R.id.ll_btn2);
		holder.ll_btn3 = (LinearLayout) convertView.findViewById(R.id.ll_btn3);
		holder.tv_btn1 = (TextView) convertView.findViewById(R.id.tv_btn1);
		holder.tv_btn2 = (TextView) convertView.findViewById(R.id.tv_btn2);
		holder.tv_btn3 = (TextView) convertView.findViewById(R.id.tv_btn3);
		holder.ll_items = (LinearLayout) convertView.findViewById(R.id.ll_item_list);
		
		// Guards against a position at or past the end of the list; such a row is returned without
		// data or listeners.
		if(position < list.size()){
			final OrderInfo orderInfo = list.get(position);
			if(orderInfo != null){
				final int orderId = orderInfo.getId();
				// Captured as final so the click listeners below can use the value it had when the
				// row was built.
				final int status = orderInfo.getOrderStatus();
				
				holder.tv_sn.setText(orderInfo.getOrderSn());
				
				int totalCount = 0;
				BigDecimal totalPrice = new BigDecimal(0);
	
				DecimalFormat df = new DecimalFormat("0.00");
				
				List<OrderItem> orderItemList = orderInfo.getOrderItems();
				if(orderItemList != null){
					for (OrderItem orderItem : orderItemList) {
						if(orderItem != null){
							// Inflated with a null parent and added to ll_items below, once per
							// non-null item.
							View item = mLayoutInflater.inflate(R.layout.layout_order_item, null);
						    
						    ImageView icon = (ImageView) item.findViewById(R.id.iv_icon);
						    TextView name = (TextView) item.findViewById(R.id.tv_name);
						    TextView price = (TextView) item.findViewById(R.id.tv_price);
						    TextView count = (TextView) item.findViewById(R.id.tv_count);
							TextView tv_comment_status = (TextView) item.findViewById(R.id.tv_comment_status);
						    // 加载并显示图片
						    final String img = JSONTools.formatURL(orderItem.getImage(), this.apiHostInfo.getSchema(), this.apiHostInfo.getHost(), this.apiHostInfo.getContextPath(), 180);
						    BitmapShowHelper.show(context, icon, img);
						    
						    // 显示标题
						    name.setText(orderItem.getName());
						    
						    // 显示价格
						    final String fee = orderItem.getTotalFee();
						    // fee must be a decimal string; new BigDecimal throws on null or
						    // non-numeric text. Summing in BigDecimal keeps the total exact, e.g.
						    // "0.1" + "0.2" gives exactly 0.3.
						    totalPrice = totalPrice.add(new BigDecimal(fee));
						    // The same fee string is parsed again as a double just for display,
						    // e.g. "12.5" shows as 12.50.
						    price.setText(String.format(context.getString(R.string.string_price_value), df.format(Double.valueOf(fee))));
						    
						    // 计算商品数量
						    final int itemCount = orderItem.getCount();
						    // Adds the item quantity, not 1, so two items with counts 2 and 3 give
						    // a total of 5.
						    totalCount += itemCount;
						    count.setText(String.format(context.getString(R.string.string_count_value), itemCount));

							// The item status label is visible only while the order status is 3;
							// for any other order status it is hidden, though its text is still
							// set below.
							if(status == ORDER_STATUS_WAIT_PICKUP) {
								tv_comment_status.setVisibility(View.VISIBLE);
							} else {
								tv_comment_status.setVisibility(View.GONE);
							}

							// Item status values 2 to 8 pick a label; any other value leaves the
							// text from the layout.
							int commentStatus = orderItem.getStatus();
							if(commentStatus == 2) {
								tv_comment_status.setText("退货中");
							} else if(commentStatus == 3) {
								tv_comment_status.setText("部分退货");
							} else if(commentStatus == 4) {
								tv_comment_status.setText("已退货");
							} else if(commentStatus == 5) {
								tv_comment_status.setText("已提货");
							} else if(commentStatus == 6) {
								tv_comment_status.setText("部分提货");
							} else if(commentStatus == 7) {
								tv_comment_status.setText("已消费");
							} else if(commentStatus == 8) {
								tv_comment_status.setText("部分消费");
							}
						    
						    // 加入列表
						    holder.ll_items.addView(item);
						}
					}
				}
				// Taken from the first list element only, and stays 0 if the list is null, empty
				// or starts with a null.
				int shopId = 0;
				if(orderItemList != null && orderItemList.size() > 0){
					int itemCount = orderItemList.size();
					if (itemCount > 0) {
						OrderItem orderItem = orderItemList.get(0);
						
						if(orderItem != null){
							shopId = orderItem.getShopId();
						}
					}
				}
				
				// 显示商品总数等信息
			    holder.tv_total_count.setText(String.format(context.getString(R.string.string_total_count), totalCount));
			    // The total goes through df like each item line, e.g. "12.5" + "3" shows 15.50.
			    holder.tv_total_price.setText(String.format(context.getString(R.string.string_price_value), df.format(totalPrice)));
			    
				// 按钮
		        if (status == ORDER_STATUS_WAIT_PAY) {
		        	// 待付款
		        	holder.tv_status.setText(R.string.string_wait_pay);
		        	holder.tv_btn2.setText(R.string.string_quxiaodingdan);
		        	holder.tv_btn3.setText(R.string.string_go_pay);

		        	// Cancel runs only after the dialog is confirmed; a non-zero errorCode from
		        	// cancelOrder produces no message and leaves the order unchanged.
		        	holder.ll_btn2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							SweetDialogHelper.showNormalDialog(context, null, context.getString(R.string.fragment_quxiaodingdan), new SweetDialogHelper.SweetDialogClickCallback() {
								@Override
								public void onClickConfirm() {
									// 取消订单
									mApiPostOrPutHelper.cancelOrder(orderId, new ApiPostOrPutResultCallback() {
										@Override
										public void onResult(int errorCode) {
											if(errorCode == 0){
												ToastHelper.showToastShort(context, R.string.string_api_success);
												// The entry is looked up
												// by the position captured when this row was built,
												// so the list must not be reordered or shrunk before
												// the callback returns. The same id and status are
												// broadcast for other listeners.
												list.get(position).setOrderStatus(ORDER_STATUS_CLOSED);

												// Receivers match on this action string and read the
												// orderId and orderStatus extras.
												Intent intent = new Intent("broadcast_refresh_mine_orders");
												intent.putExtra("orderId", orderInfo.getId());
												intent.putExtra("orderStatus", ORDER_STATUS_CLOSED);

												context.sendBroadcast(intent);
											}
										}
									});
								}

								@Override
								public void onClickCancel() {

								}
							});
						}
					});

					holder.ll_btn3.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							TemplatePagesHelper templatePagesHelper = new TemplatePagesHelper(context);
							// Opens the pay screen for this order id with the "eshop" tag, passing
							// the tapped view.
							templatePagesHelper.goActivityPayOrderPay(context, orderId, "eshop", v);
						}
					});
	            } else if (status == ORDER_STATUS_PARTIAL_PAYED) {
	            	// 部分付款
	            	holder.tv_status.setText(R.string.string_partial_pickup);
	            	holder.tv_btn2.setText(R.string.string_shenqingtuikuan);
	            	holder.tv_btn3.setText(R.string.string_go_pay);

	            	holder.ll_btn2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Passes the whole OrderInfo, not just the id, to the refund screen.
							ActivityStartHelper.goOrderRefundFragment(context, orderInfo, v);
						}
					});
					
					holder.ll_btn3.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The order id is sent as a string together with a result page path
							// and the "eshop" tag.
							new BrowserJSInterface(context).pay(String.valueOf(orderId), "pay/orderResult.html", "eshop");
						}
					});
	            } else if (status == ORDER_STATUS_WAIT_PICKUP) {
	            	// 待自提
	            	holder.tv_status.setText(R.string.string_wait_pickup);
	            	holder.tv_btn2.setText(R.string.string_shenqingtuikuan);
	            	holder.tv_btn3.setText(R.string.string_go_pickup);

	            	holder.ll_btn2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ActivityStartHelper.goOrderRefundFragment(context, orderInfo, v);
						}
					});

					holder.ll_btn3.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// 去自提=订单详情
							ActivityStartHelper.goOrderDetailFragment(context, orderId, v);
						}
					});
	            } else if (status == ORDER_STATUS_WAIT_DELIVERY) {
	            	// 待发货
	            	holder.tv_status.setText(R.string.string_wait_delivery);
	            	// Only the third button is hidden; the second stays visible as a refund
	            	// request.
	            	holder.ll_btn3.setVisibility(View.GONE);
	            	holder.tv_btn2.setText(R.string.string_shenqingtuikuan);

					holder.ll_btn2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ActivityStartHelper.goOrderRefundFragment(context, orderInfo, v);
						}
					});
	            } else if (status == ORDER_STATUS_WAIT_TAKE_DELIVERY) {
	            	// 待收货
	            	holder.tv_status.setText(R.string.string_wait_take_delivery);
					// Hiding the container is enough here; the individual buttons keep their
					// default visibility.
					holder.ll_buttons.setVisibility(View.GONE);
	            } else if (status == ORDER_STATUS_FINISHED) {
	            	// 已完成
	            	holder.tv_status.setText(R.string.string_order_finished);
					holder.ll_buttons.setVisibility(View.GONE);
	            } else if (status == ORDER_STATUS_CLOSED) {
	            	// 已关闭
	            	holder.tv_status.setText(R.string.string_order_closed);
					holder.ll_buttons.setVisibility(View.GONE);
	            } else if (status == ORDER_STATUS_WAIT_COMMENT) {
	            	// 待评价
	            	holder.tv_status.setText(R.string.string_order_finished);
					holder.ll_buttons.setVisibility(View.GONE);
	            } else if (status == ORDER_STATUS_PAY_VERIFYING) {
	            	// 待审核付款
	            	holder.tv_status.setText(R.string.string_pay_verifying);
					// All three visibility calls are made, so the button bar and both buttons end
					// up GONE.
					holder.ll_btn2.setVisibility(View.GONE);
					holder.ll_btn3.setVisibility(View.GONE);
					holder.ll_buttons.setVisibility(View.GONE);
	            } else if (status == ORDER_STATUS_PARTIAL_CLOSED) {
	            	// 部分关闭
	            	holder.tv_status.setText(R.string.string_order_closing);
					holder.ll_btn2.setVisibility(View.GONE);
					holder.ll_btn3.setVisibility(View.GONE);
					holder.ll_buttons.setVisibility(View.GONE);
	            } else if (status == ORDER_STATUS_REFUNDING) {
	            	// 部分退货
	            	holder.tv_status.setText(R.string.string_order_refunding);
					holder.ll_btn2.setVisibility(View.GONE);
					holder.ll_btn3.setVisibility(View.GONE);
					holder.ll_buttons.setVisibility(View.GONE);
	            } else {
	            	// 状态未知
	            	holder.tv_status.setText(R.string.string_order_status_unknow);
					// Any status without its own branch, including a value from the comment-status
					// range, gets the unknown label and no buttons.
					holder.ll_buttons.setVisibility(View.GONE);
	            }

				// This must run after the status branches, because it appends to whatever status
				// text they set, giving "status/label".
				int checkStatus = orderInfo.getCheckStatus();
				// Example: a status-1 order waiting for review shows the wait-pay text, then "/",
				// then the pending-review string.
				if(checkStatus == ORDERS_WAIT_AUDITING) { // 待审核
					String statusString = holder.tv_status.getText().toString();
					holder.tv_status.setText(statusString + "/" + context.getString(R.string.string_daishenhe));
				} else if(checkStatus == ORDERS_AUDIT_FAILED) { // 审核失败
					String statusString = holder.tv_status.getText().toString();
					holder.tv_status.setText(statusString + "/" + context.getString(R.string.string_shenheshibai));
				}

				// 设置点监听
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping anywhere else on the row opens the same detail screen as the
						// pickup button.
						ActivityStartHelper.goOrderDetailFragment(context, orderId, v);
					}
				});
			}
		}
		
		return convertView;
	}

	// 缓存Holder
	static class ViewHolder {
		/**
		 * Bound to the tv_remark view, although it holds the order number.
		 */
		TextView tv_sn;
		TextView tv_status;
		TextView tv_total_price;
		TextView tv_total_count;
		
		/**
		 * Only tv_btn2 and tv_btn3 receive text in getView.
		 */
		TextView tv_btn1;
		TextView tv_btn2;
		TextView tv_btn3;
		
		/**
		 * getView hides this for every status except 1, 2, 3 and 4, which leaves those four with
		 * visible buttons.
		 */
		LinearLayout ll_buttons;
		LinearLayout ll_btn1;
		LinearLayout ll_btn2;
		LinearLayout ll_btn3;
		
		/**
		 * Receives one item sub-row for each non-null OrderItem, in list order.
		 */
		LinearLayout ll_items;
	}
	
}
