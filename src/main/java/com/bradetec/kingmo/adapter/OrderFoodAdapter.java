/*
 * Lists food orders: each row shows the order number, then a header and dish rows for each booth,
 * then summed quantity and price, a status label and action buttons chosen by the order status.
 * getView inflates a new row on every call and fills it from the FoodOrderInfo at that position.
 * The cancel action asks for confirmation, then calls the cancel API through the shared
 * ApiPostOrPutHelper. On error code 0 it marks the list entry closed and broadcasts the order id
 * and new status. Other buttons, and the row itself, open the detail, refund or payment screens
 * for the order id captured when the row was drawn.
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
import com.bradetec.kingmo.bean.FoodInfo;
import com.bradetec.kingmo.bean.FoodOrderInfo;
import com.bradetec.kingmo.bean.FoodOrderItemInfo;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.kingmo.helper.TemplatePagesHelper;
import com.bradetec.kingmo.helper.api.ApiPostOrPutHelper;
import com.bradetec.kingmo.helper.api.ApiPostOrPutResultCallback;
import com.bradetec.weibo.helper.common.BitmapShowHelper;
import com.bradetec.kingmo.helper.common.JSONTools;
import com.bradetec.kingmo.helper.common.SweetDialogHelper;
import com.bradetec.kingmo.helper.common.ToastHelper;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class OrderFoodAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;

	/**
	 * Never null after construction, because a null argument is replaced by an empty list, which
	 * makes getCount return 0. It is kept by reference, so the status written after a cancel lands
	 * in the caller's own list.
	 */
	private List<FoodOrderInfo> list;

	private Context context;

	private APIHostInfo apiHostInfo;

	/**
	 * One helper is built per adapter and shared by the cancel action of every row.
	 */
	private ApiPostOrPutHelper mApiPostOrPutHelper;

	/**
	 * Status codes compared with FoodOrderInfo.getOrderStatus() in getView; code 4 is also written
	 * into the list after a successful cancel.
	 */
	public static final int ORDER_STATUS_WAIT_RECEIVE = 1;

	public static final int ORDER_STATUS_RECEIVE_NO_GET = 2;

	public static final int ORDER_STATUS_WAIT_PAY = 3;

	public static final int ORDER_STATUS_HAVE_CLOSE = 4;

	public static final int ORDER_STATUS_FINISHED = 5;

	public static final int ORDER_STATUS_RETURN = 6;

	public static final int ORDER_STATUS_CONFIRMATION = 7;

	public static final int ORDER_STATUS_HAVE_GET_FOOD = 8;

	public static final int ORDER_STATUS_SOME_TAKE_FOOD = 9;

	public OrderFoodAdapter(Context context, List<FoodOrderInfo> list,
			APIHostInfo apiHostInfo) {
		this.context = context;
		mLayoutInflater = LayoutInflater.from(context);
		this.apiHostInfo = apiHostInfo;
		mApiPostOrPutHelper = new ApiPostOrPutHelper(context);

		this.list = list;
		if (this.list == null) {
			this.list = new ArrayList<FoodOrderInfo>();
		}
	}

	@Override
	public int getCount() {
		return list.size();

	}

	/**
	 * Returns null for every position, so rows get their data from the locals captured in getView
	 * and not through getItem.
	 */
	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View arg1, ViewGroup arg2) {

		// A new row is inflated on each call and arg1 is ignored, so the booth and dish views
		// added below never stack onto a reused row. The cost is a full inflate for every row
		// drawn.
		View view = mLayoutInflater.inflate(
				R.layout.layout_mine_order_list_item, null);

		// The holder is local to this call and never stored as a tag; it only groups the lookups.
		ViewHolder holder = new ViewHolder();
		holder.tv_sn = (TextView) view.findViewById(R.id.tv_remark);
		holder.tv_status = (TextView) view.findViewById(R.id.tv_status);
		holder.tv_total_count = (TextView) view
				.findViewById(R.id.tv_total_count);
		holder.tv_total_price = (TextView) view
				.findViewById(R.id.tv_total_price);

		holder.ll_buttons = (LinearLayout) view.findViewById(R.id.ll_buttons);

		holder.ll_btn1 = (LinearLayout) view.findViewById(R.id.ll_btn1);
		holder.ll_btn2 = (LinearLayout) view.findViewById(R.id.ll_btn2);
		holder.ll_btn3 = (LinearLayout) view.findViewById(R.id.ll_btn3);

		holder.tv_btn1 = (TextView) view.findViewById(R.id.tv_btn1);
		holder.tv_btn2 = (TextView) view.findViewById(R.id.tv_btn2);
		holder.tv_btn3 = (TextView) view.findViewById(R.id.tv_btn3);

		holder.ll_items = (LinearLayout) view.findViewById(R.id.ll_item_list);

		// A position past the end of the list, or a null order, returns the plain inflated layout
		// with no text and no click handler.
		if (position < list.size()) {
			final FoodOrderInfo orderInfo = list.get(position);
			if (orderInfo == null)
				return view;

			// Captured as final so the click listeners below use this row's order id.
			final int orderId = orderInfo.getId();
			int status = orderInfo.getOrderStatus();
			holder.tv_sn.setText(orderInfo.getOrderSn());

			int totalCount = 0;
			DecimalFormat df = new DecimalFormat("0.00");

			// Summed as BigDecimal so decimal fees add exactly: "0.10" plus "0.20" gives 0.30. It
			// is shown with two decimals like each line, so "12.5" plus "3" prints "15.50".
			BigDecimal totalPrice = new BigDecimal(0);

			// If the dishes list is null, the totals show 0 and 0.00. A booth entry with a null
			// dish list is skipped, and it gets no header.
			List<FoodOrderItemInfo> foodOrderList = orderInfo.getOrderDishes();

			if (foodOrderList != null) {
				for (FoodOrderItemInfo foodOrderItemInfo : foodOrderList) {

					List<FoodInfo> orderItemList = foodOrderItemInfo
							.getDishItems();
					if (orderItemList != null) {

						// Each booth gets a header row with its name, followed by one row for each
						// non-null dish.
						View top = mLayoutInflater.inflate(
								R.layout.layout_order_text, null);
						TextView shopName = (TextView) top
								.findViewById(R.id.shop_name);
						shopName.setText(foodOrderItemInfo.getBoothName());
						holder.ll_items.addView(top);

						for (FoodInfo orderItem : orderItemList) {
							if (orderItem == null)
								continue;

							View item = mLayoutInflater.inflate(
									R.layout.layout_order_item, null);
							item.setBackgroundColor(context.getResources()
									.getColor(R.color.pop_bg_light));

							ImageView icon = (ImageView) item
									.findViewById(R.id.iv_icon);
							TextView name = (TextView) item
									.findViewById(R.id.tv_name);
							TextView price = (TextView) item
									.findViewById(R.id.tv_price);
							TextView count = (TextView) item
									.findViewById(R.id.tv_count);
							TextView tv_comment_status = (TextView) item
									.findViewById(R.id.tv_comment_status);

							// Builds the image address from the dish image value and the host's
							// schema, host and context path; 180 is passed through to
							// JSONTools.formatURL unchanged.
							String img = JSONTools.formatURL(
									orderItem.getDishImage(),
									apiHostInfo.getSchema(),
									apiHostInfo.getHost(),
									apiHostInfo.getContextPath(), 180);

							BitmapShowHelper.show(context, icon, img);
							name.setText(orderItem.getDishName());

							String fee = orderItem.getTotalFee();

							// The fee string is parsed exactly into the running BigDecimal and
							// separately as a double only for display. A null or non-numeric fee
							// throws here and aborts the row.
							totalPrice = totalPrice.add(new BigDecimal(fee));
							// A fee of "7.5" is shown as df.format(7.5), which gives "7.50",
							// inside the string_price_value format.
							price.setText(String.format(
									context.getString(R.string.string_price_value),
									df.format(Double.valueOf(fee))));

							// Quantities add into totalCount for the summary line; dishes with
							// counts 2 and 3 give a total of 5.
							int c = orderItem.getCount();
							totalCount += c;
							count.setText(String.format(
									context.getString(R.string.string_count_value),
									c));
							count.setText(String.format(
									context.getString(R.string.string_count_value),
									c));
							// The per-dish pickup label is visible only while the whole order is
							// in status 2, and is hidden for every other order status.
							if(status == OrderFoodAdapter.ORDER_STATUS_RECEIVE_NO_GET)
								tv_comment_status.setVisibility(View.VISIBLE);
							else
								tv_comment_status.setVisibility(View.GONE);
							// Item status 1, 2 or 3 sets a fixed label. Any other value leaves the
							// layout's own text in the label.
							int commentStatus=orderItem.getStatus();
							if(commentStatus==1){
								tv_comment_status.setText(new String("已取餐"));
							}else if(commentStatus==2){
								tv_comment_status.setText(new String("未取餐"));
								}
							else if(commentStatus==3){
								tv_comment_status.setText(new String("已退单"));
							}

							
							holder.ll_items.addView(item);
						}
					}
				}
			}

			holder.tv_total_count.setText(String.format(
					context.getString(R.string.string_total_count), totalCount));
			holder.tv_total_price.setText(String.format(
					context.getString(R.string.string_price_value),
					df.format(totalPrice)));

			// Only statuses 3, 1, 2 and 9 keep the button bar. Every other value, including
			// unknown ones, hides ll_buttons.
			if (status == ORDER_STATUS_WAIT_PAY) {// 待付款
				holder.tv_status.setText(R.string.string_wait_pay);
				holder.tv_btn2.setText(R.string.string_quxiaodingdan);
				holder.tv_btn3.setText(R.string.string_go_pay);

				holder.ll_btn2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// The API call runs only when the user confirms; cancelling the dialog
						// does nothing.
						SweetDialogHelper.showNormalDialog(context, null,
								context.getString(R.string.fragment_quxiaodingdan),
								new SweetDialogHelper.SweetDialogClickCallback() {
									@Override
									public void onClickCancel() {
									}

									@Override
									public void onClickConfirm() {
										mApiPostOrPutHelper
												.cancelOrder(
														orderId,
														new ApiPostOrPutResultCallback() {
															@Override
															public void onResult(
																	int errorCode) {
																// Only error code 0 changes anything; on any other
																// code this callback leaves the list untouched and
																// shows no message.
																if (errorCode == 0) {
																	ToastHelper.showToastShort(
																			context,
																			R.string.string_api_success);
																	// Updates the list entry in place, using the
																	// position captured when this row was drawn.
																	list.get(position)
																			.setOrderStatus(
																					ORDER_STATUS_HAVE_CLOSE);

																	// The broadcast carries the order id and status 4
																	// under the keys "orderId" and "orderStatus"; a
																	// receiver must register for this exact action
																	// string.
																	Intent intent = new Intent(
																			"broadcast_refresh_mine_food_orders");
																	intent.putExtra(
																			"orderId",
																			orderInfo.getId());
																	intent.putExtra(
																			"orderStatus",
																			ORDER_STATUS_HAVE_CLOSE);
																	context.sendBroadcast(intent);
																}
															}
														});
									}
								});
					}
				});

				holder.ll_btn3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						TemplatePagesHelper templatePagesHelper = new TemplatePagesHelper(
								context);
						// Opens payment for this order, passing the fixed type "foodplaza" and the
						// tapped view.
						templatePagesHelper.goActivityPayOrderPay(context,
								orderId, "foodplaza", v);
					}
				});

			} else if (status == ORDER_STATUS_WAIT_RECEIVE) {// 待接单
				holder.tv_status.setText(R.string.string_wait_receive);
				holder.tv_btn2.setText(R.string.string_shenqingtuikuan);
				// Orders waiting for acceptance offer only a refund request, so the third button
				// is hidden.
				holder.ll_btn3.setVisibility(View.GONE);
				holder.ll_btn2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ActivityStartHelper.goFoodOrderRefundFragment(context,
								orderInfo, v);
					}
				});
			} else if (status == ORDER_STATUS_RECEIVE_NO_GET) {// 待取餐
				holder.tv_status.setText(R.string.string_wait_getfood);
				holder.tv_btn2.setText(R.string.string_shenqingtuikuan);
				holder.tv_btn3.setText(R.string.string_go_qucan);

				holder.ll_btn3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ActivityStartHelper.goFoodOrderDetailFragment(context,
								orderId, v);
					}
				});

				holder.ll_btn2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ActivityStartHelper.goFoodOrderRefundFragment(context,
								orderInfo, v);
					}
				});

			} else if (status == ORDER_STATUS_SOME_TAKE_FOOD) {// 部分取餐
				holder.tv_status.setText(R.string.string_part_getfood);
				holder.tv_btn3.setText(R.string.string_go_qucan);
				holder.ll_btn2.setVisibility(View.GONE);
				holder.ll_btn3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ActivityStartHelper.goFoodOrderDetailFragment(context,
								orderId, v);
					}
				});

			} else if (status == ORDER_STATUS_HAVE_GET_FOOD) {
				holder.tv_status.setText(R.string.string_have_get_food);
				holder.ll_btn2.setVisibility(View.GONE);
				holder.ll_btn3.setVisibility(View.GONE);
				holder.ll_buttons.setVisibility(View.GONE);
			} else if (status == ORDER_STATUS_FINISHED) {
				holder.tv_status.setText(R.string.string_order_finished);
				holder.ll_buttons.setVisibility(View.GONE);
			} else if (status == ORDER_STATUS_HAVE_CLOSE) {// 已关闭
				holder.tv_status.setText(R.string.string_order_closed);
				holder.ll_buttons.setVisibility(View.GONE);
			} else if (status == ORDER_STATUS_RETURN) {// 退单中
				holder.tv_status.setText(R.string.string_order_closing);
				holder.ll_btn2.setVisibility(View.GONE);
				holder.ll_btn3.setVisibility(View.GONE);
				holder.ll_buttons.setVisibility(View.GONE);
			} else if (status == ORDER_STATUS_CONFIRMATION) {
				holder.tv_status.setText(R.string.string_order_sure);
				holder.ll_btn2.setVisibility(View.GONE);
				holder.ll_btn3.setVisibility(View.GONE);
				holder.ll_buttons.setVisibility(View.GONE);
			} else {

				holder.tv_status.setText(R.string.string_order_status_unknow);
				holder.ll_buttons.setVisibility(View.GONE);
			}

			// Tapping the row outside the buttons opens the order detail, whatever the status.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					ActivityStartHelper.goFoodOrderDetailFragment(context,
							orderId, v);
				}
			});
		}
		return view;
	}

	static class ViewHolder {

		TextView tv_sn;

		TextView tv_status;

		LinearLayout ll_items;

		TextView tv_total_count;

		TextView tv_total_price;

		LinearLayout ll_buttons;

		LinearLayout ll_btn1;
		LinearLayout ll_btn2;
		LinearLayout ll_btn3;

		TextView tv_btn1;
		TextView tv_btn2;
		TextView tv_btn3;
	}
}
