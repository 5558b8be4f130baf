/*
 * Collects a refund reason for one gift-bag order and submits a refund request covering every item
 * in it. onAttach stores the host activity first. That lets onCreateView read the order from the
 * arguments, bind the remark field, create the API helper and set up the toolbar, whose right-hand
 * commit action calls submit. submit turns the order's items into refund entries and posts them
 * with the remark under the order id. On success it broadcasts an order-status refresh, closes the
 * host activity and shows a confirmation toast.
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
import com.bradetec.kingmo.bean.GiftOrderInfo;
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

/**
 * 礼包退款
 */
public class GiftOrderRefundFragmetn extends Fragment {

    private View mView;
    private LayoutInflater mLayoutInflater;
    /**
     * Set in onAttach, which runs before onCreateView, so getParamater, initData and setToolBar
     * can all use it.
     */
    private FragmentActivity mActivity;

    private EditText et_remark;
    private ApiPostOrPutHelper mApiPostOrPutHelper;
    /**
     * Order read from the arguments in getParamater; submit reads its id and items, so it has to
     * be set before the commit action runs.
     */
    private GiftOrderInfo mOrderInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_order_refund, container, false);
        mLayoutInflater = inflater;

        // getParamater runs first so that a missing order can finish the host activity before
        // anything else is built; initView has to run before any submit, because submit reads
        // et_remark.
        getParamater();
        initView();
        initData();
        setToolBar();
        return mView;
    }

    private void initView() {
        et_remark = (EditText) mView.findViewById(R.id.et_remark);
    }

    private void initData() {
        mApiPostOrPutHelper = new ApiPostOrPutHelper(mActivity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (FragmentActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void getParamater() {
        try {
            // Expects the arguments to hold a nested Bundle under "bundle" that carries the
            // GiftOrderInfo as a Serializable under "orderInfo". If arguments exist but no order
            // is found, the host activity is finished. If there are no arguments at all,
            // mOrderInfo stays null and nothing is finished. Any exception, such as a failed cast,
            // is only printed.
            if (getArguments() != null) {
                Bundle bundle = getArguments().getBundle("bundle");
                if (bundle != null) {
                    mOrderInfo = ((GiftOrderInfo) bundle.getSerializable("orderInfo"));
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
            public void onClick(View view) {
                mActivity.finish();
            }
        });
        ToolBarManager.getInstance().setRightText(getString(R.string.fragment_commit), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // submit is called only when FastClickUtil.isFastClick() returns false, so taps it
                // reports as fast are ignored.
                if(!FastClickUtil.isFastClick()) {
                    submit();
                }
            }
        });
    }

    /**
     *申请退款，提交
     */
    private void submit() {
        String remark = et_remark.getText().toString();
        // StringUtils.isEmpty is true only for null or an empty string, so a remark made only of
        // spaces passes and is sent.
        if(StringUtils.isEmpty(remark)) {
            ToastHelper.showToastShort(mActivity, R.string.string_input_tuikuanliyou);
        } else {
            RefundOrderRequest requst = new RefundOrderRequest();
            requst.setRemark(remark);
            // One RefundOrderItem is built per non-null order item, copying its id and its full
            // count; null entries are skipped. For items with ids 5 and 6 and counts 2 and 1, the
            // request lists (5, 2) and (6, 1).
            List<RefundOrderItem> refundOderItemIds = new ArrayList<>();
            List<GiftOrderInfo.OrderItemsBean> orderItemList = mOrderInfo.getOrderItems();
            if(orderItemList != null && orderItemList.size() > 0) {
                for (GiftOrderInfo.OrderItemsBean orderItem : orderItemList) {
                    if(orderItem != null) {
                        RefundOrderItem roi = new RefundOrderItem();
                        roi.setOrderItemId(orderItem.getId());
                        roi.setCount(orderItem.getCount());
                        refundOderItemIds.add(roi);
                    }
                }
                requst.setRefundOrderItemIds(refundOderItemIds);
                mApiPostOrPutHelper.refundOrder(mOrderInfo.getId(), requst, new ApiPostOrPutResultCallback() {
                    @Override
                    public void onResult(int resultCode) {
                        // Only result code 0 is handled; any other code leaves the page open with
                        // no message from this callback.
                        if(resultCode == 0) {
                            // Tells listeners of this action to update the order to status 11,
                            // with the order id under "orderId".
                            Intent intent = new Intent("broadcast_refresh_mine_orders");
                            intent.putExtra("orderId", mOrderInfo.getId());
                            intent.putExtra("orderStatus", 11);
                            mActivity.sendBroadcast(intent);

                            mActivity.finish();
                            ToastHelper.showToastShort(mActivity, R.string.fragment_refund_request_submit_success);
                        }
                    }
                });
            } else {
                // Reached when the order has no item list or an empty one; no request is sent.
                ToastHelper.showToastShort(mActivity, R.string.string_empty_order);
            }

        }

    }
}
