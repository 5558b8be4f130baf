/*
 * Lets the user enter a refund reason for one order passed in through the arguments, then submits
 * a refund request that covers each non-null order item at its full count. onCreateView inflates
 * the layout and then, in order, reads the order, binds the remark field, builds the API helper
 * and sets up the toolbar. The toolbar's right-hand text button calls submit. On a zero error code
 * it broadcasts a refresh carrying the order id and closes the host activity.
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
import com.bradetec.kingmo.bean.OrderInfo;
import com.bradetec.kingmo.bean.OrderItem;
import com.bradetec.kingmo.bean.RefundOrderItem;
import com.bradetec.kingmo.bean.RefundOrderRequest;
import com.bradetec.kingmo.helper.api.ApiPostOrPutHelper;
import com.bradetec.kingmo.helper.api.ApiPostOrPutResultCallback;
import com.bradetec.kingmo.helper.common.ToastHelper;
import com.bradetec.kingmo.manager.ToolBarManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class OrderRefundFragment extends Fragment{

	private FragmentActivity mActivity;
	private View mView;
	/**
	 * Read from the nested "bundle" argument. submit dereferences it without a check, so the
	 * screen depends on the order having been supplied.
	 */
	private OrderInfo mOrderInfo;
	private EditText et_remark;
	private LayoutInflater mLayoutInflater;
	private ApiPostOrPutHelper mApiPostOrPutHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mView = inflater.inflate(R.layout.fragment_order_refund, container, false);

		mLayoutInflater = inflater;
		
		// mActivity is already set by onAttach at this point, which getParamater needs because it
		// finishes the activity when no order is found.
		getParamater();

		initView();
		
		// The helper built here is the one submit uses to send the refund.
		initData();
		
		setToolBar();

		return mView;
	}

	private void initView() {
		et_remark = (EditText) mView.findViewById(R.id.et_remark);
	}
	
	private void initData(){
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
			if (getArguments() != null) {
				// The order sits inside a nested Bundle under the key "bundle", not directly in
				// the arguments.
				Bundle bundle = getArguments().getBundle("bundle");
				if (bundle != null) {
					mOrderInfo = (OrderInfo) bundle
							.getSerializable("orderInfo");
				}

				// Also reached when the nested bundle is absent, so a missing bundle and a missing
				// order both close the screen.
				if (mOrderInfo == null) {
					mActivity.finish();
				}

			}
		} catch (Exception e) {
			// Any exception, such as a ClassCastException when the stored object is not an
			// OrderInfo, is only logged and leaves mOrderInfo unchanged.
			e.printStackTrace();
		}
	} 
	private void setToolBar() {

		ToolBarManager.getInstance().init(mActivity, mView);
		ToolBarManager.getInstance().setTitle(
				mActivity.getString(R.string.fragment_title_shenqingtuikuan));
		ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left, null,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mActivity.finish();
					}
				});
		
			// This commit button is the only path into submit.
			ToolBarManager.getInstance().setRightText(getString(R.string.fragment_commit),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							//申请退款
							submit();
						}
					});
	}
	
	//申请退款
	private void submit(){
		String remark = et_remark.getText().toString();
		// StringUtils.isEmpty treats only null or zero-length text as empty, so a remark made only
		// of spaces is accepted.
		if(StringUtils.isEmpty(remark)){
			ToastHelper.showToastShort(mActivity,R.string.string_input_tuikuanliyou);
		}else{
			RefundOrderRequest request = new RefundOrderRequest();
			request.setRemark(remark);
			
			// Each refund entry copies the item id and its full ordered count, so whole item lines
			// are refunded rather than part of a quantity.
			List<RefundOrderItem> refundOderItemIds = new ArrayList<RefundOrderItem>();
			List<OrderItem> orderItemList = mOrderInfo.getOrderItems();
			if(orderItemList != null && orderItemList.size()>0){
				for(OrderItem  orderItem : orderItemList){
					// Null entries in the item list are skipped rather than sent.
					if(orderItem != null){
						RefundOrderItem  roi = new RefundOrderItem();
						roi.setOrderItemId(orderItem.getId());
						roi.setCount(orderItem.getCount());	
						refundOderItemIds.add(roi);
					}
					
				}
				
				request.setRefundOrderItemIds(refundOderItemIds);
				
				// The order id is passed separately from the request body, which holds only the
				// remark and the item list.
				mApiPostOrPutHelper.refundOrder(mOrderInfo.getId() ,request, new ApiPostOrPutResultCallback() {
					
					@Override
					public void onResult(int errorCode) {
						// Non-zero error codes fall through with no toast and no state change.
						if(errorCode == 0){
							//发送刷新broadcast
							Intent intent = new Intent("broadcast_refresh_mine_orders");						
							intent.putExtra("orderId", mOrderInfo.getId());
							intent.putExtra("orderStatus", 11);
							mActivity.sendBroadcast(intent);
							
							// finish does not destroy the activity at once, so it can still serve
							// as the context for the toast that follows.
							mActivity.finish();	
							ToastHelper.showToastShort(mActivity,R.string.fragment_refund_request_submit_success);
							
						}	
					}
				});
				
			}else{
				// Reached when the order has no items, so no request is sent.
				ToastHelper.showToastShort(mActivity,R.string.string_empty_order);
			}
				
			
		}
	
			
	}

}
