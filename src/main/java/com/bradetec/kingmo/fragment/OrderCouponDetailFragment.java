/*
 * Shows one coupon order's details. It reads the order id from the fragment arguments, fetches the
 * order, and fills a header view inside a pull-to-refresh list with item rows, totals, a status
 * banner, action buttons, and a Code 128 barcode when the status is 3. The shared mOrderInfo is
 * written by each fetch, changed locally by a successful cancel and by incoming broadcasts, and
 * showOrderStatus redraws the status area from it each time. onCreateView runs its steps in a
 * fixed order: the id must be read before the first fetch, and the views must exist before results
 * arrive. Two receivers handle a status-change action and a full-refetch action, and the current
 * status is broadcast again on destroy.
 */
package com.bradetec.kingmo.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.activity.old.MyCardQRActivity;
import com.bradetec.kingmo.adapter.HomeAdapter;
import com.bradetec.kingmo.bean.APIHostInfo;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.OrderInfo;
import com.bradetec.kingmo.bean.OrderItem;
import com.bradetec.kingmo.bean.ShopInfo;
import com.bradetec.kingmo.bean.ShopLocation;
import com.bradetec.kingmo.bean.ShopNumber;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.kingmo.helper.TemplatePagesHelper;
import com.bradetec.kingmo.helper.api.ApiGetHelper;
import com.bradetec.kingmo.helper.api.ApiGetResultCallback;
import com.bradetec.kingmo.helper.api.ApiPostOrPutHelper;
import com.bradetec.kingmo.helper.api.ApiPostOrPutResultCallback;
import com.bradetec.weibo.helper.common.BitmapShowHelper;
import com.bradetec.kingmo.helper.common.JSONTools;
import com.bradetec.kingmo.helper.common.SweetDialogHelper;
import com.bradetec.kingmo.helper.common.ToastHelper;
import com.bradetec.kingmo.javascript.BrowserJSInterface;
import com.bradetec.kingmo.manager.ToolBarManager;
import com.bradetec.library.utils.DateUtils;
import com.bradetec.library.utils.FastClickUtil;
import com.bradetec.library.utils.ScreenUtils;
import com.bradetec.library.utils.UnitUtil;
import com.bradetec.library.view.ptr.ListViewPTRCallback;
import com.bradetec.library.view.ptr.PullToRefreshListView2;
import com.bradetec.library.view.ptr.quickreturn.QuickReturnHeaderHelperOfPTRListView;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 订单详情界面
 */
public class OrderCouponDetailFragment extends Fragment {

    /**
     * Public comment-status codes. The item rows in resolveData use their own numeric item
     * statuses, 2 to 8, for their labels.
     */
    public static final int COMMENT_STATUS_COMMENTED = 2;
    public static final int COMMENT_STATUS_UNAVAILABLE = 0;
    public static final int COMMENT_STATUS_WAIT_COMMENT = 1;

    private View mView;
    private FragmentActivity mActivity;
    private ApiGetHelper mApiGetHelper;
    private ApiPostOrPutHelper mApiPostOrPutHelper;
    private LayoutInflater mLayoutInflater;
    View innerView;
    /**
     * Stays 0 when there are no arguments; otherwise it is the bundle value, or -1 when the key is
     * absent. It is sent to the order-detail and cancel requests and compared with incoming
     * broadcasts.
     */
    private int mOrderId;
    /**
     * Null until a fetch returns an item. The cancel callback and FlagReceiver change its status
     * in place and then redraw through showOrderStatus.
     */
    private OrderInfo mOrderInfo;
    /**
     * Set from the first item whose goods is non-null and only while still null, so it keeps its
     * value across refreshes. The shop click uses it to look up a map location.
     */
    private ShopInfo mShopInfo;

    QuickReturnHeaderHelperOfPTRListView mQRHhelper;
    ViewGroup homeViewContentContainer;// 顶层容器
    ListView mListView;
    PullToRefreshListView2 mPullListView;
    private LinearLayout ll_items;
    private TextView tv_order_sn;
    private TextView tv_order_time;
    private TextView tv_total_count;
    private TextView tv_total_price;
    private LinearLayout ll_shop;
    private LinearLayout ll_buttons;//订单状态操作按钮
    private LinearLayout ll_btn1;
    private LinearLayout ll_btn2;
    private LinearLayout ll_btn3;
    private TextView tv_status;
    private TextView tv_due;
    private TextView tv_btn1;
    private TextView tv_btn2;
    private TextView tv_btn3;
    private LinearLayout title_background;

    /**
     * Two instances of the same receiver class, one per action, so that each can be registered
     * with its own filter and unregistered separately.
     */
    private FlagReceiver receiver1;
    private FlagReceiver receiver2;

    /**
     * True when the order total is priced in money and false when it is priced in points. It picks
     * the label of the third button for statuses 1 and 2.
     */
    Boolean payMoney = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The container layout holds the status text, due text and title background, which are
        // looked up on mView, not on the inflated header.
        mView = inflater.inflate(R.layout.fragment_order_details_container, container, false);

        mLayoutInflater = inflater;

        // Must run before refreshPull, which sends mOrderId. If the id is invalid this calls
        // finish(), but onCreateView still continues and issues the fetch.
        getParamater();

        // Builds the list and header views that resolveData writes into, so it has to come before
        // the first fetch result can arrive.
        initView();

        registerReceiver();

        // First load. Pull-down reuses the same method, and the order-detail broadcast calls it
        // too.
        refreshPull();

        setToolBar();

        return mView;
    }

    @Override
    public void onDestroy() {

        // Unregistering first keeps this fragment's own receiver from reacting to the broadcast
        // sent just below.
        unregisterReceiver();

        try {
            // mOrderInfo stays null if no fetch ever returned an item, and then nothing is
            // broadcast. Otherwise listeners get this order's id and its latest local status, for
            // example 7 after a cancel.
            if (mOrderInfo != null) {
                Intent intent = new Intent("broadcast_refresh_mine_orders");
                intent.putExtra("orderId", mOrderInfo.getId());
                intent.putExtra("orderStatus", mOrderInfo.getOrderStatus());
                mActivity.sendBroadcast(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    private void initView() {
        // The helper builds the pull-to-refresh list, and its view is added to the content
        // container. A second argument of fragment_null and 0 is passed as given.
        mQRHhelper = new QuickReturnHeaderHelperOfPTRListView(mActivity, R.layout.fragment_null, 0);
        View view = mQRHhelper.createView();
        homeViewContentContainer = (ViewGroup) mView.findViewById(R.id.content);
        homeViewContentContainer.addView(view);// 加入
        mQRHhelper.hideNoDataView();
        mListView = mQRHhelper.getListView();
        mPullListView = mQRHhelper.getPullListView();
        // Only pull-down refresh is enabled; load-more by pull-up or by scrolling is off, so the
        // empty onPullUpToRefresh below has nothing to handle.
        mPullListView.setPullLoadEnabled(false);
        mPullListView.setScrollLoadEnabled(false);
        mPullListView.setPullRefreshEnabled(true);
        mQRHhelper.setCallback(new ListViewPTRCallback() {// 设置回调
            @Override
            public void onPullDownToRefresh() {
                refreshPull();
            }

            @Override
            public void onPullUpToRefresh() {
            }
        });

        //header view
        innerView = mLayoutInflater.inflate(R.layout.fragment_order_coupon_detail, null, false);
        // The whole detail page is one inflated header view, innerView, handed to HomeAdapter, so
        // it scrolls as list content and pulling down refetches the order.
        mListView.setAdapter(new HomeAdapter(mActivity, innerView));
        mListView.setBackgroundColor(getResources().getColor(R.color.backgroundColor));

        //初始化innerview
        initInnerView();


    }

    /**
     * 初始化内部的view
     */
    private void initInnerView() {
        // iv_scan and ll_scan are declared further down with the barcode code. Everything here
        // except the three status views comes from innerView.
        iv_scan = (ImageView) innerView.findViewById(R.id.iv_scan_number);
        ll_scan = (LinearLayout) innerView.findViewById(R.id.ll_scan);
        ll_items = (LinearLayout) innerView.findViewById(R.id.ll_item_list);
        ll_shop = (LinearLayout) innerView.findViewById(R.id.ll_shop);
        ll_buttons = (LinearLayout) innerView.findViewById(R.id.ll_buttons);
        ll_btn1 = (LinearLayout) innerView.findViewById(R.id.ll_btn1);
        ll_btn2 = (LinearLayout) innerView.findViewById(R.id.ll_btn2);
        ll_btn3 = (LinearLayout) innerView.findViewById(R.id.ll_btn3);
        tv_order_sn = (TextView) innerView.findViewById(R.id.tv_order_sn);
        tv_order_time = (TextView) innerView.findViewById(R.id.tv_order_time);
        tv_total_count = (TextView) innerView.findViewById(R.id.tv_total_count);
        tv_total_price = (TextView) innerView.findViewById(R.id.tv_total_price);
        // tv_status, tv_due and title_background belong to the container layout, so they are found
        // through mView.
        tv_status = (TextView) mView.findViewById(R.id.tv_status);
        tv_due = (TextView) mView.findViewById(R.id.tv_due);
        tv_btn1 = (TextView) innerView.findViewById(R.id.tv_btn1);
        tv_btn2 = (TextView) innerView.findViewById(R.id.tv_btn2);
        tv_btn3 = (TextView) innerView.findViewById(R.id.tv_btn3);
        title_background = (LinearLayout) mView.findViewById(R.id.title_background);
    }



    private void refreshPull() {
        // New helpers are made on every refresh. The post/put helper created here is the one the
        // cancel button uses later, so it exists only after the first refresh.
        mApiGetHelper = new ApiGetHelper(mActivity);
        mApiPostOrPutHelper = new ApiPostOrPutHelper(mActivity);
        mApiGetHelper.getOrderDetail(mOrderId, new ApiGetResultCallback() {
            @Override
            public void onResult(Object object) {
                // A null result finishes the hosting activity. A non-null result is cast to
                // APIResultInfo<OrderInfo> without a check.
                if (object != null) {
                    APIResultInfo<OrderInfo> apiResult = (APIResultInfo<OrderInfo>) object;
                    resolveData(apiResult);
                } else {
                    mActivity.finish();
                }
            }
        });

    }

    private void resolveData(APIResultInfo<OrderInfo> apiResult) {
        // A result without an item hides the whole header and shows a failure toast instead.
        mOrderInfo = apiResult.getItem();
        if (mOrderInfo != null) {
            innerView.setVisibility(View.VISIBLE);
            //订单号
            tv_order_sn.setText(String.format(mActivity.getString(R.string.string_order_sn), mOrderInfo.getOrderSn()));
            //交易时间
            String orderTime = DateUtils.formatDate(mOrderInfo.getOrderTime() * 1000L, "yyyy-MM-dd HH:mm:ss");
            // The order time is taken as seconds and multiplied by 1000L, so the product is a long
            // millisecond value and cannot overflow int.
            tv_order_time.setText(String.format(mActivity.getString(R.string.string_order_time), orderTime));
            //图片
            APIHostInfo apiHostInfo = new APIHostInfo(apiResult.getSchema(), apiResult.getHost(), apiResult.getContextPath());
            // Two fixed decimals: a fee of "12.5" shows as 12.50, and "3" shows as 3.00.
            DecimalFormat df = new DecimalFormat("0.00");

            int totalCount = 0;
            List<OrderItem> orderItemList = mOrderInfo.getOrderItems();
            if (orderItemList != null) {
                // Clears the earlier rows so that a pull-down refresh replaces the items instead
                // of appending duplicates. A null item list leaves the old rows in place.
                ll_items.removeAllViews();
                for (OrderItem orderItem : orderItemList) {
                    if (orderItem != null) {
                        // Only the first item that has goods sets the shop; later items never
                        // change it.
                        if (mShopInfo == null && orderItem.getGoods() != null) {
                            mShopInfo = orderItem.getGoods().getShop();
                        }
                        View item = mLayoutInflater.inflate(R.layout.layout_order_coupon_item, null);
                        ImageView icon = (ImageView) item.findViewById(R.id.iv_icon);
                        TextView name = (TextView) item.findViewById(R.id.tv_name);
                        TextView tv_comment_status = (TextView) item.findViewById(R.id.tv_comment_status);
                        TextView price = (TextView) item.findViewById(R.id.tv_price);
                        TextView count = (TextView) item.findViewById(R.id.tv_count);
                        String img = JSONTools.formatURL(orderItem.getImage(), apiHostInfo.getSchema(), apiHostInfo.getHost(), apiHostInfo.getContextPath(), 180);
                        BitmapShowHelper.show(mActivity, icon, img);
                        //商品名称
                        if (orderItem.getName() != null) {
                            name.setText(orderItem.getName());
                        }

                        //商品价格
                        String fee = orderItem.getTotalFee();
                        // A money fee takes priority, and a non-numeric string makes
                        // Double.valueOf throw. If it is empty, the points value plus the points
                        // suffix is shown. If both are empty, the price text is left as the layout
                        // has it.
                        if (fee != null && !fee.equals("")) {
                            price.setText(String.format(mActivity.getString(R.string.string_price_value), df.format(Double.valueOf(fee))));
                        } else {
                            //积分
                            String value = orderItem.getTotalValue();
                            if (value != null && !value.equals("")) {
                                price.setText(value + mActivity.getString(R.string.string_jifen));
                            }
                        }
                        //商品数量
                        int c = orderItem.getCount();
                        // Adds each item's own count to the total, for example counts 2 and 3 give
                        // a total of 5.
                        totalCount += c;

                            count.setText(String.format(mActivity.getString(R.string.string_count_value), c));

                        //订单状态
                        int commentStatus = orderItem.getStatus();
                        // Item statuses 2 to 8 map to labels for returning, partially returned,
                        // returned, picked up, partially picked up, consumed and partially
                        // consumed. Any other value leaves the label as inflated.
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

                        // The source id is copied into a local so the click listener can capture
                        // it.
                        int sourceId = orderItem.getSourceId();
                        item.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The click reads the current mOrderInfo when tapped, not when
                                // built, so a later status change to 12 enables it. It opens the
                                // coupon detail only while the order status is 12 and does nothing
                                // otherwise.
                                if (mOrderInfo != null && mOrderInfo.getOrderStatus() == 12) {
                                    TemplatePagesHelper pagesHelper=new TemplatePagesHelper(mActivity);
                                    pagesHelper.goActivityMineCouponDetail(mActivity,sourceId,v);
                                }
                            }
                        });

                        // Only non-null items get a row. Null entries are skipped and add nothing
                        // to the total.
                        ll_items.addView(item);
                    }
                }
            }

            //商品总数量
            tv_total_count.setText(String.format(mActivity.getString(R.string.string_total_count), totalCount));

            //商品总价格
            String fee = mOrderInfo.getTotalItemsFee();
            // Same money-then-points rule as the items, and it also sets payMoney. When both are
            // empty, payMoney keeps its previous value, which is true on the first load.
            if (fee != null && !fee.equals("")) {
                payMoney = true;
                tv_total_price.setText(String.format(mActivity.getString(R.string.string_price_value), df.format(Double.valueOf(fee))));
            } else {
                String value = mOrderInfo.getTotalItemsValue();
                if (value != null && !value.equals("")) {
                    payMoney = false;
                    tv_total_price.setText(value + mActivity.getString(R.string.string_jifen));
                }
            }

            //订单状态相关
            showOrderStatus(payMoney);

            // Tapping the shop row does nothing until mShopInfo is known. It then fetches that
            // shop's location and opens the map at the first shop number's floor and object id. It
            // shows a toast when the list is missing or empty, and does nothing on a null result
            // or null location.
            ll_shop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mShopInfo != null) {
                        mApiGetHelper.getShopLocation(mShopInfo.getId(), new ApiGetResultCallback() {
                            @Override
                            public void onResult(Object object) {
                                if (object != null) {
                                    APIResultInfo<ShopLocation> apiResult = (APIResultInfo<ShopLocation>) object;
                                    ShopLocation shopLocation = apiResult.getItem();
                                    if (shopLocation != null) {
                                        List<ShopNumber> shopNumbers = shopLocation.getShopNumbers();
                                        if (shopNumbers != null && shopNumbers.size() > 0) {

                                            // Only the first shop number is used, and its ids are
                                            // passed as strings.
                                            ShopNumber shopNumber = shopNumbers.get(0);
                                            if (shopNumber != null) {
                                                String floorId = String.valueOf(shopNumber.getFloorId());
                                                String mapSid = String.valueOf(shopNumber.getObjectId());
                                                new BrowserJSInterface(mActivity).gotoBradetecMap(floorId, mapSid, false);
                                            }
                                        } else {
                                            ToastHelper.showToastShort(mActivity, R.string.fragment_map_location_address_fail);
                                        }
                                    }
                                }
                            }

                        });
                    }
                }
            });
        } else {
            // Reached when the response item is null. The previously loaded header data stays in
            // the views but is hidden.
            innerView.setVisibility(View.GONE);
            ToastHelper.showToastShort(mActivity, getString(R.string.fragment_order_detail_fail));
        }
    }

    /**
     * 显示订单状态信息
     * @param payMoney
     */
    private void showOrderStatus(boolean payMoney) {
        // Redraws the banner, status text, due text, buttons and barcode from mOrderInfo. It is
        // called after each load, after a successful cancel, and when a status broadcast arrives.
        // It only sets visibility to GONE and never back to VISIBLE, so a view hidden for one
        // status stays hidden after a later status change.
        if (mOrderInfo != null) {

            // orderId is captured as final for the pay click listeners, while the cancel request
            // uses the field mOrderId.
            int status = mOrderInfo.getOrderStatus();
            final int orderId = mOrderInfo.getId();

            // Awaiting payment: shows the time left before getInvalidTime, with cancel and pay
            // buttons.
            if (status == 1) {//待付款
                title_background.setBackgroundResource(R.drawable.mine_gift_detail_dai_fu);
                tv_status.setText(R.string.string_wait_pay);
                //剩余支付时间
                long curTime = System.currentTimeMillis() / 1000;
                // Both values are in seconds: now is currentTimeMillis divided by 1000, and the
                // invalid time is compared directly. Once now reaches it, the whole button row is
                // hidden.
                long endTime = mOrderInfo.getInvalidTime();
                if (curTime >= endTime) {
                    tv_due.setText(R.string.string_order_due_closed);
                    ll_buttons.setVisibility(View.GONE);
                } else {
                    // Splits the remaining seconds into days, hours and minutes. For example,
                    // 90061 s gives day 1, secOfDay 3661, hour 1 and minute 1, so format 1 is used
                    // with day and hour. With day 1 and hour 0, format 2 uses day and minute. With
                    // no days, format 3 uses hour and minute.
                    long daySecond = 24 * 3600;
                    long sec = endTime - curTime;
                    long day = sec / daySecond;
                    long secOfDay = sec % daySecond;
                    long hour = secOfDay / 3600;
                    long minute = secOfDay % 3600 / 60;
                    String due;
                    if (day > 0) {
                        if (hour > 0) {
                            due = String.format(mActivity.getString(R.string.string_order_due_time1), day, hour);
                        } else {
                            due = String.format(mActivity.getString(R.string.string_order_due_time2), day, minute);
                        }
                    } else {
                        if (hour > 0) {
                            due = String.format(mActivity.getString(R.string.string_order_due_time3), hour, minute);
                        } else {
                            // Below one hour, more than 5 minutes shows the minute count; 5
                            // minutes or less shows the fixed text of format 5, with no number.
                            if (minute > 5) {
                                due = String.format(mActivity.getString(R.string.string_order_due_time4), minute);
                            } else {
                                due = mActivity.getString(R.string.string_order_due_time5);
                            }
                        }
                    }
                    tv_due.setText(due);
                }
                //设置按钮
                tv_btn2.setText(R.string.string_quxiaodingdan);
                // A money order gets the pay label and a points order the exchange label, but both
                // open the same pay page.
                tv_btn3.setText(R.string.string_go_pay);
                if (payMoney == false) {
                    tv_btn3.setText(R.string.string_go_exchange);
                }
                ll_btn2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SweetDialogHelper.showNormalDialog(mActivity, null
                                , mActivity.getString(R.string.fragment_quxiaodingdan)
                                , new SweetDialogHelper.SweetDialogClickCallback() {
                                    @Override
                                    public void onClickCancel() {

                                    }

                                    @Override
                                    public void onClickConfirm() {
                                        // Runs only after the dialog is confirmed. On errorCode 0
                                        // the order is marked status 7 locally, the change is
                                        // broadcast, and the view is redrawn. Any other code
                                        // leaves the state unchanged, with no message here.
                                        mApiPostOrPutHelper.cancelOrder(mOrderId, new ApiPostOrPutResultCallback() {
                                            @Override
                                            public void onResult(int errorCode) {
                                                if (errorCode == 0) {
                                                    mOrderInfo.setOrderStatus(7);
                                                    // The same action is registered by receiver1 in this
                                                    // fragment, so the broadcast also reaches it. Since
                                                    // the ids match, it sets status 7 and redraws once
                                                    // more.
                                                    Intent intent = new Intent("broadcast_refresh_mine_orders");
                                                    intent.putExtra("orderId", mOrderInfo.getId());
                                                    intent.putExtra("orderStatus", mOrderInfo.getOrderStatus());
                                                    mActivity.sendBroadcast(intent);
                                                    showOrderStatus(payMoney);
                                                    ToastHelper.showToastShort(mActivity, R.string.string_api_success);
                                                }
                                            }
                                        });
                                    }
                                });
                    }
                });
                ll_btn3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //付款
                        TemplatePagesHelper pagesHelper=new TemplatePagesHelper(mActivity);
                        // Sends the final orderId captured above and the type string "coupon".
                        pagesHelper.goActivityPayOrderPay(mActivity,orderId, "coupon",v);
                    }
                });
            } else if (status == 2) {//部分提货
                // Partially picked up: offers refund and pay, with the same money-or-points label
                // rule as status 1.
                title_background.setBackgroundResource(R.drawable.mine_gift_detail_dai_fu);
                tv_status.setText(R.string.string_partial_pickup);
                //设置按钮
                tv_btn2.setText(R.string.string_shenqingtuikuan);
                tv_btn3.setText(R.string.string_go_pay);
                if (payMoney == false) {
                    tv_btn3.setText(R.string.string_go_exchange);
                }
                ll_btn2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //申请退款
                        ActivityStartHelper.goOrderRefundFragment(mActivity,mOrderInfo,v);
                    }
                });
                ll_btn3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //付款
                        TemplatePagesHelper pagesHelper=new TemplatePagesHelper(mActivity);
                        pagesHelper.goActivityPayOrderPay(mActivity,orderId, "coupon",v);
                    }
                });
            } else if (status == 3) {//待提货
                // Awaiting pickup: only the refund button remains. The barcode below is shown only
                // for this status.
                title_background.setBackgroundResource(R.drawable.mine_gift_detail_dai_ti);
                tv_status.setText(R.string.string_wait_pickup);
                //隐藏按钮
                ll_btn3.setVisibility(View.GONE);
                //设置按钮
                tv_btn2.setText(R.string.string_shenqingtuikuan);
                ll_btn2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //申请退款
                        ActivityStartHelper.goOrderRefundFragment(mActivity,mOrderInfo,v);
                    }
                });
            } else if (status == 4) {//待发货
                title_background.setBackgroundResource(R.drawable.mine_gift_detail_dai_fa);
                tv_status.setText(R.string.string_wait_delivery);
                //隐藏按钮
                ll_btn3.setVisibility(View.GONE);
                //设置按钮
                tv_btn2.setText(R.string.string_shenqingtuikuan);
                ll_btn2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //申请退款
                        ActivityStartHelper.goOrderRefundFragment(mActivity,mOrderInfo,v);
                    }
                });
            } else if (status == 12) {//待消费
                // Awaiting consumption: status 12 hides all buttons, and it is also the only
                // status in which item rows open the coupon detail.
                title_background.setBackgroundResource(R.drawable.mine_gift_detail_dai_ti);
                tv_status.setText(R.string.string_order_daixiaofei);
                ll_buttons.setVisibility(View.GONE);
            } else if (status == 5) {//已发货
                title_background.setBackgroundResource(R.drawable.mine_gift_detail_yifahuo);
                tv_status.setText(R.string.string_wait_take_delivery);
                ll_buttons.setVisibility(View.GONE);
            } else if (status == 6) {//已完成
                title_background.setBackgroundResource(R.drawable.mine_gift_detail_jiao_success);
                tv_status.setText(R.string.string_order_finished);
                ll_buttons.setVisibility(View.GONE);
            } else if (status == 7) {//已关闭
                title_background.setBackgroundResource(R.drawable.mine_gift_detail_jiao_fail);
                tv_status.setText(R.string.string_order_closed);
                ll_buttons.setVisibility(View.GONE);
            } else if (status == 8) {//待评价
                title_background.setBackgroundResource(R.drawable.mine_gift_detail_jiao_success);
                tv_status.setText(R.string.string_wait_comment);
                ll_btn1.setVisibility(View.GONE);
                ll_btn2.setVisibility(View.GONE);
                tv_btn3.setText(R.string.string_go_comment);
                ll_btn3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                // The go-comment button set up above ends up hidden, because the whole button row
                // is hidden right after.
                ll_buttons.setVisibility(View.GONE);
            } else if (status == 9) {//支付审核中
                title_background.setBackgroundResource(R.drawable.mine_gift_detail_dai_fu);
                tv_status.setText(R.string.string_pay_verifying);
                ll_btn2.setVisibility(View.GONE);
                ll_btn3.setVisibility(View.GONE);
                ll_buttons.setVisibility(View.GONE);
            } else if (status == 10) {//关闭中
                title_background.setBackgroundResource(R.drawable.mine_gift_detail_jiao_fail);
                tv_status.setText(R.string.string_order_closing);
                ll_btn2.setVisibility(View.GONE);
                ll_btn3.setVisibility(View.GONE);
                ll_buttons.setVisibility(View.GONE);
            } else if (status == 11) {//退款中
                title_background.setBackgroundResource(R.drawable.mine_gift_detail_dui);
                tv_status.setText(R.string.string_order_refunding);
                ll_btn2.setVisibility(View.GONE);
                ll_btn3.setVisibility(View.GONE);
                ll_buttons.setVisibility(View.GONE);
            } else {
                // Any status not handled above shows the unknown-status text and the same banner
                // as status 11.
                title_background.setBackgroundResource(R.drawable.mine_gift_detail_dui);
                tv_status.setText(R.string.string_order_status_unknow);
                ll_buttons.setVisibility(View.GONE);
            }
            //显示条形码
            if (status == 3) {
                // The order number becomes the barcode. A null number hides the barcode area
                // instead.
                String orderSn=mOrderInfo.getOrderSn();
                if(orderSn!=null){
                    ll_scan.setVisibility(View.VISIBLE);
                    setImage(orderSn);
                }else{
                    ll_scan.setVisibility(View.GONE);
                }
            } else {
                ll_scan.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        // Stored before super so that mActivity is ready for onCreateView. A host that is not a
        // FragmentActivity makes this cast throw.
        mActivity = (FragmentActivity) context;
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Reads the int "orderId" from the nested Bundle under key "bundle", defaulting to -1. A
     * missing nested bundle keeps 0. The finish check runs only when arguments exist, and any
     * exception is only printed.
     */
    private void getParamater() {
        try {
            if (getArguments() != null) {
                Bundle bundle = getArguments().getBundle("bundle");
                if (bundle != null) {
                    mOrderId = bundle.getInt("orderId", -1);
                }
                // Zero or negative ids close the activity; for example, a missing key gives -1,
                // which closes it.
                if (mOrderId <= 0) {
                    mActivity.finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setToolBar() {
        // The toolbar manager is a shared singleton, so it is initialised against this mView each
        // time. The back arrow finishes the activity.
        ToolBarManager.getInstance().init(mActivity, mView);
        ToolBarManager.getInstance().setTitle(mActivity.getString(R.string.fragment_order_detail));
        ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });
    }

    /**
     * Set in initInnerView and used by showOrderStatus and setImage for the barcode area.
     */
    private ImageView iv_scan;
    private LinearLayout ll_scan;

    /**
     * 设置条形码图片
     *
     * @param content
     */
    private void setImage(String content) {
        // Scans every character first, which requires non-null content, because length() is called
        // before the null check below.
        int size = content.length();
        for (int i = 0; i < size; i++) {
            int c = content.charAt(i);
            // Characters with codes from 19968, the start of the CJK unified ideograph block, up
            // to 40622 abort with a toast and no barcode. The previous bitmap and click listener
            // are left as they were.
            if (19968 <= c && c < 40623) {
                ToastHelper.showToastShort(mActivity, "无法显示条形码，条形码不能包含中文。");
                return;
            }
        }
        Bitmap bmp = null;
        // A WriterException from the encoder is only printed, which leaves bmp null so the image
        // and click are not updated.
        if (content != null && !"".equals(content)) {
            try {
                bmp = CreateOneDCode(content);
            } catch (WriterException e) {
                e.printStackTrace();
            }

        }
        if (bmp != null) {
            iv_scan.setImageBitmap(bmp);
            // Tapping the barcode opens MyCardQRActivity with the same text under the "code"
            // extra.
            iv_scan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps that FastClickUtil reports as fast are ignored, which avoids starting
                    // the activity twice.
                    if (!FastClickUtil.isFastClick()) {
                        Intent intent = new Intent(mActivity, MyCardQRActivity.class);
                        intent.putExtra("code", content);
                        mActivity.startActivity(intent);
                    }
                }
            });
        }
    }


    /**
     * Encodes the text as a Code 128 matrix the width of the screen minus 30 dp and 200 px high,
     * then copies it into an ARGB_8888 bitmap.
     */
    public Bitmap CreateOneDCode(String content) throws WriterException {
        MultiFormatWriter writer = new MultiFormatWriter();

        ScreenUtils screenUtils = new ScreenUtils(mActivity);
        // For example, if the screen is 1080 px wide and dip2px returns 90 for 30 dp, the
        // requested width is 990 px.
        int width = (int) screenUtils.getScreenWidth() - UnitUtil.dip2px(mActivity, 30.0F);

        // The returned matrix's own width and height are read back and used for the pixel array,
        // rather than the requested values.
        BitMatrix matrix = writer.encode(content, BarcodeFormat.CODE_128, width, 200);
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        // The array is row-major, so cell (x, y) is stored at y*w + x. For example, with w of 990,
        // cell (5, 2) is at index 1985.
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (matrix.get(x, y)) {
                    // Unset entries stay 0, which is fully transparent, so the background behind
                    // the image shows through.
                    pixels[(y * w + x)] = Color.BLACK;
                }
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // An offset of 0 and a stride of w match the row-major layout above, writing all w by h
        // pixels starting at the top-left.
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Called from onCreateView, with the matching unregister in onDestroy. One receiver handles
     * status updates and the other handles full refetches.
     */
    private void registerReceiver() {
        receiver1 = new FlagReceiver();
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction("broadcast_refresh_mine_orders");
        mActivity.registerReceiver(receiver1, filter1);

        receiver2 = new FlagReceiver();
        IntentFilter filter2 = new IntentFilter();
        filter2.addAction("broadcast_refresh_order_detail");
        mActivity.registerReceiver(receiver2, filter2);
    }

    private void unregisterReceiver() {
        // Both receivers must still be registered here; unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered.
        mActivity.unregisterReceiver(receiver1);
        mActivity.unregisterReceiver(receiver2);
    }

    /**
     * Non-static inner class, so it reads and updates this fragment's mOrderId, mOrderInfo and
     * payMoney directly.
     */
    public class FlagReceiver extends BroadcastReceiver {

        private static final String TAG = "FlagReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The status action changes the local status without a new request. The order-detail
            // action refetches the whole order through refreshPull.
            if (action.equals("broadcast_refresh_mine_orders")) {
                //修改订单通知状态
                int orderId = intent.getIntExtra("orderId", 0);
                if (orderId >= 0) {
                    int status = intent.getIntExtra("orderStatus", 0);
                    // Only a broadcast for this fragment's order id, arriving after the order has
                    // loaded, changes the status. A missing orderStatus extra is read as 0, which
                    // showOrderStatus shows as unknown.
                    if (mOrderId == orderId && mOrderInfo != null) {
                        mOrderInfo.setOrderStatus(status);
                        showOrderStatus(payMoney);
                    }
                }
            } else if (action.equals("broadcast_refresh_order_detail")) {
                //刷新订单详情
                refreshPull();
            }
        }
    }
}
