/*
 * Lets the user request a refund of a food order. The order comes in through the arguments and the
 * user types a reason. The toolbar's commit action then sends a refund request covering every dish
 * item in the order. On success it broadcasts the new order status and closes the activity.
 */
package com.bradetec.kingmo.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.FoodInfo;
import com.bradetec.kingmo.bean.FoodOrderInfo;
import com.bradetec.kingmo.bean.FoodOrderItemInfo;
import com.bradetec.kingmo.bean.RefundOrderItem;
import com.bradetec.kingmo.bean.RefundOrderRequest;
import com.bradetec.kingmo.helper.api.ApiPostOrPutHelper;
import com.bradetec.kingmo.helper.api.ApiPostOrPutResultCallback;
import com.bradetec.kingmo.helper.common.ToastHelper;
import com.bradetec.kingmo.manager.ToolBarManager;
import com.bradetec.library.utils.FastClickUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class FoodOrderRefundFragment extends Fragment {
    private FragmentActivity mActivity;
    private LayoutInflater mLayoutInflater;
    private View mView;
    private EditText et_remark;
    private ApiPostOrPutHelper mApiPostOrPutHelper;
    private FoodOrderInfo mOrderInfo;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Attaching to a Context that is not a FragmentActivity throws ClassCastException here.
        mActivity = (FragmentActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_order_refund, container, false);
        mLayoutInflater = inflater;
        // getParamater runs first, so when no order was passed the activity is told to finish
        // before the rest of the view is set up.
        getParamater();
        initView();
        initData();
        setToolBar();
        return mView;
    }



    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void initView() {
        et_remark = (EditText) mView.findViewById(R.id.et_remark);
    }

    private void initData() {
        mApiPostOrPutHelper = new ApiPostOrPutHelper(mActivity);
    }

    private void getParamater() {
        try {
            if (getArguments() != null) {
                Bundle bundle = getArguments().getBundle("bundle");
                if (bundle != null) {
                    // The order is read from a Bundle nested under "bundle". finish is called only
                    // when arguments exist; with no arguments at all, mOrderInfo stays null and
                    // the screen stays open. Any exception is printed and ignored.
                    mOrderInfo = (FoodOrderInfo) bundle.getSerializable("orderInfo");
                }
                if (mOrderInfo == null) {
                    mActivity.finish();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setToolBar() {
        ToolBarManager.getInstance().init(mActivity, mView);
        ToolBarManager.getInstance().setTitle(mActivity.getString(R.string.fragment_title_shenqingtuikuan));
        ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });
        ToolBarManager.getInstance().setRightText(getString(R.string.fragment_commit), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // submit runs only when FastClickUtil.isFastClick() returns false, so rapid
                // repeated taps do not send several requests.
                if(!FastClickUtil.isFastClick())
                    submit();
            }
        });
    }

    private void submit() {
        String remark = et_remark.getText().toString();
        // An empty reason stops here with a prompt, and nothing is sent.
        if (StringUtils.isEmpty(remark)) {
            ToastHelper.showToastShort(mActivity, R.string.string_input_tuikuanliyou);
            return;
        }
        RefundOrderRequest request = new RefundOrderRequest();
        request.setRemark(remark);
        List<RefundOrderItem> refundOderItemIds = new ArrayList<>();
        List<FoodOrderItemInfo> foodOrderItemInfoList = mOrderInfo.getOrderDishes();
        if (foodOrderItemInfoList != null && foodOrderItemInfoList.size() > 0) {
            // One RefundOrderItem is made for each dish item across all dish groups, carrying that
            // item's id and count. Groups with null items are skipped, so the request can still go
            // out with an empty list.
            for (FoodOrderItemInfo foodOrderItemInfo : foodOrderItemInfoList) {
                List<FoodInfo> foodInfos = foodOrderItemInfo.getDishItems();
                if (foodInfos != null) {
                    for (FoodInfo foodInfo : foodInfos) {
                        RefundOrderItem roi = new RefundOrderItem();
                        roi.setOrderItemId(foodInfo.getId());
                        roi.setCount(foodInfo.getCount());
                        refundOderItemIds.add(roi);
                    }
                }
            }
            request.setRefundOrderItemIds(refundOderItemIds);
            mApiPostOrPutHelper.refundOrder(mOrderInfo.getId(), request, new ApiPostOrPutResultCallback() {
                @Override
                public void onResult(int apiErrorCode) {
                    // Only code 0 is handled; any other code leaves the screen open and this
                    // method shows no message.
                    if (apiErrorCode == 0) {
                        // 更新订单
                        Intent intent = new Intent("broadcast_refresh_mine_food_orders");
                        // Receivers of this action get the order id and status value 4. The
                        // activity then finishes, and the toast is shown with the activity
                        // context.
                        intent.putExtra("orderId", mOrderInfo.getId());
                        intent.putExtra("orderStatus", 4);
                        mActivity.sendBroadcast(intent);
                        mActivity.finish();
                        ToastHelper.showToastShort(mActivity, R.string.fragment_refund_request_submit_success);
                    }
                }
            });
        } else {
            // Reached when the order has no dish groups; no request is sent.
            ToastHelper.showToastShort(mActivity, R.string.string_empty_order);
        }
    }
}
