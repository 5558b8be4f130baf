/*
 * Shows a scanned payment order fetched by id and lets the user pay it by typing a password into a
 * grid password view. onAttach creates the loading dialog and a login helper; onCreateView then
 * reads the order id, binds views, starts the fetch and builds the toolbar. The fetched order is
 * kept in scanOrderInfo, which both the password listener and the payment call read, and payment
 * is only attempted when that order exists and its status is 1. Payment encrypts the password with
 * DES, puts it and the user id on the order object and posts it; success closes the activity,
 * failure clears the input.
 */
package com.bradetec.kingmo.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.ScanOrderInfo;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.kingmo.helper.api.ApiGetHelper;
import com.bradetec.kingmo.helper.api.ApiGetResultCallback;
import com.bradetec.kingmo.helper.api.ApiPostOrPutHelper;
import com.bradetec.kingmo.helper.api.ApiPostOrPutResultCallback;
import com.bradetec.kingmo.helper.api.RefreshCallback;
import com.bradetec.kingmo.helper.common.DES;
import com.bradetec.kingmo.manager.ToolBarManager;
import com.bradetec.kingmo.view.passwordview.GridPasswordView;
import com.bradetec.library.view.LoadingDialog;
import com.bradetec.weibo.helper.ToastHelper;
import com.bradetec.weibo.util.TimeStampUtil;

public class ScanningPointsPayFragment extends Fragment {
	private FragmentActivity mActivity;
	private View mView;
	private TextView mOrder_id;
	private LinearLayout mPay_ll;
	private TextView mAmount_text;
	private TextView mState_text;
	private TextView mValid_time;
	private GridPasswordView mGpv_passwordType;
	private ApiGetHelper mApiGetHelper;
	private String orderId;
	/**
	 * Null until the fetch returns. Status 1 is displayed as awaiting payment and is the only
	 * status for which payment is attempted.
	 */
	private ScanOrderInfo scanOrderInfo;
	/**
	 * Created in onAttach, so it already exists when initData shows it.
	 */
	private Dialog mLoadingDialog;
	/**
	 * mLoginHelper is created in onAttach and used by onResume, while mLoginHepler is created in
	 * initData and supplies the user id for payment.
	 */
	private LoginHelper mLoginHelper;
	private LoginHelper mLoginHepler;
	private ApiPostOrPutHelper mApiPostOrPutHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mView = inflater.inflate(R.layout.fragment_scanning_pay, container,
				false);
		getParamater();
		initView();
		initData();
		setToolBar();
		return mView;
	}

	private void initView() {

		mOrder_id = (TextView) mView.findViewById(R.id.order_id);
		mPay_ll = (LinearLayout) mView.findViewById(R.id.pay_ll);
		mAmount_text = (TextView) mView.findViewById(R.id.amount_text);
		mState_text = (TextView) mView.findViewById(R.id.state_text);
		mValid_time = (TextView) mView.findViewById(R.id.valid_time);
		mGpv_passwordType = (GridPasswordView) mView
				.findViewById(R.id.gpv_passwordType);
		mGpv_passwordType
				.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {

					@Override
					public void onTextChanged(String psw) {
					}

					@Override
					public void onInputFinish(String psw) {
						 // A password completed before the order has loaded is discarded.
						 if (scanOrderInfo == null) {
						  mGpv_passwordType.clearPassword();
						  } else if (scanOrderInfo.getStatus()==1) {
						  sumit(psw);
						  } else {
						  // Any status other than 1 produces a short toast instead of a payment
						  // attempt.
						  ToastHelper.showToastShort(mActivity, "已支付"); }
					}
				});
		mGpv_passwordType.postDelayed(new Runnable() {

			@Override
			public void run() {
				mGpv_passwordType.forceInputViewGetFocus();
			}
		}, 500);
	}

	private void initData() {
		mLoginHepler = new LoginHelper(mActivity);
		mApiGetHelper = new ApiGetHelper(mActivity);
		mApiPostOrPutHelper = new ApiPostOrPutHelper(mActivity);
		// The dialog is hidden in the callback whatever the result, including a null one.
		showLoading();
		mApiGetHelper.getScannOderInfo(orderId, new ApiGetResultCallback() {

			@Override
			public void onResult(Object object) {
				hideLoading();
				// A null result leaves scanOrderInfo null, and the password listener then clears
				// any input instead of paying.
				if (object != null) {
					@SuppressWarnings("unchecked")
					APIResultInfo<ScanOrderInfo> apiResult = (APIResultInfo<ScanOrderInfo>) object;
					scanOrderInfo = apiResult.getItem();
					mOrder_id.setText(scanOrderInfo.getSn());
					mAmount_text
							.setText(String.valueOf(scanOrderInfo.getPayAmt()));
					mValid_time.setText(TimeStampUtil.toDateSS(scanOrderInfo
							.getValidTime()));
					// Statuses other than 1 and 2 leave the state label as laid out.
					if (scanOrderInfo.getStatus() == 1) {
						mState_text.setText("待支付");
					} else if (scanOrderInfo.getStatus() == 2) {
						mState_text.setText("已支付");
					}
				}

			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// 检测是否已经绑定会员卡
		if (mLoginHelper.isVipCardBound(false)) {
			new ApiGetHelper(mActivity)
					.refreshMemberCardInfo(new RefreshCallback() {
						@Override
						public void onFinish() {
							if (mLoginHelper.isHavePayPassword(false)) {// 是否设置了支付密码
								if (scanOrderInfo != null
										&& scanOrderInfo.getStatus() == 1) {
								}
							}
						}
					});
		}
	}

	private void sumit(String pwd) {
		// The password is trimmed and then DES-encrypted with a fixed key string; only the
		// encrypted form goes on the order.
		String passStr = DES.encrypt(pwd.toString().trim(),
				"CHANGEME");
		// The cached order object itself becomes the request body, so these setters change
		// scanOrderInfo in place.
		scanOrderInfo.setMemberPassEncrypt(passStr);
		scanOrderInfo.setMemberId(mLoginHepler.getUserID());
		mApiPostOrPutHelper.sureScanOrder(scanOrderInfo,
				new ApiPostOrPutResultCallback() {

					@Override
					public void onResult(int errorCode) {
						if (errorCode == 0) {
							ToastHelper.showToastShort(mActivity, "支付成功");
							mActivity.finish();
						} else {
							// Clearing the grid on failure lets the user type the password again
							// without a new fetch.
							mGpv_passwordType.clearPassword();
						}
					}
				});
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mActivity = (FragmentActivity) context;
		// Built as soon as the activity is known, because the dialog needs the activity context.
		mLoadingDialog = LoadingDialog.createLoadingDialog(mActivity);
		mLoginHelper = new LoginHelper(mActivity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	private void getParamater() {
		try {
			if (getArguments() != null) {
				Bundle bundle = getArguments().getBundle("bundle");
				if (bundle != null) {
					// A missing bundle leaves orderId null, and that null is still passed to the
					// fetch.
					orderId = bundle.getString("orderId");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setToolBar() {

		ToolBarManager.getInstance().init(mActivity, mView);
		ToolBarManager.getInstance().setTitle("钱包支付");
		ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left, null,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mActivity.finish();
					}
				});
	}

	private void showLoading() {
		try {
			// Errors from show, for example when the window can no longer be used, are only
			// logged.
			mLoadingDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void hideLoading() {
		try {
			mLoadingDialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStop() {
		try {
			// Dismissing on stop keeps the dialog from outliving the visible screen; failures are
			// swallowed in the same way as in hideLoading.
			mLoadingDialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStop();
	}
}
