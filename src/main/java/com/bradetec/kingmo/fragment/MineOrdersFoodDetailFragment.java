/*
 * Shows the detail screen for one food order, whose id arrives in the fragment arguments, inside a
 * pull-to-refresh list. onAttach stores the host activity and login helper, and onCreateView reads
 * the id, builds the views, registers two broadcast receivers and runs refreshPull. refreshPull
 * fetches the order; resolveData fills in the item rows and totals, then showOrderStatus sets the
 * banner, the action buttons and, for orders waiting for pickup, a CODE_128 barcode of the order
 * number. Broadcasts keep the screen in step with other screens, and onDestroy broadcasts the
 * final status so an order list can update.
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
import com.bradetec.kingmo.bean.FoodInfo;
import com.bradetec.kingmo.bean.FoodOrderInfo;
import com.bradetec.kingmo.bean.FoodOrderItemInfo;
import com.bradetec.kingmo.bean.ShopInfo;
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

public class MineOrdersFoodDetailFragment extends Fragment {

    public static final int COMMENT_STATUS_UNAVAILABLE = 0;
    public static final int COMMENT_STATUS_WAIT_COMMENT = 1;
    public static final int COMMENT_STATUS_COMMENTED = 2;

    private FlagReceiver receiver1;
    private FlagReceiver receiver2;

    private FragmentActivity mActivity;
    private View mView;

    private LayoutInflater mLayoutInflater;


    PullToRefreshListView2 mPullListView;

    View innerView;
    ViewGroup homeViewContentContainer;
    ListView mListView;
    QuickReturnHeaderHelperOfPTRListView mQRHhelper;

    private LoginHelper mLoginHepler;

    private ApiGetHelper mApiGetHelper;
    private ApiPostOrPutHelper mApiPostOrPutHelper;

    private int mOrderId;

    private ShopInfo mShopInfo;
    private FoodOrderInfo foodOrderInfo;

    private ImageView iv_scan;
    private LinearLayout ll_scan, ll_items, ll_shop, ll_buttons, ll_btn1, ll_btn2, ll_btn3;
    private TextView tv_order_sn, tv_order_time, tv_total_count, tv_total_price, tv_status, tv_due, tv_btn1, tv_btn2, tv_btn3;
    private LinearLayout title_background;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it to the container, because the fragment
        // manager attaches the returned view itself.
        mView = inflater.inflate(R.layout.fragment_order_details_container, container, false);
        mLayoutInflater = inflater;
        // The order matters: getParamater must set mOrderId before refreshPull requests the order,
        // and initView must create every view field before any API callback can write to them.
        getParamater();
        initView();
        registerReceiver();
        refreshPull();
        setToolBar();
        return mView;
    }

    @Override
    public void onDestroy() {
        // Receivers are unregistered before the status broadcast below, so this fragment's own
        // receiver1, which listens for that same action, does not react while the fragment is
        // being destroyed.
        unregisterReceiver();
        try {
            // Nothing is sent if the order never loaded. Any exception while sending is printed
            // and does not stop super.onDestroy.
            if (foodOrderInfo != null) {
                Intent intent = new Intent("broadcast_refresh_mine_orders");
                intent.putExtra("orderId", foodOrderInfo.getId());
                intent.putExtra("orderStatus", foodOrderInfo.getOrderStatus());
                mActivity.sendBroadcast(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    private void initView() {
        mQRHhelper = new QuickReturnHeaderHelperOfPTRListView(mActivity, R.layout.fragment_null, 0);
        View view = mQRHhelper.createView();
        homeViewContentContainer = (ViewGroup) mView.findViewById(R.id.content);
        homeViewContentContainer.addView(view);
        mQRHhelper.hideNoDataView();
        mListView = mQRHhelper.getListView();
        mPullListView = mQRHhelper.getPullListView();
        // Only pull-down refresh is enabled; load-more by pulling up or scrolling is turned off,
        // so onPullUpToRefresh stays empty.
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

        // The whole order detail layout is inflated once and handed to HomeAdapter as the list's
        // content. Later refreshes update these same views and do not inflate new ones.
        innerView = mLayoutInflater.inflate(R.layout.fragment_order_detail, null, false);
        mListView.setAdapter(new HomeAdapter(mActivity, innerView));
        mListView.setBackgroundColor(getResources().getColor(R.color.backgroundColor));

        initInnerView();

    }

    private void initInnerView() {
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
        // The status text, the due text and the title background are looked up in mView, the outer
        // container, not in innerView.
        tv_status = (TextView) mView.findViewById(R.id.tv_status);
        tv_due = (TextView) mView.findViewById(R.id.tv_due);
        tv_btn1 = (TextView) innerView.findViewById(R.id.tv_btn1);
        tv_btn2 = (TextView) innerView.findViewById(R.id.tv_btn2);
        tv_btn3 = (TextView) innerView.findViewById(R.id.tv_btn3);
        title_background = (LinearLayout) mView.findViewById(R.id.title_background);

    }

    private void refreshPull() {
        // Both helpers are created again on every refresh. mApiPostOrPutHelper is used later by
        // the cancel button, so at least one refresh must run before that button can be pressed.
        mApiGetHelper = new ApiGetHelper(mActivity);
        mApiPostOrPutHelper = new ApiPostOrPutHelper(mActivity);
        mApiGetHelper.getFoodOrderDetail(mLoginHepler.getUserID(), mOrderId, new ApiGetResultCallback() {

            @Override
            public void onResult(Object object) {
                // A null result closes the whole host activity, not just this fragment.
                if (object != null) {
                    // The callback returns an Object, so the cast assumes getFoodOrderDetail
                    // always delivers an APIResultInfo holding a list of FoodOrderInfo.
                    APIResultInfo<List<FoodOrderInfo>> apiResult = (APIResultInfo<List<FoodOrderInfo>>) object;
                    resolveData(apiResult);
                } else {
                    mActivity.finish();
                }
            }

        });
    }

    private void resolveData(APIResultInfo<List<FoodOrderInfo>> apiResult) {
        // Only the first order in the result is used. A null or empty item list leaves the screen
        // as it was and shows no message.
        if (apiResult.getItems() != null && apiResult.getItems().size() > 0) {
            foodOrderInfo = apiResult.getItems().get(0);
            if (foodOrderInfo != null) {
                innerView.setVisibility(View.VISIBLE);
                tv_order_sn.setText(String.format(mActivity.getString(R.string.string_order_sn), foodOrderInfo.getOrderSn()));
                // getOrderTime is treated as seconds. Multiplying by 1000L makes the product a
                // long in milliseconds, so 1500000000 becomes 1500000000000 with no int overflow.
                String orderTime = DateUtils.formatDate(foodOrderInfo.getOrderTime() * 1000L, "yyyy-MM-dd HH:mm:ss");
                tv_order_time.setText(String.format(mActivity.getString(R.string.string_order_time), orderTime));

                // The schema, host and context path of this response are kept together so each
                // dish image path can be turned into a full URL.
                APIHostInfo apiHostInfo = new APIHostInfo(apiResult.getSchema(), apiResult.getHost(), apiResult.getContextPath());
                DecimalFormat df = new DecimalFormat("0.00");
                int totalCount = 0;
                // Totals start at zero and accumulate over every dish of every booth.
                BigDecimal totalPrice = new BigDecimal(0);

                List<FoodOrderItemInfo> foodOrderList = foodOrderInfo.getOrderDishes();
                if (foodOrderList != null) {
                    // Old rows are cleared before new ones are added, so a pull-to-refresh does
                    // not append duplicates. If getOrderDishes returns null, the rows from the
                    // last load stay.
                    ll_items.removeAllViews();
                    for (FoodOrderItemInfo foodOrderItemInfo : foodOrderList) {
                        List<FoodInfo> orderItemList = foodOrderItemInfo.getDishItems();
                        if (orderItemList != null) {
                            // Each booth with a non-null dish list gets a header row with its
                            // booth name, followed by one row per non-null dish.
                            View top = mLayoutInflater.inflate(R.layout.layout_order_text, null);
                            TextView shopName = (TextView) top.findViewById(R.id.shop_name);
                            shopName.setText(foodOrderItemInfo.getBoothName());
                            ll_items.addView(top);
                            for (FoodInfo orderItem : orderItemList) {
                                if (orderItem != null) {
                                    View item = mLayoutInflater.inflate(R.layout.layout_order_item, null);
                                    ImageView icon = (ImageView) item.findViewById(R.id.iv_icon);
                                    TextView name = (TextView) item.findViewById(R.id.tv_name);
                                    TextView price = (TextView) item.findViewById(R.id.tv_price);
                                    TextView count = (TextView) item.findViewById(R.id.tv_count);
                                    TextView tv_comment_status = (TextView) item.findViewById(R.id.tv_comment_status);

                                    // The image URL is built from the dish image path and the host
                                    // info of this response.
                                    String img = JSONTools.formatURL(orderItem.getDishImage(), apiHostInfo.getSchema(), apiHostInfo.getHost(), apiHostInfo.getContextPath(), 180);
                                    BitmapShowHelper.show(mActivity, icon, img);
                                    name.setText(orderItem.getDishName());
                                    String fee = orderItem.getTotalFee();
                                    // Fees are summed as BigDecimal so decimal strings add
                                    // exactly. "12.5" plus "3.25" gives "15.75", and "10" plus "5"
                                    // prints as "15.00", in the same "0.00" pattern as each item.
                                    // Each fee must be a decimal string, or the BigDecimal
                                    // constructor throws.
                                    totalPrice = totalPrice.add(new BigDecimal(fee));
                                    // Per-item prices go through the "0.00" pattern, so "3.5"
                                    // shows as "3.50", as does the total below.
                                    price.setText(String.format(mActivity.getString(R.string.string_price_value), df.format(Double.valueOf(fee))));
                                    // Each dish's count adds to totalCount. For example, dishes
                                    // with counts 2 and 3 give 5.
                                    int c = orderItem.getCount();
                                    totalCount += c;
                                    count.setText(String.format(mActivity.getString(R.string.string_count_value), c));

                                    count.setText(String.format(mActivity.getString(R.string.string_count_value), c));

                                    // This per-dish status only picks a label: 1, 2 and 3 get
                                    // their own texts, and any other value leaves the text the
                                    // layout already has.
                                    int commentStatus = orderItem.getStatus();
                                    if (commentStatus == 1) {
                                        tv_comment_status.setText("已取餐");
                                    } else if (commentStatus == 2) {
                                        tv_comment_status.setText("未取餐");
                                    } else if (commentStatus == 3) {
                                        tv_comment_status.setText("已退单");
                                    }
                                    ll_items.addView(item);
                                }
                            }
                        }
                        // These totals are written after each booth is processed, so once the loop
                        // ends they show the sums over all booths. With booths totalling "8.00"
                        // and "7.50", the final price text shows "15.50".
                        tv_total_count.setText(String.format(mActivity.getString(R.string.string_total_count), totalCount));
                        tv_total_price.setText(String.format(mActivity.getString(R.string.string_price_value), df.format(totalPrice)));

                        // showOrderStatus runs again for each booth, and every run reads the same
                        // foodOrderInfo status.
                        showOrderStatus();
                    }
                }
            } else {
                // This branch runs only when the list's first element is itself null. The detail
                // content is hidden and a failure toast is shown.
                innerView.setVisibility(View.GONE);
                ToastHelper.showToastShort(mActivity, getString(R.string.fragment_order_detail_fail));
            }
        }
    }

    private void showOrderStatus() {
        // Each branch below only hides button views or sets texts and listeners. None sets a view
        // back to VISIBLE, so a view hidden by an earlier call stays hidden even if a later status
        // would use it.
        if (foodOrderInfo != null) {
            int status = foodOrderInfo.getOrderStatus();
            if (status == 3) {  //待付款
                title_background.setBackgroundResource(R.drawable.mine_gift_detail_dai_fu);
                tv_status.setText(R.string.string_wait_pay);
                tv_btn2.setText(R.string.string_quxiaodingdan);
                tv_btn3.setText(R.string.string_go_pay);

                // Cancelling needs two steps: a confirmation dialog, then the cancel request.
                // Choosing cancel in the dialog does nothing.
                ll_btn2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SweetDialogHelper.showNormalDialog(mActivity, null, mActivity.getString(R.string.fragment_quxiaodingdan), new SweetDialogHelper.SweetDialogClickCallback() {
                            @Override
                            public void onClickCancel() {

                            }

                            @Override
                            public void onClickConfirm() {
                                mApiPostOrPutHelper.cancelOrder(mOrderId, new ApiPostOrPutResultCallback() {
                                    @Override
                                    public void onResult(int errorCode) {
                                        // Only errorCode 0 counts as success; any other code
                                        // leaves the status unchanged and shows nothing.
                                        if (errorCode == 0) {
                                            // The status is set to 4 locally, so the redraw below
                                            // takes the closed branch, which hides the buttons,
                                            // with no new fetch.
                                            foodOrderInfo.setOrderStatus(4);
                                            // This action differs from the two actions this
                                            // fragment listens for, so the broadcast is handled
                                            // only by receivers registered elsewhere.
                                            Intent intent = new Intent("broadcast_refresh_mine_food_orders");
                                            intent.putExtra("orderId", foodOrderInfo.getId());
                                            intent.putExtra("orderStatus", foodOrderInfo.getOrderStatus());
                                            mActivity.sendBroadcast(intent);
                                            showOrderStatus();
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
                        TemplatePagesHelper tplHelper = new TemplatePagesHelper(mActivity);
                        // Payment for this order opens through the template page helper, with
                        // "foodplaza" passed as the order type.
                        tplHelper.goActivityPayOrderPay(mActivity, mOrderId, "foodplaza", v);
                    }
                });

            } else if (status == 9) {   //部分取餐
                title_background.setBackgroundResource(R.drawable.mine_gift_detail_dai_ti);
                tv_status.setText(R.string.string_part_getfood);
                ll_buttons.setVisibility(View.GONE);
            } else if (status == 2) {   //等待取餐
                title_background.setBackgroundResource(R.drawable.mine_gift_detail_dai_ti);
                tv_status.setText(R.string.string_wait_getfood);
                ll_btn3.setVisibility(View.GONE);
                tv_btn2.setText(R.string.string_shenqingtuikuan);
                ll_btn2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The refund screen gets the whole loaded foodOrderInfo object, not just
                        // its id.
                        ActivityStartHelper.goFoodOrderRefundFragment(mActivity, foodOrderInfo, v);
                    }
                });

            } else if (status == 1) {   //等待接单
                title_background.setBackgroundResource(R.drawable.mine_gift_detail_no_jie);
                tv_status.setText(R.string.string_wait_receive);
                ll_btn3.setVisibility(View.GONE);
                tv_btn2.setText(R.string.string_shenqingtuikuan);
                ll_btn2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityStartHelper.goFoodOrderRefundFragment(mActivity, foodOrderInfo, v);
                    }
                });
            } else if (status == 5) {   //已完成
                title_background.setBackgroundResource(R.drawable.mine_gift_detail_jiao_success);
                tv_status.setText(R.string.string_order_finished);
                ll_buttons.setVisibility(View.GONE);
            } else if (status == 4) {   //已关闭
                title_background.setBackgroundResource(R.drawable.mine_gift_detail_jiao_fail);
                tv_status.setText(R.string.string_order_closed);
                ll_btn2.setVisibility(View.GONE);
                ll_btn3.setVisibility(View.GONE);
                ll_buttons.setVisibility(View.GONE);
            } else if (status == 6) {   //已退款
                title_background.setBackgroundResource(R.drawable.mine_gift_detail_dui);
                tv_status.setText(R.string.string_order_refund);
                ll_btn2.setVisibility(View.GONE);
                ll_btn3.setVisibility(View.GONE);
                ll_buttons.setVisibility(View.GONE);
            } else if (status == 7) {   //已确认
                title_background.setBackgroundResource(R.drawable.mine_gift_detail_dai_fu);
                tv_status.setText(R.string.string_order_sure);
                ll_btn2.setVisibility(View.GONE);
                ll_btn3.setVisibility(View.GONE);
                ll_buttons.setVisibility(View.GONE);
            } else if (status == 8){    //已取餐
                title_background.setBackgroundResource(R.drawable.mine_gift_detail_jiao_success);
                tv_status.setText(R.string.string_have_get_food);
                ll_btn2.setVisibility(View.GONE);
                ll_btn3.setVisibility(View.GONE);
                ll_buttons.setVisibility(View.GONE);
            }else {
                title_background.setBackgroundResource(R.drawable.mine_gift_detail_dui);
                tv_status.setText(R.string.string_order_status_unknow);
                ll_buttons.setVisibility(View.GONE);
            }

            // The barcode area is shown only for statuses 2 and 9, and only when the order number
            // is present. For every other status it is hidden.
            if (status != 2 && status != 9) {
                ll_scan.setVisibility(View.GONE);
            } else {
                String orderSn = foodOrderInfo.getOrderSn();
                if (orderSn != null) {
                    ll_scan.setVisibility(View.VISIBLE);
                    setImage(orderSn);
                } else {
                    ll_scan.setVisibility(View.GONE);
                }
            }

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a FragmentActivity or this cast throws. The login helper is created
        // here because refreshPull needs it before any view exists.
        mActivity = (FragmentActivity) context;
        mLoginHepler = new LoginHelper(mActivity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void getParamater() {
        try {
            // With no arguments at all, this check is skipped, mOrderId keeps its default of 0,
            // and the request is still sent with that id.
            if (getArguments() != null) {
                Bundle bundle = getArguments().getBundle("bundle");
                if (bundle != null) {
                    // The id is read from a Bundle nested under the "bundle" key. If that nested
                    // Bundle is missing, mOrderId keeps its default of 0, and the check below
                    // closes the activity, as it does for the fallback of -1.
                    mOrderId = bundle.getInt("orderId", -1);
                }
                if (mOrderId <= 0) {
                    mActivity.finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setToolBar() {
        ToolBarManager.getInstance().init(mActivity, mView);
        ToolBarManager.getInstance().setTitle(mActivity.getString(R.string.fragment_order_detail));
        // The toolbar back button closes the host activity instead of popping this fragment.
        ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left, null, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.finish();
            }
        });
    }

    private void setImage(final String str) {
        int size = str.length();
        // Each character's UTF-16 value is checked. Any value from 19968 up to, but not including,
        // 40623 shows a toast and returns without drawing a barcode.
        for (int i = 0; i < size; i++) {
            int c = (int) str.charAt(i);
            if (19968 <= c && c < 40623) {
                ToastHelper.showToastShort(mActivity, "无法显示条形码，条形码不能包含中文。");
                return;
            }
        }

        Bitmap bmp = null;
        // An empty string skips encoding, and so does a WriterException. In both cases bmp stays
        // null, so the image view keeps its old bitmap and listener.
        if (str != null && !"".equals(str)) {
            try {
                bmp = CreateOneDCode(str);
            } catch (WriterException e) {
                e.printStackTrace();
            }
        }

        if (bmp != null) {
            iv_scan.setImageBitmap(bmp);
            iv_scan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // FastClickUtil filters out repeated taps, so a double tap does not open the
                    // code screen twice.
                    if (!FastClickUtil.isFastClick()) {
                        Intent intent = new Intent(mActivity, MyCardQRActivity.class);
                        // The code screen receives the raw order number under "code", not the
                        // bitmap.
                        intent.putExtra("code", str);
                        mActivity.startActivity(intent);
                    }
                }
            });
        }
    }

    public Bitmap CreateOneDCode(String content) throws WriterException {
        // 生成一维码
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        // The barcode is requested as wide as the screen width minus UnitUtil's conversion of 20,
        // and as tall as its conversion of 150. The writer may return a matrix of a different
        // size, so the real size is read back below.
        BitMatrix matrix = multiFormatWriter.encode(content, BarcodeFormat.CODE_128, (int) new ScreenUtils(mActivity).getScreenWidth() - UnitUtil.dip2px(mActivity, 20.0F), UnitUtil.dip2px(mActivity, 150.0F));

        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // 二维矩阵转为一维像素数组,也就是一直横着排了
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Only set modules are written as black. The others keep Java's default int of 0,
                // which in ARGB_8888 is fully transparent, so the background behind the image view
                // shows through the gaps.
                if (matrix.get(x, y)) {
                    pixels[y * width + x] = Color.BLACK;
                }
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    private void registerReceiver() {
        // Both receivers are instances of the same class. Each is given a filter for one action,
        // and onReceive tells them apart by the action string.
        receiver1 = new FlagReceiver();
        IntentFilter intentFilter1 = new IntentFilter();
        intentFilter1.addAction("broadcast_refresh_mine_orders");
        // The receivers are registered on the activity, not on the fragment, so they stay live
        // until unregisterReceiver runs in onDestroy.
        mActivity.registerReceiver(receiver1, intentFilter1);

        receiver2 = new FlagReceiver();
        IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addAction("broadcast_refresh_order_detail");
        mActivity.registerReceiver(receiver2, intentFilter2);
    }

    private void unregisterReceiver() {
        mActivity.unregisterReceiver(receiver1);
        mActivity.unregisterReceiver(receiver2);
    }

    public class FlagReceiver extends BroadcastReceiver {
        private static final String TAG = "FlagReceiver";

        @Override
        public void onReceive(Context cxt, Intent intent) {
            String action = intent.getAction();
            if (action.equals("broadcast_refresh_mine_orders")) {
                // A missing orderId extra reads as 0. That passes the check below, but it never
                // equals the positive mOrderId, so nothing changes.
                int orderId = intent.getIntExtra("orderId", 0);
                if (orderId >= 0) {
                    int status = intent.getIntExtra("orderStatus", 0);
                    if (mOrderId == orderId) {
                        // The status is updated in place and the banner and buttons are redrawn
                        // without a network request. The item rows and totals stay as they were.
                        foodOrderInfo.setOrderStatus(status);
                        showOrderStatus();
                    }
                }
            } else if (action.equals("broadcast_refresh_order_detail")) {
                refreshPull();
            }
        }
    }
}
