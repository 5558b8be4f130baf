/*
 * Shows a summary of the dishes held in DishOrderHelper's shared state, lets the user change
 * quantities, and submits the order. initDishesCollection rebuilds the totals and every row
 * straight from the helper. The plus and minus buttons change the helper by row index and then
 * call initDishesCollection again. The submit button turns the helper's contents into a
 * DishOrderRequest and posts it as JSON. On success it clears the helper, opens the member's dish
 * order list, sends OrderDishesFragment's order-success broadcast and finishes the activity.
 */
package com.bradetec.kingmo.fragment.canting;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.DishOrderInfo;
import com.bradetec.kingmo.bean.DishOrderRequest;
import com.bradetec.kingmo.bean.DishesItem;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.kingmo.helper.DishOrderHelper;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.kingmo.helper.common.ToastHelper;
import com.bradetec.kingmo.helper.http.ErrorCodeHelper;
import com.bradetec.kingmo.helper.http.HttpPostOrPutCallback;
import com.bradetec.kingmo.helper.http.HttpPostOrPutHelper;
import com.bradetec.kingmo.manager.ToolBarManager;
import com.bradetec.library.utils.FastClickUtil;
import com.bradetec.library.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class OrderDishesCollectFragment extends Fragment {
    private FragmentActivity mActivity;
    private View mView;

    private Dialog mLoadingDialog;
    /**
     * Kept from onCreateView so each rebuild of the rows can inflate new item views.
     */
    private LayoutInflater mLayoutInflater;

    private LinearLayout ll_dishes_container;
    private TextView tv_dishes_total_count;
    private TextView tv_dishes_total_price;
    private View btn_order_collect;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_dish_order_collect, container, false);
        mLayoutInflater = inflater;
        // initView must run first, because initDishesCollection writes into the text views it
        // looks up.
        initView();
        initDishesCollection();
        setToolBar();
        return mView;
    }

    private void initView() {
        ll_dishes_container = (LinearLayout) mView.findViewById(R.id.ll_dishes_container);
        tv_dishes_total_count = (TextView) mView.findViewById(R.id.tv_dishes_total_count);
        tv_dishes_total_price = (TextView) mView.findViewById(R.id.tv_dishes_total_price);
        btn_order_collect = mView.findViewById(R.id.btn_order_collect);
        btn_order_collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops taps that come too soon after the previous one, so one order is not posted
                // twice.
                if (FastClickUtil.isFastClick()) {
                    return;
                }
                // Only a non-empty order is sent; otherwise a "not ordered" toast is shown.
                if(DishOrderHelper.getTotalCount()>0) {
                    //发请求给后台
                    DishOrderRequest dishOrderRequest = new DishOrderRequest();
                    dishOrderRequest.setRestaurantId(DishOrderHelper.getRestaurantId());
                    dishOrderRequest.setTotalPrice(DishOrderHelper.getTotalPriceString());
                    // The user ID is read without a login check on this screen.
                    LoginHelper loginHelper = new LoginHelper(mActivity);//登陆获取id
                    dishOrderRequest.setSponsorMemberId(loginHelper.getUserID());
                    // Seconds since the epoch, e.g. 12345678 ms becomes 12345; the order time and
                    // the expected arrival time both get this value.
                    long tm = System.currentTimeMillis()/1000;
                    dishOrderRequest.setOrderTime(tm);
                    dishOrderRequest.setExpectedReachTime(tm);
                    dishOrderRequest.setCommitNow(true);
                    List<DishesItem> dishesItemList = new ArrayList<>();
                    // Null entries are skipped; each remaining dish becomes an item with its ID,
                    // count, price and the "add" edit flag.
                    for (DishOrderInfo dishOrderInfo : DishOrderHelper.getDishOrderList()) {
                        if (dishOrderInfo != null) {
                            DishesItem dishesItem = new DishesItem();
                            dishesItem.setDishesId(dishOrderInfo.getDishId());
                            dishesItem.setCount(dishOrderInfo.getCount());
                            dishesItem.setPrice(dishOrderInfo.getPrice());
                            dishesItem.setEditFlag("add");
                            dishesItemList.add(dishesItem);
                        }
                    }
                    dishOrderRequest.setDishesItems(dishesItemList);
                    try {
                        HttpPostOrPutHelper httpPostOrPutHelper = new HttpPostOrPutHelper();
                        String url = "https://m.mall.example/shop/api/v1/catering/dishesorders";

                        String params = new Gson().toJson(dishOrderRequest, DishOrderRequest.class);
                        // Shown just before the post and cancelled in both callbacks.
                        mLoadingDialog.show();
                        httpPostOrPutHelper.httpPOST(url,params,new HttpPostOrPutCallback<String>() {
                            @Override
                            public void onHttpSuccess(ResponseInfo<String> responseInfo) {
                                mLoadingDialog.cancel();
                                // The response body is checked for a success or error code; when
                                // it is not a success, only the dialog is closed here.
                                Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(mActivity, responseInfo.result, true);
                                if(isSuccess) {
                                    // The helper is cleared before this page finishes, so a new
                                    // order starts empty.
                                    ToastHelper.showToastShort(mActivity, getString(R.string.fragment_dishes_collect_success));
                                    //清空缓存
                                    DishOrderHelper.clear();
                                    //定向跳转
                                    ActivityStartHelper.goActivityWhickNestSomefragment(mActivity, MemberOrderDishListFragment.class, null);
                                    //关闭上一个点餐页面
                                    Intent intent = new Intent(OrderDishesFragment.BROADCAST_ACTION_NAME_ORDERSUCCESS);
                                    mActivity.sendBroadcast(intent);
                                    //关闭当前页面
                                    mActivity.finish();
                                }
                            }

                            @Override
                            public void onHttpFailure(HttpException error, String msg) {
                                mLoadingDialog.cancel();
                                // The helper's contents are kept on failure, so the user can tap
                                // submit again.
                                ToastHelper.showToastShort(mActivity, getString(R.string.fragment_dishes_collect_failure));
                            }
                        });
                    } catch (Exception e) {
                        // Errors while building or starting the request are only printed.
                        e.printStackTrace();
                    }
                }
                else {
                    ToastHelper.showToastShort(mActivity,R.string.fragment_order_dishes_not_ordered);
                }
            }
        });
    }

    private void initDishesCollection() {
        // The total count is prefixed with "×", e.g. 3 dishes show as "×3".
        tv_dishes_total_count.setText("×"+DishOrderHelper.getTotalCount());
        tv_dishes_total_price.setText(DishOrderHelper.getTotalPriceString());
        // Without clearing first, every rebuild would add a second copy of each row.
        ll_dishes_container.removeAllViews();
        //逐个添加菜品视图
        for (int i = 0; i < DishOrderHelper.getDishOrderList().size(); i++) {
            final DishOrderInfo dishOrderInfo = DishOrderHelper.getDishOrderList().get(i);
            View view = mLayoutInflater.inflate(R.layout.dish_order_collect_item, null);
            TextView tv_dish_name = (TextView) view.findViewById(R.id.tv_dish_name);
            TextView tv_dish_count = (TextView) view.findViewById(R.id.tv_dish_count);
            TextView tv_dish_price = (TextView) view.findViewById(R.id.tv_dish_price);
            ImageView iv_add_dish = (ImageView) view.findViewById(R.id.iv_add_dish);
            ImageView iv_sub_dish = (ImageView) view.findViewById(R.id.iv_sub_dish);
            tv_dish_name.setText(dishOrderInfo.getDishName());
            tv_dish_count.setText(String.valueOf(dishOrderInfo.getCount()));
            tv_dish_price.setText(String.valueOf(dishOrderInfo.getPriceString()));
            // The captured index matches the helper's list only because every change rebuilds all
            // rows with fresh indexes.
            final int finalI = i;
            iv_add_dish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (FastClickUtil.isFastClick()) {
                        return;
                    }
                    // After the helper changes, the rebuild refreshes this row's count as well as
                    // both totals.
                    DishOrderHelper.addDishOrder(finalI);
                    initDishesCollection();
                }
            });
            iv_sub_dish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (FastClickUtil.isFastClick()) {
                        return;
                    }
                    // Decrements through the helper; what happens at a count of zero is decided by
                    // DishOrderHelper, and the rebuild shows the result.
                    DishOrderHelper.subDishOrder(finalI);
                    initDishesCollection();
                }
            });
            ll_dishes_container.addView(view);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mActivity = (FragmentActivity) context;

        // Created in onAttach, which runs before onCreateView, so the dialog exists before the
        // submit button can be tapped.
        mLoadingDialog = LoadingDialog.createLoadingDialog(mActivity);
    }

    private void setToolBar() {
        ToolBarManager.getInstance().init(mActivity, mView);
        ToolBarManager.getInstance().setTitle(mActivity.getString(R.string.fragment_order_dishes_title));
        ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left, null, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back closes the host activity and leaves the order in DishOrderHelper as it is.
                mActivity.finish();
            }
        });
    }
}
