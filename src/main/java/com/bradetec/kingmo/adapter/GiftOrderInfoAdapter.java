/*
 * Renders a list of gift orders, one row per order, showing the order number, its line items with
 * per-item return or pickup labels, the summed count and credit total, and a status label with up
 * to two action buttons. getView rebuilds every row from scratch. It picks the label and buttons
 * first by the order's check status and then, for approved or unpublished orders, by its order
 * status. Buttons either open other screens through ActivityStartHelper and TemplatePagesHelper,
 * or, after a confirm dialog, call ApiPostOrPutHelper and on success write the new status back
 * into the shared list. Cancelling reports the change with a broadcast, while confirming receipt
 * redraws the list itself.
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

import com.lidroid.xutils.BitmapUtils;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.APIHostInfo;
import com.bradetec.kingmo.bean.GiftOrderInfo;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.kingmo.helper.TemplatePagesHelper;
import com.bradetec.kingmo.helper.api.ApiPostOrPutHelper;
import com.bradetec.kingmo.helper.api.ApiPostOrPutResultCallback;
import com.bradetec.weibo.helper.common.BitmapUtilHelper;
import com.bradetec.kingmo.helper.common.JSONTools;
import com.bradetec.kingmo.helper.common.SweetDialogHelper;
import com.bradetec.kingmo.helper.common.ToastHelper;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds two sets of codes: ORDERS_* match getCheckStatus() and ORDER_STATUS_* match
 * getOrderStatus(). Their numbers overlap, both starting at 1, so each comparison must use the set
 * for the field it reads. For approved or unpublished orders, order statuses 2 and 12 have no
 * branch of their own in getView and reach the unknown label.
 */
public class GiftOrderInfoAdapter extends BaseAdapter {
    // 待审核
    public static final int ORDERS_WAIT_AUDITING = 1;
    // 审核成功
    public static final int ORDERS_AUDIT_SUCCESS = 2;
    // 审核失败
    public static final int ORDERS_AUDIT_FAILED = 3;
    // 未上架
    public static final int ORDERS_UNPUB_AUDIT = 4;
    // 待付款
    public static final int ORDER_STATUS_WAIT_PAY = 1;
    // 部分付款
    public static final int ORDER_STATUS_PARTIAL_PAYED = 2;
    // 待提货
    public static final int ORDER_STATUS_WAIT_PICKUP = 3;
    // 待发货
    public static final int ORDER_STATUS_WAIT_DELIVERY = 4;
    // 待收货
    public static final int ORDER_STATUS_WAIT_TAKE_DELIVERY = 5;
    // 已完成
    public static final int ORDER_STATUS_FINISHED = 6;
    // 已关闭
    public static final int ORDER_STATUS_CLOSED = 7;
    // 待评论
    public static final int ORDER_STATUS_WAIT_COMMENT = 8;
    // 待验证
    public static final int ORDER_STATUS_PAY_VERIFYING = 9;
    // 部分关闭
    public static final int ORDER_STATUS_PARTIAL_CLOSED = 10;
    // 退货中
    public static final int ORDER_STATUS_REFUNDING = 11;
    // 待消费
    public static final int ORDER_STATUS_WAIT_CONSUME = 12;

    /**
     * Used for both the row layout and each item layout nested inside it.
     */
    private LayoutInflater mLayoutInflater;
    private Context context;
    /**
     * Sends the cancel and confirm-receipt requests; results arrive through onResult, where 0
     * means success and is the only code this adapter acts on.
     */
    private ApiPostOrPutHelper mApiPostOrPutHelper;
    /**
     * The caller's own list is kept, not a copy, so status changes made by the button callbacks
     * are visible to the caller too.
     */
    private List<GiftOrderInfo> list;
    private BitmapUtils bitmapUtils;
    /**
     * Supplies the schema, host and context path used to turn each item's image value into a full
     * URL.
     */
    private APIHostInfo apiHostInfo;
    /**
     * Provides the user ID sent with the confirm-receipt request.
     */
    private LoginHelper mLoginHepler;

    public GiftOrderInfoAdapter(Context context, List<GiftOrderInfo> orderFormlist, APIHostInfo host) {
        this.context = context;
        this.mLayoutInflater = LayoutInflater.from(context);
        this.bitmapUtils = BitmapUtilHelper.getBitmapUtils(context);
        this.apiHostInfo = host;
        mApiPostOrPutHelper = new ApiPostOrPutHelper(context);
        list = orderFormlist;
        // A null list becomes an empty one, so getCount returns 0 rather than throwing.
        if (list == null) {
            list = new ArrayList<>();
        }
        this.mLoginHepler = new LoginHelper(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * Always null; code that needs an order must read the list passed to the constructor.
     */
    @Override
    public Object getItem(int arg0) {
        return null;
    }

    /**
     * The position doubles as the id, so ids follow positions rather than orders.
     */
    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is not reused. Each branch below
        // therefore starts from the layout's default texts and visibilities and never has to undo
        // settings left by another order.
        View view = mLayoutInflater.inflate(R.layout.layout_mine_order_list_item, null);
        // The holder only groups this call's views; it is not stored as a tag and is dropped when
        // the method returns.
        ViewHolder holder = new ViewHolder();
        // The order number is shown in the view with id tv_remark.
        holder.tv_sn = (TextView) view.findViewById(R.id.tv_remark);
        holder.tv_status = (TextView) view.findViewById(R.id.tv_status);
        holder.tv_total_count = (TextView) view.findViewById(R.id.tv_total_count);
        holder.tv_total_price = (TextView) view.findViewById(R.id.tv_total_price);
        holder.ll_buttons = (LinearLayout) view.findViewById(R.id.ll_buttons);
        holder.ll_btn1 = (LinearLayout) view.findViewById(R.id.ll_btn1);
        holder.ll_btn2 = (LinearLayout) view.findViewById(R.id.ll_btn2);
        holder.ll_btn3 = (LinearLayout) view.findViewById(R.id.ll_btn3);
        holder.tv_btn1 = (TextView) view.findViewById(R.id.tv_btn1);
        holder.tv_btn2 = (TextView) view.findViewById(R.id.tv_btn2);
        holder.tv_btn3 = (TextView) view.findViewById(R.id.tv_btn3);
        holder.ll_items = (LinearLayout) view.findViewById(R.id.ll_item_list);
        // A position past the end, or a null entry, yields a blank inflated row instead of an
        // exception.
        if (position < list.size()) {
            final GiftOrderInfo orderInfo = list.get(position);
            if (orderInfo != null) {
                final int orderId = orderInfo.getId();
                final int checkStatus = orderInfo.getCheckStatus();
                holder.tv_sn.setText(orderInfo.getOrderSn());
                // One formatter serves every item price and the row total.
                DecimalFormat df = new DecimalFormat("0.00");
                //先设置商品相关的信息
                int totalCount = 0;
                // Prices are summed as BigDecimal from each item's string value, so sums such as
                // 0.1 + 0.2 stay exact. Each value must parse as a decimal number; a null or
                // non-numeric value throws out of getView.
                BigDecimal totalPrice = new BigDecimal(0);
                List<GiftOrderInfo.OrderItemsBean> orderItemList = orderInfo.getOrderItems();
                if (orderItemList != null) {
                    for (GiftOrderInfo.OrderItemsBean orderItem : orderItemList) {
                        if (orderItem != null) {
                            // Each non-null item gets its own nested view, added to ll_item_list
                            // in list order; null items are skipped and add nothing to the totals.
                            View item = mLayoutInflater.inflate(R.layout.layout_gift_order_item, null);
                            ImageView icon = (ImageView) item.findViewById(R.id.iv_icon);
                            TextView name = (TextView) item.findViewById(R.id.tv_name);
                            TextView price = (TextView) item.findViewById(R.id.tv_price);
                            TextView count = (TextView) item.findViewById(R.id.tv_count);
                            TextView tv_comment_status = (TextView) item.findViewById(R.id.tv_comment_status);
                            //设置图片
                            String img = JSONTools.formatURL(orderItem.getImage(), apiHostInfo.getSchema(), apiHostInfo.getHost(), apiHostInfo.getContextPath(), 180);
                            // Loads the URL built from the item's image value and the host parts
                            // held in apiHostInfo.
                            bitmapUtils.display(icon, img);
                            name.setText(orderItem.getName());
                            String fee = orderItem.getTotalValue();
                            totalPrice = totalPrice.add(new BigDecimal(fee));
                            // Only the displayed item price goes through Double; the running total
                            // keeps the exact BigDecimal sum.
                            price.setText(String.format(context.getString(R.string.string_credit_value), df.format(Double.valueOf(fee))));
                            int c = orderItem.getCount();
                            // The footer count sums item counts rather than counting items: counts
                            // 2 and 3 give 5.
                            totalCount += c;
                            count.setText(String.format(context.getString(R.string.string_count_value), c));
                            //设置商品状态
                            if (checkStatus == GiftOrderInfoAdapter.ORDERS_AUDIT_SUCCESS || checkStatus == GiftOrderInfoAdapter.ORDERS_UNPUB_AUDIT) {
                                int commentStatus = orderItem.getStatus();
                                if (commentStatus == 2) {
                                    tv_comment_status.setText("退货中");
                                } else if (commentStatus == 3) {
                                    tv_comment_status.setText("部分退货");
                                } else if (commentStatus == 4) {
                                    tv_comment_status.setText("已退货");
                                } else if (commentStatus == 5) {
                                    tv_comment_status.setText("已提货");
                                } else if (commentStatus == 6) {
                                    tv_comment_status.setText("部分提货");
                                } else if (commentStatus == 7) {
                                    tv_comment_status.setText("已消费");
                                } else if (commentStatus == 8) {
                                    tv_comment_status.setText("部分消费");
                                }
                            }
                            holder.ll_items.addView(item);
                        }
                    }
                }
                // With no items, the footer shows a count of 0 and a total of 0.00.
                holder.tv_total_count.setText(String.format(context.getString(R.string.string_total_count), totalCount));
                // Item prices and the total both use the "0.00" pattern. Fees "1.5" and "2" show
                // as 1.50 and 2.00, with a total of 3.50.
                holder.tv_total_price.setText(String.format(context.getString(R.string.string_credit_value), df.format(totalPrice)));
                //设置按钮并绑定事件
                int status = orderInfo.getOrderStatus();
                // Approved and unpublished orders share one branch, where the order status picks
                // the label, the button texts and their handlers; ll_btn2 and ll_btn3 are the two
                // action slots.
                if (checkStatus == GiftOrderInfoAdapter.ORDERS_AUDIT_SUCCESS || checkStatus == GiftOrderInfoAdapter.ORDERS_UNPUB_AUDIT) {
                    //待付款
                    if (status == GiftOrderInfoAdapter.ORDER_STATUS_WAIT_PAY) {
                        holder.tv_status.setText(R.string.string_wait_pay);//显示待付款
                        // Awaiting payment: slot 2 cancels the order, slot 3 pays.
                        holder.tv_btn2.setText(R.string.string_quxiaodingdan);
                        holder.tv_btn3.setText(R.string.string_go_pay);
                        //取消订单
                        holder.ll_btn2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The cancel request is sent only after the user confirms;
                                // cancelling the dialog does nothing.
                                SweetDialogHelper.showNormalDialog(context, null, context.getString(R.string.fragment_quxiaodingdan), new SweetDialogHelper.SweetDialogClickCallback() {
                                    @Override
                                    public void onClickCancel() {
                                    }

                                    @Override
                                    public void onClickConfirm() {
                                        // Uses the order id captured when this row was drawn.
                                        mApiPostOrPutHelper.cancelOrder(orderId, new ApiPostOrPutResultCallback() {
                                            @Override
                                            public void onResult(int errorCode) {
                                                if (errorCode == 0) {
                                                    ToastHelper
                                                            .showToastShort(GiftOrderInfoAdapter.this.context, R.string.string_api_success);
                                                    // The entry is looked up again by the captured
                                                    // position and marked closed. The row is not redrawn
                                                    // here; instead, the broadcast carries the order id
                                                    // and the new status.
                                                    list.get(position).setOrderStatus(ORDER_STATUS_CLOSED);
                                                    //发出broadcast，修改ListView的显示
                                                    Intent intent = new Intent("broadcast_refresh_mine_orders");
                                                    intent.putExtra("orderId", orderInfo.getId());
                                                    intent.putExtra("orderStatus", ORDER_STATUS_CLOSED);
                                                    // Sent through the Context to receivers registered
                                                    // for the action "broadcast_refresh_mine_orders". A
                                                    // nonzero code sends nothing and shows no message.
                                                    context.sendBroadcast(intent);
                                                }
                                            }
                                        });
                                    }
                                });
                            }
                        });
                        //去支付
                        holder.ll_btn3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                TemplatePagesHelper helper = new TemplatePagesHelper(context);
                                // Opens the payment screen with the order id and the literal
                                // "cshop", passing the clicked view along.
                                helper.goActivityPayGiftOrderPay(context, orderId, "cshop", v);
                            }
                        });
                    } else if (status == GiftOrderInfoAdapter.ORDER_STATUS_WAIT_PICKUP) {//赠送商品的待提货订单
                        // Awaiting pickup: slot 2 requests a refund, and slot 3 opens the same
                        // detail screen that tapping the row opens.
                        holder.tv_status.setText(R.string.string_wait_pickup);
                        holder.tv_btn2.setVisibility(View.VISIBLE);
                        holder.tv_btn3.setText(R.string.string_go_pickup);
                        holder.tv_btn2.setText(R.string.string_shenqingtuikuan);
                        holder.ll_btn2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ActivityStartHelper.goGiftOrderRefundFragment(context, orderInfo, v);
                            }
                        });
                        holder.ll_btn3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //去提货
                                ActivityStartHelper.goGiftOrderDetailFragment(context, orderId, v);
                            }
                        });
                    } else if (status == GiftOrderInfoAdapter.ORDER_STATUS_WAIT_DELIVERY) {
                        // Awaiting delivery: only the refund slot remains, and slot 3 is hidden.
                        holder.tv_status.setText(R.string.string_wait_delivery);
                        holder.ll_btn3.setVisibility(View.GONE);
                        holder.ll_btn2.setVisibility(View.VISIBLE);
                        holder.tv_btn2.setText(R.string.string_shenqingtuikuan);
                        holder.ll_btn2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ActivityStartHelper.goGiftOrderRefundFragment(context, orderInfo, v);
                            }
                        });
                    } else if (status == GiftOrderInfoAdapter.ORDER_STATUS_WAIT_TAKE_DELIVERY) {
                        // Awaiting receipt: slot 3 confirms receipt after a dialog.
                        holder.tv_status.setText(R.string.string_wait_take_delivery);
                        holder.tv_btn2.setVisibility(View.GONE);
                        holder.tv_btn3.setText(R.string.string_sure_get_good);
                        holder.ll_btn3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SweetDialogHelper.showNormalDialog(context, null, context.getString(R.string.fragment_querenshouhuo), new SweetDialogHelper.SweetDialogClickCallback() {
                                    @Override
                                    public void onClickCancel() {
                                    }

                                    @Override
                                    public void onClickConfirm() {
                                        // Sends the whole order object together with the logged-in
                                        // user's ID.
                                        mApiPostOrPutHelper.sureOrder(orderInfo, mLoginHepler.getUserID(), new ApiPostOrPutResultCallback() {
                                            @Override
                                            public void onResult(int errorCode) {
                                                if (errorCode == 0) {
                                                    ToastHelper.showToastShort(context, R.string.string_api_success);
                                                    // Marks the entry finished and redraws at once. The
                                                    // next getView for this row takes the finished
                                                    // branch, which hides all buttons.
                                                    list.get(position).setOrderStatus(ORDER_STATUS_FINISHED);
                                                    notifyDataSetChanged();
                                                }
                                            }
                                        });
                                    }
                                });
                            }
                        });
                    } else if (status == GiftOrderInfoAdapter.ORDER_STATUS_FINISHED) {
                        // Finished, closed and awaiting-comment orders show no buttons, and
                        // awaiting-comment reuses the finished label.
                        holder.tv_status.setText(R.string.string_order_finished);
                        holder.ll_buttons.setVisibility(View.GONE);
                    } else if (status == GiftOrderInfoAdapter.ORDER_STATUS_CLOSED) {
                        holder.tv_status.setText(R.string.string_order_closed);
                        holder.ll_buttons.setVisibility(View.GONE);
                    } else if (status == GiftOrderInfoAdapter.ORDER_STATUS_WAIT_COMMENT) {
                        holder.tv_status.setText(R.string.string_order_finished);
                        holder.ll_buttons.setVisibility(View.GONE);
                    } else if (status == ORDER_STATUS_PAY_VERIFYING) {
                        // Statuses 9, 10 and 11 show their own label and hide the whole button bar
                        // along with both slots.
                        holder.tv_status.setText(R.string.string_pay_verifying);
                        holder.ll_btn2.setVisibility(View.GONE);
                        holder.ll_btn3.setVisibility(View.GONE);
                        holder.ll_buttons.setVisibility(View.GONE);
                    } else if (status == ORDER_STATUS_PARTIAL_CLOSED) {
                        holder.tv_status.setText(R.string.string_order_closing);
                        holder.ll_btn2.setVisibility(View.GONE);
                        holder.ll_btn3.setVisibility(View.GONE);
                        holder.ll_buttons.setVisibility(View.GONE);
                    } else if (status == ORDER_STATUS_REFUNDING) {
                        holder.tv_status.setText(R.string.string_order_refunding);
                        holder.ll_btn2.setVisibility(View.GONE);
                        holder.ll_btn3.setVisibility(View.GONE);
                        holder.ll_buttons.setVisibility(View.GONE);
                    } else {
                        // Any other order status, such as partial payment (2) or awaiting
                        // consumption (12), shows the unknown label with no buttons.
                        holder.tv_status.setText(R.string.string_order_status_unknow);
                        holder.ll_buttons.setVisibility(View.GONE);
                    }
                } else if (checkStatus == GiftOrderInfoAdapter.ORDERS_WAIT_AUDITING) {
                    // Orders under review start with the review label and a refund button; the
                    // order status checks below can then override that.
                    holder.tv_status.setText(R.string.string_daishenhe);
                    holder.ll_btn3.setVisibility(View.GONE);
                    holder.ll_btn2.setVisibility(View.VISIBLE);
                    holder.tv_btn2.setText(R.string.string_shenqingtuikuan);
                    holder.ll_btn2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityStartHelper.goGiftOrderRefundFragment(context, orderInfo, v);
                        }
                    });
                    //审核中，按赠送订单状态显示
                    if (status == GiftOrderInfoAdapter.ORDER_STATUS_REFUNDING) {
                        // A refunding order under review replaces the review label and hides the
                        // buttons; a closed one shows the closed label instead. Any other status
                        // keeps the review display.
                        holder.tv_status.setText(R.string.string_order_refunding);
                        holder.ll_btn2.setVisibility(View.GONE);
                        holder.ll_btn3.setVisibility(View.GONE);
                        holder.ll_buttons.setVisibility(View.GONE);
                    } else if (status == ORDER_STATUS_CLOSED) {
                        holder.tv_status.setText(R.string.string_order_closed);
                        holder.ll_buttons.setVisibility(View.GONE);
                    }
                } else if (checkStatus == GiftOrderInfoAdapter.ORDERS_AUDIT_FAILED) {
                    // Rejected orders show a fixed text and no buttons. A check status outside 1
                    // to 4 sets no status text and leaves the slots as inflated, without handlers.
                    holder.tv_status.setText("审核不通过");
                    holder.ll_buttons.setVisibility(View.GONE);
                }
                //进入订单详情
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //跳转到订单详情
                        ActivityStartHelper.goGiftOrderDetailFragment(context, orderId, v);
                    }
                });
            }
        }
        return view;
    }

    /**
     * Groups the views that getView looks up for one row.
     */
    static class ViewHolder {
        TextView tv_sn;
        TextView tv_status;
        TextView tv_total_count;
        TextView tv_total_price;
        LinearLayout ll_buttons;
        LinearLayout ll_btn1;
        LinearLayout ll_btn2;
        LinearLayout ll_btn3;
        TextView tv_btn1;
        TextView tv_btn2;
        TextView tv_btn3;
        LinearLayout ll_items;
    }
}
