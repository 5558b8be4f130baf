/*
 * Renders each coupon order as one list row. The row has an order header, one inflated sub-row per
 * order item (image, price, count and item-status label), then totals, a status label and action
 * buttons chosen by the order status. getView does all the work and reads orders by position from
 * the list passed to the constructor. Order-status and audit-status codes are the int constants
 * declared on the class. Cancelling goes through a confirm dialog and then the API helper; on
 * success it rewrites the local order's status and sends a refresh broadcast, while paying and
 * opening details are handed to helper classes.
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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a list of OrderInfo; the host supplies the list and the API host used to build
 * image URLs, and all row content is produced in getView.
 */
public class OrderCouponAdapter extends BaseAdapter {
    /**
     * Holds the caller's list reference itself, so the status change made after a successful
     * cancel is visible to whoever else holds the same OrderInfo objects.
     */
    private List<OrderInfo> list;
    private Context context;
    private APIHostInfo apiHostInfo;
    private LayoutInflater mLayoutInflater;
    /**
     * One API helper per adapter, shared by the cancel callbacks of every row.
     */
    private ApiPostOrPutHelper mApiPostOrPutHelper;
    /**
     * Audit codes compared against OrderInfo.getCheckStatus(); only 1 and 3 change the status
     * text, while 2 and 4 leave it unchanged.
     */
    public static final int ORDERS_WAIT_AUDITING = 1;
    public static final int ORDERS_AUDIT_SUCCESS = 2;
    public static final int ORDERS_AUDIT_FAILED = 3;
    public static final int ORDERS_UNPUB_AUDIT = 4;

    /**
     * Order status codes compared against getOrderStatus() in getView; 3, 4 and 8 have no branch
     * there and so fall into the unknown-status case.
     */
    public static final int ORDER_STATUS_WAIT_PAY = 1;//待付款
    public static final int ORDER_STATUS_PARTIAL_PAYED = 2;//部分支付
    public static final int ORDER_STATUS_WAIT_PICKUP = 3;//待自提
    public static final int ORDER_STATUS_WAIT_DELIVERY = 4;//待发货
    public static final int ORDER_STATUS_WAIT_TAKE_DELIVERY = 5;//待收货
    public static final int ORDER_STATUS_FINISHED = 6;//交易成功
    public static final int ORDER_STATUS_CLOSED = 7;//交易关闭
    public static final int ORDER_STATUS_WAIT_COMMENT = 8;//待评论
    public static final int ORDER_STATUS_PAY_VERIFYING = 9;//支付校验中
    public static final int ORDER_STATUS_PARTIAL_CLOSED = 10;//部分关闭
    public static final int ORDER_STATUS_REFUNDING = 11;//退款中
    public static final int ORDER_STATUS_WAIT_CONSUME = 12;//待消费

    /**
     * A null list is replaced by an empty one, so getCount and getView never dereference null.
     */
    public OrderCouponAdapter(Context context, List<OrderInfo> list, APIHostInfo apiHostInfo) {
        this.context = context;
        this.mLayoutInflater = LayoutInflater.from(this.context);
        this.apiHostInfo = apiHostInfo;
        this.mApiPostOrPutHelper = new ApiPostOrPutHelper(this.context);
        this.list = list;
        if (this.list == null ) {
            this.list = new ArrayList<OrderInfo>();
        }
    }

    /**
     * Every order gets a row, including null entries, which render as an empty inflated layout.
     */
    @Override
    public int getCount() {
        return this.list.size();
    }

    /**
     * Returns null for every position, so callers cannot fetch an OrderInfo through the adapter
     * and must read their own list.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    /**
     * The position doubles as the id, so ids are not stable if the list is reordered.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on each call and convertView is ignored, so no text, visibility or
        // listener from an earlier row can leak into this one.
        View v = mLayoutInflater.inflate(R.layout.layout_mine_order_coupon_list_item, null);

        // The holder only groups the looked-up views for this call; it is not stored on the view
        // with setTag.
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.tv_sn = (TextView) v.findViewById(R.id.tv_remark);
        viewHolder.tv_status = (TextView) v.findViewById(R.id.tv_status);
        viewHolder.tv_total_count = (TextView) v.findViewById(R.id.tv_total_count);
        viewHolder.tv_total_price = (TextView) v.findViewById(R.id.tv_total_price);
        viewHolder.ll_buttons = (LinearLayout) v.findViewById(R.id.ll_buttons);
        viewHolder.ll_btn1 = (LinearLayout) v.findViewById(R.id.ll_btn1);
        viewHolder.ll_btn2 = (LinearLayout) v.findViewById(R.id.ll_btn2);
        viewHolder.ll_btn3 = (LinearLayout) v.findViewById(R.id.ll_btn3);
        viewHolder.tv_btn1 = (TextView) v.findViewById(R.id.tv_btn1);
        viewHolder.tv_btn2 = (TextView) v.findViewById(R.id.tv_btn2);
        viewHolder.tv_btn3 = (TextView) v.findViewById(R.id.tv_btn3);
        viewHolder.ll_items = (LinearLayout) v.findViewById(R.id.ll_item_list);

        // Guards against a position beyond the list, which would leave the freshly inflated row
        // blank.
        if (position < list.size()) {
            final OrderInfo orderInfo = list.get(position);
            if (orderInfo != null) {
                final int orderId = orderInfo.getId();
                final int status = orderInfo.getOrderStatus();
                viewHolder.tv_sn.setText(orderInfo.getOrderSn());
                // Two fixed decimals, e.g. "12.5" becomes "12.50" before it is inserted into the
                // price format string.
                DecimalFormat df = new DecimalFormat("0.00");
                // Sums the counts of non-null items, e.g. items with counts 2 and 3 give 5 for the
                // total-count label.
                int totalCount = 0;
                List<OrderItem> orderItemList = orderInfo.getOrderItems();
                if (orderItemList != null) {
                    for (OrderItem orderItem : orderItemList) {
                        if (orderItem != null) {
                            final int orderItemId = orderItem.getId();
                            View item = mLayoutInflater.inflate(R.layout.layout_order_coupon_item, null);
                            ImageView iv_icon = (ImageView) item.findViewById(R.id.iv_icon);
                            TextView tv_name = (TextView) item.findViewById(R.id.tv_name);
                            TextView tv_price = (TextView) item.findViewById(R.id.tv_price);
                            TextView tv_count = (TextView) item.findViewById(R.id.tv_count);
                            TextView tv_comment_status = (TextView) item.findViewById(R.id.tv_comment_status);

                            // The item's image path is turned into a full URL using the schema,
                            // host and context path of the API host passed to the constructor.
                            String imageUrl = JSONTools.formatURL(orderItem.getImage(), apiHostInfo.getSchema(), apiHostInfo.getHost(), apiHostInfo.getContextPath(), 180);
                            BitmapShowHelper.show(context, iv_icon, imageUrl);
                            if (orderItem.getName() != null)
                                tv_name.setText(orderItem.getName());
                            String totalFee = orderItem.getTotalFee();
                            // Money is preferred: a non-empty fee is shown as a price, and only
                            // when it is null or empty does the points value get shown with the
                            // points suffix. A non-numeric fee would throw NumberFormatException
                            // from Double.valueOf.
                            if (totalFee != null && !totalFee.equals("")) {
                                tv_price.setText(String.format(context.getString(R.string.string_price_value), df.format(Double.valueOf(totalFee))));
                            } else {
                                String totalValue = orderItem.getTotalValue();
                                if (totalValue != null && !totalValue.equals("")) {
                                    tv_price.setText(totalValue + context.getString(R.string.string_jifen));
                                }
                            }
                            int count = orderItem.getCount();
                            totalCount += count;
                            tv_count.setText(String.format(context.getString(R.string.string_count_value), count));
                            // Visibility follows the order status. The text below follows the item status.
                            if (status == ORDER_STATUS_WAIT_PICKUP){
                                tv_comment_status.setVisibility(View.VISIBLE);
                            }else{
                                tv_comment_status.setVisibility(View.GONE);
                            }
                            // Item status codes 2 to 8 each set their own return, pickup or use
                            // label; any other code keeps the text from the layout.
                            int itemStatus = orderItem.getStatus();
                            if (itemStatus==2){
                                tv_comment_status.setText("退货中");
                            }else if (itemStatus==3){
                                tv_comment_status.setText("部分退货");
                            }else if (itemStatus==4){
                                tv_comment_status.setText("已退货");
                            }else if (itemStatus==5){
                                tv_comment_status.setText("已提货");
                            }else if (itemStatus==6){
                                tv_comment_status.setText("部分提货");
                            }else if (itemStatus==7){
                                tv_comment_status.setText("已使用");
                            }else if (itemStatus==8){
                                tv_comment_status.setText("部分使用");
                            }

                            // Each item sub-row is appended in list order, so item order in the
                            // row matches getOrderItems().
                            viewHolder.ll_items.addView(item);
                        }

                    }
                }

                // the first item's shop id is read but not used
                if (orderItemList != null && orderItemList.size() > 0) {
                    int shopId = 0;
                    OrderItem orderItem = orderItemList.get(0);
                    if (orderItem != null) {
                        shopId = orderItem.getShopId();
                    }
                }
                // Shows the sum built in the loop, so null items and a null item list both
                // contribute nothing.
                viewHolder.tv_total_count.setText(String.format(context.getString(R.string.string_total_count), totalCount));
                // Starts true and becomes false only when the order has no fee but does have a
                // points value; this later switches the action button from the pay label to the
                // exchange label.
                boolean isPayMoney = true;
                String totalFee = orderInfo.getTotalItemsFee();
                if (totalFee != null && !totalFee.equals("")) {
                    // For example, a total fee of "30" is shown as "30.00" inside the price
                    // format, and isPayMoney stays true.
                    viewHolder.tv_total_price.setText(String.format(context.getString(R.string.string_price_value), df.format(Double.valueOf(totalFee))));
                } else {
                    String totalValue = orderInfo.getTotalItemsValue();
                    if (totalValue != null && !totalValue.equals("")) {
                        isPayMoney = false;
                        viewHolder.tv_total_price.setText(totalValue + context.getString(R.string.string_jifen));
                    }
                }

                // Unpaid orders get both buttons: button 2 cancels after confirmation and button 3
                // starts payment or exchange.
                if (status == ORDER_STATUS_WAIT_PAY) {
                    viewHolder.tv_status.setText(R.string.string_wait_pay);
                    viewHolder.tv_btn2.setText(R.string.string_quxiaodingdan);
                    viewHolder.tv_btn3.setText(R.string.string_go_pay);
                    if (!isPayMoney) {
                        viewHolder.tv_btn3.setText(R.string.string_go_exchange);
                    }
                    viewHolder.ll_btn2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cancelling only happens from the confirm branch; the cancel branch
                            // of the dialog intentionally does nothing.
                            SweetDialogHelper.showNormalDialog(context, null, context.getString(R.string.fragment_quxiaodingdan),
                                    new SweetDialogHelper.SweetDialogClickCallback() {
                                        @Override
                                        public void onClickCancel() {
                                        }

                                        @Override
                                        public void onClickConfirm() {
                                            mApiPostOrPutHelper.cancelOrder(orderId, new ApiPostOrPutResultCallback() {
                                                @Override
                                                public void onResult(int code) {
                                                    // A code of 0 is treated as success; any other code
                                                    // leaves the order and the row unchanged with no
                                                    // message.
                                                    if (code == 0) {
                                                        ToastHelper.showToastShort(context, R.string.string_api_success);
                                                        // Updates the local model so the order reads as
                                                        // closed, but the row is not redrawn here because
                                                        // the adapter does not call notifyDataSetChanged;
                                                        // the broadcast below carries the new status.
                                                        list.get(position).setOrderStatus(ORDER_STATUS_CLOSED);//更新本地数据
                                                        // The broadcast carries the order id and the closed
                                                        // status so listeners for this action can refresh
                                                        // their copy.
                                                        Intent intent = new Intent("broadcast_refresh_mine_orders");
                                                        intent.putExtra("orderId", orderInfo.getId());
                                                        intent.putExtra("orderStatus", ORDER_STATUS_CLOSED);
                                                        context.sendBroadcast(intent);
                                                    }
                                                }
                                            });
                                        }
                                    });
                        }
                    });
                    viewHolder.ll_btn3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens payment for this order id, passing "coupon" as the order kind
                            // to the helper.
                            new TemplatePagesHelper(context).goActivityPayOrderPay(context, orderId,"coupon", v);
                        }
                    });
                }
                else if(status==ORDER_STATUS_PARTIAL_PAYED){
                    viewHolder.tv_status.setText(R.string.string_partial_pickup);
                    viewHolder.tv_btn2.setText(R.string.string_shenqingtuikuan);
                    viewHolder.tv_btn3.setText(R.string.string_go_pay);
                    if (!isPayMoney) {
                        viewHolder.tv_btn3.setText(R.string.string_go_exchange);
                    }
                    // Partially paid orders hide button 2 even though its text was set, leaving
                    // only the pay or exchange button.
                    viewHolder.ll_btn2.setVisibility(View.GONE);
                    viewHolder.ll_btn3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new TemplatePagesHelper(context).goActivityPayOrderPay(context, orderId, "coupon", v);
                        }
                    });

                } else if (status == ORDER_STATUS_WAIT_TAKE_DELIVERY)
                {
                    viewHolder.tv_status.setText(R.string.string_wait_take_delivery);
                    // From here on, states that need no action hide the whole button bar.
                    viewHolder.ll_buttons.setVisibility(View.GONE);
                } else if (status == ORDER_STATUS_FINISHED) {
                    viewHolder.tv_status.setText(R.string.string_order_finished);
                    viewHolder.ll_buttons.setVisibility(View.GONE);
                } else if (status == ORDER_STATUS_CLOSED) {
                    viewHolder.tv_status.setText(R.string.string_order_closed);
                    viewHolder.ll_buttons.setVisibility(View.GONE);
                } else if (status == ORDER_STATUS_PAY_VERIFYING) {
                    // Hiding ll_buttons is enough to remove both buttons; the individual GONE
                    // calls have no further visible effect.
                    viewHolder.tv_status.setText(R.string.string_pay_verifying);
                    viewHolder.ll_btn2.setVisibility(View.GONE);
                    viewHolder.ll_btn3.setVisibility(View.GONE);
                    viewHolder.ll_buttons.setVisibility(View.GONE);
                } else if (status == ORDER_STATUS_PARTIAL_CLOSED) {
                    viewHolder.tv_status.setText(R.string.string_order_closing);
                    viewHolder.ll_btn2.setVisibility(View.GONE);
                    viewHolder.ll_btn3.setVisibility(View.GONE);
                    viewHolder.ll_buttons.setVisibility(View.GONE);
                } else if (status == ORDER_STATUS_REFUNDING) {
                    viewHolder.tv_status.setText(R.string.string_order_refunding);
                    viewHolder.ll_btn2.setVisibility(View.GONE);
                    viewHolder.ll_btn3.setVisibility(View.GONE);
                    viewHolder.ll_buttons.setVisibility(View.GONE);
                }
                else if (status == ORDER_STATUS_WAIT_CONSUME) {
                    viewHolder.tv_status.setText(R.string.string_order_daixiaofei);
                    viewHolder.ll_btn2.setVisibility(View.GONE);
                    viewHolder.ll_btn3.setVisibility(View.GONE);
                    viewHolder.ll_buttons.setVisibility(View.GONE);
                }
                else {
                    // Any unmatched code, including 3, 4 and 8, ends up here with the
                    // unknown-status label and no buttons.
                    viewHolder.tv_status.setText(R.string.string_order_status_unknow);
                    viewHolder.ll_buttons.setVisibility(View.GONE);
                }
                // The audit label is appended after the order-status text has been set, so the
                // order of these two steps matters.
                int pulishStatus = orderInfo.getCheckStatus();
                if (pulishStatus == ORDERS_WAIT_AUDITING) {
                    // Reads back the text just set, e.g. the closed label becomes the closed
                    // label, then "/", then the awaiting-review label.
                    String old = viewHolder.tv_status.getText().toString();
                    viewHolder.tv_status.setText(old + "/" + context.getString(R.string.string_daishenhe));
                }
                else if (pulishStatus == ORDERS_AUDIT_FAILED) {
                    String old = viewHolder.tv_status.getText().toString();
                    viewHolder.tv_status.setText(old + "/" + context.getString(R.string.string_shenheshibai));
                }
                // Tapping anywhere on the row opens the order's detail page; the buttons keep
                // their own listeners.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityStartHelper.goOrderCouponDetailFragment(context, orderId, v);
                    }
                });

            }

        }

        return v;
    }

    /**
     * Plain field group filled once per getView call and never reused across rows.
     */
    static class ViewHolder {
        TextView tv_sn, tv_status, tv_total_count, tv_total_price;
        LinearLayout ll_items, ll_buttons;
        LinearLayout ll_btn1, ll_btn2, ll_btn3;
        TextView tv_btn1, tv_btn2, tv_btn3;
    }
}
