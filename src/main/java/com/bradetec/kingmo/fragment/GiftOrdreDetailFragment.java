/*
 * Loads one gift order by the id found in the arguments' nested "bundle" and shows its details
 * inside a pull-to-refresh list: order number, time, address, courier link, item rows with totals,
 * a status header, action buttons and, for orders waiting for pickup, a Code 128 barcode. onAttach
 * must run first because every later step uses mActivity. onCreateView then reads the id, binds
 * the views, registers two broadcast receivers, starts the first load and sets the toolbar. A
 * pull, refreshPull and the "broadcast_refresh_order_detail" action all reload everything through
 * resolveData. Cancelling, confirming receipt and incoming "broadcast_refresh_mine_orders" intents
 * only change mOrderInfo's status and call showOrderStatus again. onDestroy removes the receivers
 * and broadcasts the last known status.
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
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.bradetec.kingmo.bean.GiftOrderInfo;
import com.bradetec.kingmo.bean.ShopInfo;
import com.bradetec.kingmo.fragment.details.GiftDetailsFragment;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.kingmo.helper.TemplatePagesHelper;
import com.bradetec.kingmo.helper.api.ApiGetHelper;
import com.bradetec.kingmo.helper.api.ApiGetResultCallback;
import com.bradetec.kingmo.helper.api.ApiPostOrPutHelper;
import com.bradetec.kingmo.helper.api.ApiPostOrPutResultCallback;
import com.bradetec.weibo.helper.common.BitmapShowHelper;
import com.bradetec.kingmo.helper.common.JSONTools;
import com.bradetec.kingmo.helper.common.SweetDialogHelper;
import com.bradetec.kingmo.helper.common.ToastHelper;
import com.bradetec.kingmo.manager.ToolBarManager;
import com.bradetec.library.utils.DateUtils;
import com.bradetec.library.utils.FastClickUtil;
import com.bradetec.library.utils.ScreenUtils;
import com.bradetec.library.utils.UnitUtil;
import com.bradetec.library.view.ptr.ListViewPTRCallback;
import com.bradetec.library.view.ptr.PullToRefreshListView2;
import com.bradetec.library.view.ptr.quickreturn.QuickReturnHeaderHelperOfPTRListView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;

/**
 * 积分订单 订单详情 模版
 */
public class GiftOrdreDetailFragment extends Fragment {

    public static final int COMMENT_STATUS_UNAVAILABLE = 0;
    public static final int COMMENT_STATUS_WAIT_COMMENT = 1;
    public static final int COMMENT_STATUS_COMMENTED = 2;
    /**
     * Builds the pull-to-refresh list that hosts innerView. mListView and mPullListView are taken
     * from it in initView.
     */
    QuickReturnHeaderHelperOfPTRListView mQRHhelper;
    ViewGroup homeViewContentContainer;
    ListView mListView;
    PullToRefreshListView2 mPullListView;
    /**
     * Holds the detail layout that is given to the list adapter; most widgets are looked up inside
     * it, but tv_status, tv_due and title_background come from mView.
     */
    View innerView;
    private FragmentActivity mActivity;
    private View mView;
    /**
     * Set only by getParamater. It stays 0 when there are no arguments, and every API call and the
     * receiver's id match use it.
     */
    private int mOrderId;
    private TextView tv_order_sn;
    private TextView tv_order_time;
    private LinearLayout ll_items;
    private TextView tv_total_count;
    private TextView tv_total_price;
    private TextView tv_status;
    private TextView tv_due;
    private LayoutInflater mLayoutInflater;
    private LinearLayout ll_buttons;
    private LinearLayout ll_btn1;
    private LinearLayout ll_btn2;
    private LinearLayout ll_btn3;
    private TextView tv_btn1;
    private TextView tv_btn2;
    private TextView tv_btn3;
    private LinearLayout title_background;
    /**
     * Replaced on every load and changed in place by the status actions and the receiver;
     * showOrderStatus and onDestroy read its current status.
     */
    private GiftOrderInfo mOrderInfo;
    private TextView tv_recipients;
    private TextView tv_person_tel;
    private TextView tv_person_adress;
    private RelativeLayout ll_address;
    /**
     * Both helpers are created anew on each refreshPull, so the button callbacks that use
     * mApiPostOrPutHelper depend on refreshPull having run, which onCreateView ensures.
     */
    private ApiGetHelper mApiGetHelper;
    private ApiPostOrPutHelper mApiPostOrPutHelper;
    /**
     * receiver1 listens for status updates and receiver2 for full reloads; both are registered in
     * onCreateView and must stay non-null until unregisterReceiver in onDestroy.
     */
    private FlagReceiver receiver1, receiver2;
    private ShopInfo mShopInfo;
    private LinearLayout mCourier_ll;
    private TextView mCourier_company;
    private TextView mCourier_order;
    private LoginHelper mLoginHepler;
    private ImageView iv_scan;
    private RelativeLayout ll_scan;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_order_details_container, container, false);    // 视图填充
        mLayoutInflater = inflater;
        // Must come before refreshPull, which needs mOrderId. If the id is invalid the activity is
        // asked to finish, but the rest of the setup still runs.
        getParamater();
        initView();

        // Registered before the first load, so a reload or status broadcast that arrives while
        // that request is pending is still handled.
        registerReceiver();

        refreshPull();  // 刷新接口

        setToolBar();   // 标题


        return mView;
    }

    @Override
    public void onDestroy() {
        // Receivers are removed before the final broadcast, so this fragment does not react to its
        // own last status intent.
        unregisterReceiver();
        try {
            if (mOrderInfo != null) {
                // Sends the last status known locally, including any change made by the buttons,
                // so listeners on the order list action can update that entry.
                Intent intent = new Intent("broadcast_refresh_mine_orders");//action与接收器相同
                intent.setPackage(mActivity.getPackageName());
                intent.putExtra("orderId", mOrderInfo.getId());
                intent.putExtra("orderStatus", mOrderInfo.getOrderStatus());

                mActivity.sendBroadcast(intent);//发送广播
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroy();
    }

    private void initView() {
        // The list starts with the no-data view hidden; the real content is the single innerView
        // handed to the adapter below.
        mQRHhelper = new QuickReturnHeaderHelperOfPTRListView(mActivity, R.layout.fragment_null, 0);    // 下拉刷新的管理类

        View view = mQRHhelper.createView();
        homeViewContentContainer = (ViewGroup) mView.findViewById(R.id.content);
        homeViewContentContainer.addView(view);

        mQRHhelper.hideNoDataView();
        mListView = mQRHhelper.getListView();
        mPullListView = mQRHhelper.getPullListView();
        // Only pull-down is enabled. onPullUpToRefresh is therefore left empty, and a pull-down
        // reloads through refreshPull.
        mPullListView.setPullLoadEnabled(false);
        mPullListView.setScrollLoadEnabled(false);
        mPullListView.setPullRefreshEnabled(true);
        mQRHhelper.setCallback(new ListViewPTRCallback() {
            @Override
            public void onPullDownToRefresh() {
                refreshPull();
            }

            @Override
            public void onPullUpToRefresh() {
            }
        });

        // Inflated without a parent because the adapter, not a container, decides where this view
        // is placed.
        innerView = mLayoutInflater.inflate(R.layout.fragment_gift_order_detail, null, false);
        mListView.setAdapter(new HomeAdapter(mActivity, innerView));
        mListView.setBackgroundColor(getResources().getColor(R.color.backgroundColor));
        initInnerView();

    }

    private void initInnerView() {

        iv_scan = (ImageView) innerView.findViewById(R.id.iv_scan_number);
        ll_scan = (RelativeLayout) innerView.findViewById(R.id.ll_scan);
        ll_items = (LinearLayout) innerView.findViewById(R.id.ll_item_list);
        ll_buttons = (LinearLayout) innerView.findViewById(R.id.ll_buttons);
        ll_btn1 = (LinearLayout) innerView.findViewById(R.id.ll_btn1);
        ll_btn2 = (LinearLayout) innerView.findViewById(R.id.ll_btn2);
        ll_btn3 = (LinearLayout) innerView.findViewById(R.id.ll_btn3);

        tv_order_sn = (TextView) innerView.findViewById(R.id.tv_order_sn);
        tv_order_time = (TextView) innerView.findViewById(R.id.tv_order_time);
        tv_total_count = (TextView) innerView.findViewById(R.id.tv_total_count);
        tv_total_price = (TextView) innerView.findViewById(R.id.tv_total_price);
        // These two widgets and title_background belong to the outer container layout and stay
        // visible as the header when innerView is hidden.
        tv_status = (TextView) mView.findViewById(R.id.tv_status);
        tv_due = (TextView) mView.findViewById(R.id.tv_due);


        tv_btn1 = (TextView) innerView.findViewById(R.id.tv_btn1);
        tv_btn2 = (TextView) innerView.findViewById(R.id.tv_btn2);
        tv_btn3 = (TextView) innerView.findViewById(R.id.tv_btn3);

        title_background = (LinearLayout) mView.findViewById(R.id.title_background);

        tv_recipients = (TextView) innerView.findViewById(R.id.recipients_text);
        tv_person_tel = (TextView) innerView.findViewById(R.id.person_tel);
        tv_person_adress = (TextView) innerView.findViewById(R.id.person_address);

        ll_address = (RelativeLayout) innerView.findViewById(R.id.ll_address);

        mCourier_ll = (LinearLayout) innerView.findViewById(R.id.courier_ll);
        mCourier_company = (TextView) innerView.findViewById(R.id.courier_company);
        mCourier_order = (TextView) innerView.findViewById(R.id.courier_order);
    }

    private void refreshPull() {
        // Fresh helpers are made on each call. The post helper is kept in a field because the
        // buttons set up later in showOrderStatus use it.
        mApiGetHelper = new ApiGetHelper(mActivity);
        mApiPostOrPutHelper = new ApiPostOrPutHelper(mActivity);
        mApiGetHelper.getGiftOrderDetail(mOrderId, new ApiGetResultCallback() {
            @Override
            public void onResult(Object object) {
                // A null result is treated as a failed load and closes the activity. A non-null
                // result is assumed to be an APIResultInfo holding a GiftOrderInfo, and the cast
                // is not checked.
                if (object != null) {
                    resolveData((APIResultInfo<GiftOrderInfo>) object);
                } else
                    mActivity.finish();
            }
        });
    }

    private void resolveData(APIResultInfo<GiftOrderInfo> data) {

        // The field is replaced before the null check, so a reload that returns no item leaves
        // mOrderInfo null; showOrderStatus and onDestroy then do nothing with it.
        mOrderInfo = data.getItem();

        if (mOrderInfo != null) {

            // Address and courier sections are filled only for express pickup. Each is made
            // visible only when its own part of the delivery data is present, and nothing here
            // hides them again on a later reload.
            if (mOrderInfo.getPickMethod().equals("express"))
                if (mOrderInfo.getDelivery() != null) {
                    if (mOrderInfo.getDelivery().getAddress() != null) {
                        ll_address.setVisibility(View.VISIBLE);
                        tv_person_tel.setText(mOrderInfo.getDelivery().getAddress().getPhone());
                        tv_person_adress.setText(mOrderInfo.getDelivery().getAddress().getAddress());
                        tv_recipients.setText(mOrderInfo.getDelivery().getAddress().getContact());
                    }
                    if (mOrderInfo.getDelivery().getDeliveryCorp() != null) {
                        mCourier_ll.setVisibility(View.VISIBLE);
                        mCourier_company.setText(String.format(mActivity.getString(R.string.string_courier_company_sn), mOrderInfo.getDelivery().getDeliveryCorp().getName()));
                        // The delivery code text becomes one link covering its whole length that
                        // points to the tracking URL. LinkMovementMethod is needed so a tap on the
                        // span opens it.
                        SpannableString ss = new SpannableString(mOrderInfo.getDelivery().getDeliveryCode());
                        ss.setSpan(new URLSpan(mOrderInfo.getDelivery().getDeliveryProcessUrl()), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        mCourier_order.setText(ss);
                        mCourier_order.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                }
            innerView.setVisibility(View.VISIBLE);
            tv_order_sn.setText(String.format(mActivity.getString(R.string.string_order_sn), mOrderInfo.getOrderSn()));
            // Order time is in seconds. Multiplying by 1000L in long arithmetic gives milliseconds
            // without int overflow, for example 1500000000 seconds becomes 1500000000000 ms.
            String time = DateUtils.formatDate(mOrderInfo.getOrderTime() * 1000L, "yyyy-MM-dd HH:mm:ss");
            tv_order_time.setText(String.format(mActivity.getString(R.string.string_order_time), time));

            // Item images are stored as relative paths; the schema, host and context path of this
            // response are passed to JSONTools.formatURL to build each image URL.
            APIHostInfo hostInfo = new APIHostInfo(data.getSchema(), data.getHost(), data.getContextPath());
            DecimalFormat df = new DecimalFormat("0.00");
            int totalCount = 0;     // 总计
            BigDecimal totalPrice = new BigDecimal(0);
            // Rows are rebuilt on every load, so the old rows are cleared first (inside the null
            // check). totalPrice stays exact as a BigDecimal while totalCount adds up the plain
            // counts.
            List<GiftOrderInfo.OrderItemsBean> orderItemList = mOrderInfo.getOrderItems();
            int status = mOrderInfo.getCheckStatus();
            if (orderItemList != null) {

                ll_items.removeAllViews();

                // Null entries are skipped and add nothing to either total. Each remaining item
                // adds its count and its total value before its row is added.
                for (final GiftOrderInfo.OrderItemsBean orderItem : orderItemList) {
                    if (orderItem != null) {
                        View view = mLayoutInflater.inflate(R.layout.layout_order_item, null);  // 填充视图
                        ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_icon);  // 图片
                        TextView tv_name = (TextView) view.findViewById(R.id.tv_name); // 名称
                        TextView tv_price = (TextView) view.findViewById(R.id.tv_price);  // 价格
                        TextView tv_count = (TextView) view.findViewById(R.id.tv_count);  // 数量
                        TextView tv_comment_status = (TextView) view.findViewById(R.id.tv_comment_status);   // 评论状态
                        // 图片封装
                        String url = JSONTools.formatURL(orderItem.getImage(), hostInfo.getSchema(), hostInfo.getHost(),
                                hostInfo.getContextPath(), 180);
                        BitmapShowHelper.show(mActivity, iv_icon, url);
                        // 名称封装
                        tv_name.setText(orderItem.getName());
                        // 价格封装
                        String price = orderItem.getTotalValue();
                        // Prices arrive as strings. The exact sum uses BigDecimal, while each
                        // row's display goes through a double; for example "10.5" and "3" show as
                        // 10.50 and 3.00 and sum to 13.5, shown as 13.50. A string that is not a
                        // number throws here.
                        totalPrice = totalPrice.add(new BigDecimal(price));
                        tv_price.setText(String.format(mActivity.getString(R.string.string_credit_value), df.format(Double.valueOf(price))));
                        // 数量封装
                        int count = orderItem.getCount();
                        totalCount = totalCount + count;
                        tv_count.setText(String.format(mActivity.getString(R.string.string_count_value), count));   // 封装数量

                        // Item labels depend on the order's check status, not the order status:
                        // only check status 2 or 4 shows a label, and item statuses 2 to 8 each
                        // map to one fixed text. Any other value leaves the layout's default text.
                        if (status == 2 || status == 4) {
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
                        // 条目点击事件
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Tapping a row opens GiftDetailsFragment for the item's source
                                // id, passed under "id" in the nested "bundle".
                                Bundle bundle = new Bundle();
                                bundle.putInt("id", orderItem.getSourceId());
                                ActivityStartHelper.goActivityWhickNestSomefragment(mActivity, GiftDetailsFragment.class, null, "bundle", bundle);

                            }
                        });

                        // Rows are added in list order, so the item list keeps the server's order.
                        ll_items.addView(view);
                    }
                }
            }
            // Runs even when orderItemList is null, so the totals then show 0 and 0.00.
            tv_total_count.setText(String.format(mActivity.getString(R.string.string_total_count), totalCount));
            // The total uses the same fixed two decimals as each row.
            tv_total_price.setText(String.format(mActivity.getString(R.string.string_credit_value), df.format(totalPrice)));    // 总额

            showOrderStatus();   // 展示操作面板

        } else {
            // A response without an item hides all details and shows a toast, but the activity
            // stays open, unlike a null response in refreshPull.
            innerView.setVisibility(View.GONE);
            ToastHelper.showToastShort(mActivity, getString(R.string.fragment_order_detail_fail));
        }
    }


    /**
     * 展示操作面板
     */
    private void showOrderStatus() {
        // Each call only sets texts, listeners and hides views; nothing is made visible again.
        // Calling it after a status change on the same views keeps whatever an earlier call hid,
        // and listeners from an earlier status remain unless they are replaced.
        if (mOrderInfo != null) {
            final int status = mOrderInfo.getOrderStatus();    // 积分订单的订单状态
            final int checkStatus = mOrderInfo.getCheckStatus();//订单审核状态

            // Check statuses 2 and 4 both count as approved and reach the order-status branches.
            // Check status 1 and 3 show their own header. Any other check status changes nothing.
            if (checkStatus == 2 || checkStatus == 4) {  //2-通过3-不通过4-异常 4也要显示审核通过
                if (status == 1) {    // 待付款
                    title_background.setBackgroundResource(R.drawable.mine_gift_detail_dai_fu);
                    tv_status.setText(R.string.string_wait_pay);

                    // invalidTime is compared in seconds. Once the current time reaches it, the
                    // order shows as closed by timeout and the action buttons are hidden, while
                    // the status text stays "waiting for payment".
                    long curTime = System.currentTimeMillis() / 1000;   // 当前系统时间
                    long endTime = mOrderInfo.getInvalidTime();
                    if (curTime >= endTime) {
                        tv_due.setText(R.string.string_order_due_closed);
                        ll_buttons.setVisibility(View.GONE);
                    } else {
                        // Splits the remaining seconds into days, hours and minutes. Example:
                        // 93784 s gives 1 day, 7384 s left, which is 2 hours, 184 s left, which is
                        // 3 minutes; days and hours are both above zero, so time1 is shown with 1
                        // and 2.
                        long d = 24 * 60 * 60;
                        long t = endTime - curTime;
                        long days = t / d;
                        t = t % d;
                        long hours = t / (60 * 60);
                        t = t % (60 * 60);
                        long mins = t / 60;
                        String due = "";
                        // Only two units are shown: days and hours, days and minutes, or hours and
                        // minutes. With no days or hours, 5 minutes or less (for example 250 s,
                        // which gives 4) uses the fixed time5 text instead of a count.
                        if (days > 0) {
                            if (hours > 0)
                                due = String.format(mActivity.getString(R.string.string_order_due_time1), days, hours);
                            else
                                due = String.format(mActivity.getString(R.string.string_order_due_time2), days, mins);
                        } else {
                            if (hours > 0)
                                due = String.format(mActivity.getString(R.string.string_order_due_time3), hours, mins);
                            else
                                due = mins > 5 ? String.format(mActivity.getString(R.string.string_order_due_time4), mins)
                                        : mActivity.getString(R.string.string_order_due_time5);
                        }
                        tv_due.setText(due);
                    }

                    // ll_btn2 cancels and ll_btn3 pays. ll_btn1 is neither labelled nor bound here
                    // and keeps its layout state.
                    tv_btn2.setText(R.string.string_quxiaodingdan);
                    tv_btn3.setText(R.string.string_go_pay);

                    ll_btn2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            SweetDialogHelper.showNormalDialog(mActivity, null, mActivity.getString(R.string.fragment_quxiaodingdan), new SweetDialogHelper.SweetDialogClickCallback() {
                                @Override
                                public void onClickCancel() {

                                }

                                @Override
                                public void onClickConfirm() {
                                    // Cancelling calls the API only after the dialog is confirmed.
                                    // Only callbackType 0 is treated as success; any other value
                                    // leaves the status and the screen unchanged.
                                    mApiPostOrPutHelper.cancelOrder(mOrderId, new ApiPostOrPutResultCallback() {
                                        @Override
                                        public void onResult(int callbackType) {
                                            if (callbackType == 0) {
                                                // Status 7 is the closed state handled below. The
                                                // broadcast reaches this fragment's receiver1 too,
                                                // so if the order's id equals mOrderId the status is
                                                // set again and the panel is redrawn a second time.
                                                mOrderInfo.setOrderStatus(7);
                                                Intent intent = new Intent("broadcast_refresh_mine_orders");//action与接收器相同
                                                intent.setPackage(mActivity.getPackageName());
                                                intent.putExtra("orderId", mOrderInfo.getId());
                                                intent.putExtra("orderStatus", mOrderInfo.getOrderStatus());
                                                mActivity.sendBroadcast(intent);//发送广播
                                                showOrderStatus();
                                                ToastHelper.showToastShort(mActivity, R.string.string_api_success);
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    });

                    // 去付款
                    ll_btn3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            TemplatePagesHelper helper = new TemplatePagesHelper(mActivity);
                            // Hands the order id and the fixed "cshop" value to
                            // TemplatePagesHelper, which starts the payment screen; this fragment
                            // does not wait for a result.
                            helper.goActivityPayGiftOrderPay(mActivity, mOrderId, "cshop", view);   // 积分订单跳转付款

                        }
                    });
                } else if (status == 3) { // 待提货
                    title_background.setBackgroundResource(R.drawable.mine_gift_detail_dai_ti);
                    tv_status.setText(R.string.string_wait_pickup);

                    // For waiting pickup the whole button bar is hidden even though ll_btn2 still
                    // gets a refund listener; the visible part of this state is the barcode shown
                    // further below.
                    ll_btn3.setVisibility(View.GONE);

                    tv_btn2.setText(R.string.string_shenqingtuikuan);
                    ll_buttons.setVisibility(View.GONE);
                    tv_btn2.setVisibility(View.GONE);
                    ll_btn2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityStartHelper.goGiftOrderRefundFragment(mActivity, mOrderInfo, view);
                        }
                    });
                } else if (status == 4) { // 待发货
                    title_background.setBackgroundResource(R.drawable.mine_gift_detail_dai_fa);
                    tv_status.setText(R.string.string_wait_delivery);
                    ll_btn2.setVisibility(View.GONE);
                } else if (status == 5) { // 已发货
                    // Shipped orders offer only confirm receipt on ll_btn2, which sends the order
                    // and the logged-in user's id through sureOrder.
                    title_background.setBackgroundResource(R.drawable.mine_gift_detail_yifahuo);
                    tv_status.setText(R.string.string_wait_take_delivery);

                    ll_btn3.setVisibility(View.GONE);

                    tv_btn2.setText(R.string.string_sure_get_good);
                    ll_btn2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            SweetDialogHelper.showNormalDialog(mActivity, null, mActivity.getString(R.string.fragment_querenshouhuo), new SweetDialogHelper.SweetDialogClickCallback() {
                                @Override
                                public void onClickCancel() {

                                }

                                @Override
                                public void onClickConfirm() {
                                    // mLoginHepler is created in onAttach, so it exists by the
                                    // time this button can be tapped.
                                    mApiPostOrPutHelper.sureOrder(mOrderInfo, mLoginHepler.getUserID(), new ApiPostOrPutResultCallback() {
                                        @Override
                                        public void onResult(int callbackType) {
                                            if (callbackType == 0) {
                                                // Status 6 is the signed-for state. As with cancel,
                                                // the local status is set first, then broadcast,
                                                // then the panel is redrawn from it.
                                                mOrderInfo.setOrderStatus(6);
                                                Intent intent = new Intent("broadcast_refresh_mine_orders");//action与接收器相同
                                                intent.setPackage(mActivity.getPackageName());
                                                intent.putExtra("orderId", mOrderInfo.getId());
                                                intent.putExtra("orderStatus", mOrderInfo.getOrderStatus());
                                                mActivity.sendBroadcast(intent);//发送广播
                                                showOrderStatus();
                                                ToastHelper.showToastShort(mActivity, R.string.string_api_success);
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    });
                } else if (status == 6) { // 已签收 (结束)
                    title_background.setBackgroundResource(R.drawable.mine_gift_detail_jiao_success);
                    tv_status.setText(R.string.string_order_finished);

                    ll_buttons.setVisibility(View.GONE);
                } else if (status == 7) { // 订单已关闭
                    title_background.setBackgroundResource(R.drawable.mine_gift_detail_jiao_fail);
                    tv_status.setText(R.string.string_order_closed);
                    ll_buttons.setVisibility(View.GONE);
                } else if (status == 8) { // 已完成
                    title_background.setBackgroundResource(R.drawable.mine_gift_detail_jiao_success);
                    tv_status.setText(R.string.string_order_finished);

                    // For status 8 the comment button gets a label and an empty listener, but the
                    // whole bar is hidden right after, so nothing here is reachable.
                    ll_btn1.setVisibility(View.GONE);
                    ll_btn2.setVisibility(View.GONE);
                    tv_btn3.setText(R.string.string_go_comment);
                    ll_btn3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    ll_buttons.setVisibility(View.GONE);
                } else if (status == 9) { // 审核中
                    title_background.setBackgroundResource(R.drawable.mine_gift_detail_dai_fu);
                    tv_status.setText(R.string.string_pay_verifying);

                    ll_btn2.setVisibility(View.GONE);
                    ll_btn3.setVisibility(View.GONE);
                    ll_buttons.setVisibility(View.GONE);
                } else if (status == 10) {//关闭订单中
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
                    // Any order status not listed above shows the unknown-status text and hides
                    // the buttons.
                    title_background.setBackgroundResource(R.drawable.mine_gift_detail_dui);
                    tv_status.setText(R.string.string_order_status_unknow);
                    ll_buttons.setVisibility(View.GONE);
                }

                //订单有条形码显示条形码
                if (status == 3) {
                    // The barcode is shown only for status 3 under an approved check status; every
                    // other status hides ll_scan. A null order number hides it as well.
                    String Barcode = mOrderInfo.getOrderSn();
                    if (Barcode != null) {
                        ll_scan.setVisibility(View.VISIBLE);
                        setImage(Barcode);
                    } else {
                        ll_scan.setVisibility(View.GONE);
                    }
                } else {
                    ll_scan.setVisibility(View.GONE);
                }
            } else if (checkStatus == 1) {//待审核
                // Pending and failed checks show only a header with no buttons and never reach the
                // barcode code, so ll_scan keeps its layout default.
                title_background.setBackgroundResource(R.drawable.mine_gift_detail_shenhe);//会员在审核通过购买后，会显示提货码，之前审核未通过或者未审核不显示
                tv_status.setText(R.string.string_daishenhe);

                ll_buttons.setVisibility(View.GONE);
            } else if (checkStatus == 3) {//审核失败
                title_background.setBackgroundResource(R.drawable.mine_gift_detail_jiao_fail);
                tv_status.setText(R.string.string_shenheshibai);

                ll_buttons.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fixes the host as a FragmentActivity; a context of any other type throws
        // ClassCastException here. The login helper is built at the same point so it is ready
        // before any button can be used.
        mActivity = (FragmentActivity) context;
        mLoginHepler = new LoginHelper(mActivity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Reads "orderId" from the nested "bundle", defaulting to -1 when it is missing. If arguments
     * exist but the id is 0 or below, the activity is closed; exceptions are only printed.
     */
    private void getParamater() {
        try {
            if (getArguments() != null) {
                Bundle bundle = getArguments().getBundle("bundle");
                if (bundle != null) {
                    mOrderId = bundle.getInt("orderId", -1);
                }
                // Also catches a missing nested bundle, since mOrderId then keeps its initial 0.
                if (mOrderId <= 0)
                    mActivity.finish();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 设置标题
     */
    private void setToolBar() {
        // ToolBarManager is a shared singleton, so it is pointed at this fragment's view before
        // the title and back button are set.
        ToolBarManager.getInstance().init(mActivity, mView);

        ToolBarManager.getInstance().setTitle(mActivity.getString(R.string.fragment_order_detail));

        // The back arrow closes the whole host activity, not just this fragment.
        ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left, null, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.finish();

            }
        });

    }

    /**
     * Refuses to draw a barcode when any character has a code from 19968 up to but not including
     * 40623, showing a toast instead. Otherwise a non-empty string is encoded, and the image and
     * its tap handler are set only when encoding succeeds.
     */
    private void setImage(String str) {
        int len = str.length();
        boolean gotZh = false;
        for (int i = 0; i < len; i++) {
            int ch = str.charAt(i);
            if (19968 <= ch && ch < 40623) {
                gotZh = true;
                break;
            }
        }
        if (gotZh) {
            ToastHelper.showToastShort(mActivity, "无法显示条形码，条形码不能包含中文。");
        } else {
            Bitmap bmp = null;
            // An empty string skips encoding, so bmp stays null and the image view keeps its
            // previous bitmap and listener.
            if (str != null && !"".equals(str))
                try {
                    bmp = CreateOneDCode(str);
                } catch (WriterException e) {
                    e.printStackTrace();
                }
            if (bmp != null) {
                iv_scan.setImageBitmap(bmp);
                iv_scan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // FastClickUtil filters repeated taps so one burst of taps starts
                        // MyCardQRActivity once, with the same code string under "code".
                        if (!FastClickUtil.isFastClick()) {
                            Intent intent = new Intent(mActivity, MyCardQRActivity.class);
                            intent.putExtra("code", str);
                            mActivity.startActivity(intent);
                        }
                    }
                });
            }

        }

    }

    /**
     * Encodes src as Code 128 at the screen width minus 20 dp and 150 dp high. ZXing throws
     * WriterException for content it cannot encode, and setImage catches it.
     */
    public Bitmap CreateOneDCode(String src) throws WriterException {

        int w_screen = (int) new ScreenUtils(mActivity).getScreenWidth() - UnitUtil.dip2px(mActivity, 20);

        int h = UnitUtil.dip2px(mActivity, 150);

        // The requested size is a target; the matrix's own width and height are read back and used
        // for the pixel array and the bitmap.
        BitMatrix matrix = new MultiFormatWriter().encode(src,
                BarcodeFormat.CODE_128, w_screen, h);

        int width = matrix.getWidth();

        int height = matrix.getHeight();

        // Java fills a new int array with 0, which is fully transparent in ARGB_8888, so only set
        // modules need writing. Pixel (x, y) sits at index y * width + x, for example (3, 2) in a
        // 100-wide matrix is at index 203.
        int[] pixels = new int[width * height];

        // 二维矩阵转为一维像素数组，把白色部分抠掉，这里就只剩条形码的黑色部分

        for (int y = 0; y < height; y++) {

            for (int x = 0; x < width; x++) {

                if (matrix.get(x, y)) {

                    pixels[y * width + x] = Color.BLACK;
                }
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height,

                Bitmap.Config.ARGB_8888);

        // 通过像素数组生成bitmap

        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

        return bitmap;

    }

    /**
     * 注册广播接收器
     */
    private void registerReceiver() {
        // Two receivers of the same class are used, one per action, and onReceive tells them apart
        // by the action string.
        receiver1 = new FlagReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("broadcast_refresh_mine_orders");

        // Both registrations go on the activity and must be paired with unregisterReceiver; the
        // platform throws IllegalArgumentException when unregistering a receiver that is not
        // registered.
        mActivity.registerReceiver(receiver1, intentFilter);// 不要忘了注册广播

        receiver2 = new FlagReceiver();
        IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addAction("broadcast_refresh_order_detail");

        mActivity.registerReceiver(receiver2, intentFilter2);// 不要忘了注册广播
    }

    /**
     * 注销广播接收器
     */
    private void unregisterReceiver() {
        mActivity.unregisterReceiver(receiver1);
        mActivity.unregisterReceiver(receiver2);
    }

    /**
     * 广播模块
     */
    public class FlagReceiver extends BroadcastReceiver {

        /**
         * Being an inner class, each receiver reads and changes the enclosing fragment's mOrderId
         * and mOrderInfo and calls its methods directly.
         */
        private static final String TAG = "FlagReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A status update only applies when the id matches this fragment's order and the order
            // is loaded. It changes the status and redraws the panel without reloading the other
            // details.
            if (action.equals("broadcast_refresh_mine_orders")) {
                int orderId = intent.getIntExtra("orderId", 0);

                // A missing "orderId" defaults to 0 and passes this check; it then matters only if
                // mOrderId is also 0.
                if (orderId >= 0) {
                    int status = intent.getIntExtra("orderStatus", 0);
                    // A missing "orderStatus" defaults to 0, which falls into the unknown-status
                    // branch of showOrderStatus when the check status is approved.
                    if (mOrderId == orderId && mOrderInfo != null) {
                        mOrderInfo.setOrderStatus(status);
                        showOrderStatus();
                    }
                }
            } else if (action.equals("broadcast_refresh_order_detail")) {//退货成功，刷新信息
                // A reload refetches the whole order, rebuilding the item rows, totals and status
                // panel through resolveData.
                refreshPull();
            }
        }

    }

}
