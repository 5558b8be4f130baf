/*
 * Shows one shop order: it reads the order id from the fragment arguments, fetches the order, and
 * fills a detail layout with line items, totals, a status header, status-dependent action buttons
 * and, for one status, a barcode of the order number. onAttach must run first because every step
 * uses mActivity; onCreateView then reads the id, builds the views, registers receivers and starts
 * the fetch. The fetch callback goes through resolveData, then showOrderStatus, then setImage,
 * then CreateOneDCode. mOrderInfo is the shared state: it is replaced by each fetch, changed in
 * place by cancellation and broadcasts, and its id and status are broadcast again when the
 * fragment is destroyed.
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
import android.util.Log;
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
import com.bradetec.kingmo.bean.EshopSpecification;
import com.bradetec.kingmo.bean.GoodsInfo;
import com.bradetec.kingmo.bean.OrderInfo;
import com.bradetec.kingmo.bean.OrderItem;
import com.bradetec.kingmo.bean.ShopInfo;
import com.bradetec.kingmo.fragment.details.ShopGoodsDetailsFragment;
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

public class OrderDetailFragment extends Fragment {
	public static final int COMMENT_STATUS_UNAVAILABLE = 0;
	public static final int COMMENT_STATUS_WAIT_COMMENT = 1;
	public static final int COMMENT_STATUS_COMMENTED = 2;
	/**
	 * Builds the pull-to-refresh list that hosts the whole detail layout as its content.
	 */
	QuickReturnHeaderHelperOfPTRListView mQRHhelper;
	ViewGroup homeViewContentContainer;
	PullToRefreshListView2 mPullListView;
	ListView mListView;
	private LayoutInflater mLayoutInflater;
	/**
	 * The single detail layout, handed to HomeAdapter as the list's content; most fields below are
	 * found inside it.
	 */
	View innerView;

	private FragmentActivity mActivity;
	private View mView;
	/**
	 * Stays 0 when there are no arguments; otherwise read from the nested "bundle", where -1 is
	 * the default.
	 */
	private int mOrderId;
	private OrderInfo mOrderInfo;
	private ApiGetHelper mApiGetHelper;
	private ApiPostOrPutHelper mApiPostOrPutHelper;
	/**
	 * Taken from the first item that has goods and kept from then on, because the null check stops
	 * later items or refreshes from replacing it.
	 */
	private ShopInfo mShopInfo;
	/**
	 * Two instances of the same receiver class, one per broadcast action, so each can be
	 * unregistered on its own.
	 */
	private FlagReceiver receiver1;
	private FlagReceiver receiver2;

	private ImageView iv_scan;
	private LinearLayout ll_btn1, ll_btn2, ll_btn3;
	private TextView tv_order_time;
	private TextView tv_order_sn;
	private TextView tv_total_count;
	private TextView tv_total_price;
	private LinearLayout ll_scan;
	private LinearLayout ll_items;
	private LinearLayout ll_buttons;
	private LinearLayout ll_shop;
	private LinearLayout title_background;
	private TextView tv_status;
	private TextView tv_due;
	private TextView tv_btn1;
	private TextView tv_btn2;
	private TextView tv_btn3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mView = inflater.inflate(R.layout.fragment_order_details_container, container, false);
		mLayoutInflater = inflater;

		// Order matters: the id must be read before the fetch, and initView must find every view
		// before refreshPull's callback writes to them.
		getParamater();
		initView();
		registerReceiver();
		refreshPull();
		setToolBar();
		return mView;
	}

	@Override
	public void onDestroy() {
		// Receivers are removed first; then the last known id and status are broadcast so other
		// order screens can update. Exceptions here are only logged, so super.onDestroy still
		// runs.
		unregisterReceiver();
		try {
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

		mQRHhelper = new QuickReturnHeaderHelperOfPTRListView(mActivity, R.layout.fragment_null, 0);
		View view = mQRHhelper.createView();
		homeViewContentContainer = (ViewGroup) mView.findViewById(R.id.content);
		homeViewContentContainer.addView(view);
		// The detail row is the list's only content, so the helper's empty-state view is hidden
		// from the start.
		mQRHhelper.hideNoDataView();

		mListView = mQRHhelper.getListView();

		mPullListView = mQRHhelper.getPullListView();
		// Only pull-down is enabled; it reloads the whole order through refreshPull, and pull-up
		// does nothing.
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

		// Inflated without a parent because the adapter places it in the list.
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
		// The status text, countdown text and title background come from mView, outside the
		// scrolling list, unlike the other views here.
		tv_status = (TextView) mView.findViewById(R.id.tv_status);
		tv_due = (TextView) mView.findViewById(R.id.tv_due);
		tv_btn1 = (TextView) innerView.findViewById(R.id.tv_btn1);
		tv_btn2 = (TextView) innerView.findViewById(R.id.tv_btn2);
		tv_btn3 = (TextView) innerView.findViewById(R.id.tv_btn3);
		title_background = (LinearLayout) mView.findViewById(R.id.title_background);
	}

	private void refreshPull() {
		// Both API helpers are recreated on every refresh; the cancel button in showOrderStatus
		// uses whichever post helper is current when it is clicked.
		mApiGetHelper = new ApiGetHelper(mActivity);
		mApiPostOrPutHelper = new ApiPostOrPutHelper(mActivity);
		mApiGetHelper.getOrderDetail(mOrderId, new ApiGetResultCallback() {
			@Override
			public void onResult(Object object) {
				// A null result closes the whole activity; a non-null result with no order item is
				// handled in resolveData instead.
				if (object != null) {
					APIResultInfo<OrderInfo> apiResult = (APIResultInfo<OrderInfo>) object;
					resolveData(apiResult);
				} else {
					// 加载数据失败
					mActivity.finish();
				}
			}
		});

	}


	private void resolveData(APIResultInfo<OrderInfo> apiResult) {
		List<OrderItem> orderItemList;
		mOrderInfo = apiResult.getItem();
		if (mOrderInfo != null) {

			innerView.setVisibility(View.VISIBLE);

			tv_order_sn.setText(String.format(mActivity.getString(R.string.string_order_sn), mOrderInfo.getOrderSn()));
			// Order time arrives in seconds and is scaled to milliseconds; for example,
			// 1,700,000,000 becomes 1,700,000,000,000.
			String orderTime = DateUtils.formatDate(mOrderInfo.getOrderTime() * 1000L, "yyyy-MM-dd HH:mm:ss");
			tv_order_time.setText(String.format(mActivity.getString(R.string.string_order_time), orderTime));

			APIHostInfo apiHostInfo = new APIHostInfo(apiResult.getSchema(), apiResult.getHost(),
					apiResult.getContextPath());

			DecimalFormat df = new DecimalFormat("0.00");

			int totalCount = 0;
			// The total is summed from the fee strings as BigDecimal, so "0.10" plus "0.20" gives
			// exactly 0.30. Each fee must be a numeric string, or the BigDecimal constructor
			// throws.
			BigDecimal totalPrice = new BigDecimal(0);
			orderItemList = mOrderInfo.getOrderItems();
			if (orderItemList != null) {
				// Clears rows from an earlier fetch so a refresh does not duplicate items.
				ll_items.removeAllViews();
				for (OrderItem orderItem : orderItemList) {
					if (orderItem != null) {
						if (mShopInfo == null && orderItem.getGoods() != null) {
							mShopInfo = orderItem.getGoods().getShop();
						}
						View item = mLayoutInflater.inflate(R.layout.layout_order_detail_item, null);
						ImageView icon = (ImageView) item.findViewById(R.id.iv_icon);
						TextView name = (TextView) item.findViewById(R.id.tv_name);
						TextView price = (TextView) item.findViewById(R.id.tv_price);
						TextView count = (TextView) item.findViewById(R.id.tv_count);
						TextView tv_comment_status = (TextView) item.findViewById(R.id.tv_comment_status);
						TextView specifications =(TextView) item.findViewById(R.id.specifications);

						// The item image path is combined with the schema, host and context path
						// returned with this response.
						String img = JSONTools.formatURL(orderItem.getImage(), apiHostInfo.getSchema(),
								apiHostInfo.getHost(), apiHostInfo.getContextPath(), 180);
						BitmapShowHelper.show(mActivity, icon, img);

						name.setText(orderItem.getName());
						String fee = orderItem.getTotalFee();
						totalPrice = totalPrice.add(new BigDecimal(fee));
						// Each row's price goes through a double for display, while the running
						// total above stays in BigDecimal.
						price.setText(String.format(mActivity.getString(R.string.string_price_value),
								df.format(Double.valueOf(fee))));

						int c = orderItem.getCount();
						totalCount = totalCount + c;
						count.setText(String.format(mActivity.getString(R.string.string_count_value), c));

						//specifications
						List<EshopSpecification> eshopSpecificationList = orderItem.getSpecifications();
						// Specifications are joined with no separator between entries, so
						// ("Color","Red") then ("Size","L") gives "Color RedSize L".
						String specificationStr = "";
						for(EshopSpecification eshopSpecification : eshopSpecificationList)
							specificationStr += eshopSpecification.getName() + " " + eshopSpecification.getValue();
						specifications.setText(specificationStr);


						// Only item statuses 2 through 8 get a label; any other value leaves the
						// text as the layout set it.
						int commentStatus =orderItem.getStatus();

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

						// With no goods, goodsId stays 0, and a click still opens the goods
						// details with id 0.
						final GoodsInfo goodsInfo = orderItem.getGoods();
						int tmpGoodsId = 0;
						if (goodsInfo != null) {
							tmpGoodsId = goodsInfo.getId();
						}
						final int goodsId = tmpGoodsId;
						Log.i("=======", String.valueOf(tmpGoodsId));
						item.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Bundle bundle = new Bundle();
								bundle.putInt("id", goodsId);
								ActivityStartHelper.goActivityWhickNestSomefragment(mActivity, ShopGoodsDetailsFragment.class, null, "bundle", bundle);
							}
						});

						ll_items.addView(item);
					}
				}
			}

			// Total count is the sum of item counts; the total price uses the same string format
			// as each row.
			tv_total_count.setText(String.format(mActivity.getString(R.string.string_total_count), totalCount));
			tv_total_price.setText(String.format(mActivity.getString(R.string.string_price_value),
					df.format(totalPrice)));
			showOrderStatus();
		} else {
			innerView.setVisibility(View.GONE);
			ToastHelper.showToastShort(mActivity, getString(R.string.fragment_order_detail_fail));
		}
	}

	/**
	 * Picks the header background, status text and buttons from the order status. It is called
	 * after each fetch, after cancelling, and when a broadcast changes the status. Branches only
	 * ever set views to GONE and never back to VISIBLE, so views hidden for one status stay hidden
	 * when the status changes later.
	 */
	private void showOrderStatus() {
		if (mOrderInfo != null) {
			final int status = mOrderInfo.getOrderStatus();
			if (status == 1) {
				title_background.setBackgroundResource(R.drawable.mine_gift_detail_dai_fu);
				tv_status.setText(R.string.string_wait_pay);


				// 待付款
				long curTime = System.currentTimeMillis() / 1000;
				long endTime = mOrderInfo.getInvalidTime();
				if (curTime >= endTime) {
					// 订单已经过期
					tv_due.setText(R.string.string_order_due_closed);
					ll_buttons.setVisibility(View.GONE);
				} else {
					// The remaining seconds are split into days, hours and minutes. For example,
					// 90,061 s gives 1 day, 3,661 s left, so 1 h and 1 min, and uses due_time1.
					// For 88,200 s, that is 1 day, 0 h and 30 min, so it uses due_time2 with
					// minutes.
					long s = 86400;// 1天
					long temp = endTime - curTime;
					long day = temp / s;
					temp = temp % s;
					long h = temp / 3600;
					long m = temp % 3600 / 60;
					String due;
					if (day > 0L) {
						if (h > 0L) {
							due = String.format(mActivity.getString(R.string.string_order_due_time1), day, h );
						} else {
							due = String.format(mActivity.getString(R.string.string_order_due_time2), day, m);
						}
					} else if (h > 0L) {
							due = String.format(mActivity.getString(R.string.string_order_due_time3), h , m );
					} else if (m > 5L) {
						due = String.format(mActivity.getString(R.string.string_order_due_time4), m);
					} else {
						due = mActivity.getString(R.string.string_order_due_time5);
					}

					tv_due.setText(due);
				}

				tv_btn2.setText(R.string.string_quxiaodingdan);
				tv_btn3.setText(R.string.string_go_pay);

				// Cancelling first asks for confirmation; only a confirmed dialog calls the cancel
				// API.
				ll_btn2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SweetDialogHelper.showNormalDialog(mActivity, null,
								mActivity.getString(R.string.fragment_quxiaodingdan), new SweetDialogHelper.SweetDialogClickCallback() {
									@Override
									public void onClickCancel() {
									}

									@Override
									public void onClickConfirm() {
										// 取消订单
										mApiPostOrPutHelper.cancelOrder(mOrderId, new ApiPostOrPutResultCallback() {

											@Override
											public void onResult(int errorCode) {
												// Only errorCode 0 changes anything; any other code
												// leaves the order and screen as they were, with no
												// message.
												if (errorCode == 0) {
													// Status 7 is the branch below that shows the closed
													// state and hides the buttons.
													mOrderInfo.setOrderStatus(7);
													Intent intent = new Intent(
															"broadcast_refresh_mine_orders");
													intent.putExtra("orderId", mOrderInfo.getId());
													intent.putExtra("orderStatus", mOrderInfo.getOrderStatus());
													// This broadcast also reaches this fragment's own
													// receiver1, whose matching id causes a second
													// re-render with the same status.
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
						// Pay uses the order id with the "eshop" type; branch 2 below starts the
						// same payment.
						new TemplatePagesHelper(mActivity).goActivityPayOrderPay(mActivity,mOrderId,"eshop",v);
					}
				});

			} else if (status == 2) {
				title_background.setBackgroundResource(R.drawable.mine_gift_detail_dai_fu);
				tv_status.setText(R.string.string_partial_pickup);
				tv_btn2.setText(R.string.string_shenqingtuikuan);
				tv_btn3.setText(R.string.string_go_pay);

				ll_btn2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ActivityStartHelper.goOrderRefundFragment(mActivity, mOrderInfo, v);
					}
				});

				ll_btn3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new TemplatePagesHelper(mActivity).goActivityPayOrderPay(mActivity,mOrderId,"eshop",v);
					}
				});
			} else if (status == 3) {
				// Status 3 is also the only status that shows the barcode, handled after this
				// chain.
				title_background.setBackgroundResource(R.drawable.mine_gift_detail_dai_ti);
				tv_status.setText(R.string.string_wait_pickup);
				ll_btn3.setVisibility(View.GONE);
				tv_btn2.setText(R.string.string_shenqingtuikuan);
				ll_btn2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ActivityStartHelper.goOrderRefundFragment(mActivity, mOrderInfo, v);
					}
				});

			} else if (status == 4) {
				title_background.setBackgroundResource(R.drawable.mine_gift_detail_dai_fa);
				tv_status.setText(R.string.string_wait_delivery);
				ll_btn3.setVisibility(View.GONE);
				tv_btn2.setText(R.string.string_shenqingtuikuan);
				ll_btn2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ActivityStartHelper.goOrderRefundFragment(mActivity, mOrderInfo, v);
					}
				});
			} else if (status == 5) {
				title_background.setBackgroundResource(R.drawable.mine_gift_detail_yifahuo);
				tv_status.setText(R.string.string_wait_take_delivery);
				ll_buttons.setVisibility(View.GONE);
			} else if (status == 6) {
				title_background.setBackgroundResource(R.drawable.mine_gift_detail_jiao_success);
				tv_status.setText(R.string.string_order_finished);
				ll_buttons.setVisibility(View.GONE);
			} else if (status == 7) {
				title_background.setBackgroundResource(R.drawable.mine_gift_detail_jiao_fail);
				tv_status.setText(R.string.string_order_closed);
				ll_buttons.setVisibility(View.GONE);
			} else if (status == 8) {
				title_background.setBackgroundResource(R.drawable.mine_gift_detail_jiao_success);
				tv_status.setText(R.string.string_order_finished);
				ll_btn1.setVisibility(View.GONE);
				ll_btn2.setVisibility(View.GONE);
				tv_btn3.setText(R.string.string_go_comment);
				ll_btn3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
				ll_buttons.setVisibility(View.GONE);
			} else if (status == 9) {
				title_background.setBackgroundResource(R.drawable.mine_gift_detail_dai_fu);
				tv_status.setText(R.string.string_pay_verifying);
				ll_btn2.setVisibility(View.GONE);
				ll_btn3.setVisibility(View.GONE);
				ll_buttons.setVisibility(View.GONE);
			} else if (status == 10) {
				title_background.setBackgroundResource(R.drawable.mine_gift_detail_jiao_fail);
				tv_status.setText(R.string.string_order_closing);
				ll_btn2.setVisibility(View.GONE);
				ll_btn3.setVisibility(View.GONE);
				ll_buttons.setVisibility(View.GONE);
			} else if (status == 11) {
				title_background.setBackgroundResource(R.drawable.mine_gift_detail_dui);
				tv_status.setText(R.string.string_order_refunding);
				ll_btn2.setVisibility(View.GONE);
				ll_btn3.setVisibility(View.GONE);
				ll_buttons.setVisibility(View.GONE);
			} else {
				title_background.setBackgroundResource(R.drawable.mine_gift_detail_dui);
				tv_status.setText(R.string.string_order_status_unknow);
				ll_buttons.setVisibility(View.GONE);
			}

			// The barcode appears only for status 3 with a non-null order number; every other case
			// hides its container.
			if (status == 3) {
				String orderSn = mOrderInfo.getOrderSn();
				if (orderSn != null) {
					ll_scan.setVisibility(View.VISIBLE);
					setImage(orderSn);
				} else {
					ll_scan.setVisibility(View.GONE);
				}
			} else {
				ll_scan.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// The host must be a FragmentActivity, or this cast throws a ClassCastException.
		mActivity = (FragmentActivity)context;

	}

	@Override
	public void onDetach() {
		super.onDetach();

	}



	/**
	 * Reads "orderId" from the Bundle stored under "bundle" in the arguments, not from the
	 * arguments directly.
	 */
	private void getParamater() {
		try {
			if (getArguments() != null) {
				Bundle bundle = getArguments().getBundle("bundle");
				if (bundle != null) {
					mOrderId = bundle.getInt("orderId", -1);
				}

				// With arguments but no valid id (missing bundle leaves 0, missing key gives -1),
				// the activity closes. With no arguments at all, it does not close and the fetch
				// runs with id 0.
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
		// The left chevron closes the host activity, not just this fragment.
		ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left, null,new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});

	}

	private void setImage(final String str) {
		// 判断输入的字符是否为汉字
		int size = str.length();

		for (int i = 0; i < size; i++) {
			int temp = str.charAt(i);
			// Any character whose code falls in the checked range stops the method after a toast,
			// before encoding, so the barcode view keeps whatever it showed before.
			if (19968 <= temp && temp < 40623) {
				ToastHelper.showToastShort(mActivity, "无法显示条形码，条形码不能包含中文。");
				return;
			}
		}

		Bitmap bmp = null;
		try {
			// Empty strings are not encoded, so bmp stays null and no image or click listener is
			// set.
			if (str != null && !"".equals(str)) {
				bmp = CreateOneDCode(str);
			}

		} catch (WriterException e) {
			e.printStackTrace();
		}
		if (bmp != null) {
			iv_scan.setImageBitmap(bmp);
			iv_scan.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The click is ignored during FastClickUtil's debounce; otherwise the raw
					// order number is passed as "code" to the full-screen code activity.
					if (!FastClickUtil.isFastClick()) {
						Intent intent = new Intent(mActivity, MyCardQRActivity.class);
						intent.putExtra("code", str);
						mActivity.startActivity(intent);
					}
				}
			});
		}

	}

	/**
	 * Encodes the string as CODE_128 at a requested width of screen width minus 20dp and a height
	 * of 150dp. The matrix's own width and height are read back and used to size the bitmap.
	 */
	public Bitmap CreateOneDCode(String str) throws WriterException {
		// 生成一维条码,编码时指定大小
		BitMatrix matrix = new MultiFormatWriter().encode(str, BarcodeFormat.CODE_128,
				(int) new ScreenUtils(mActivity).getScreenWidth() - UnitUtil.dip2px(mActivity, 20.0F),
				UnitUtil.dip2px(mActivity, 150.0F));
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		// The array starts as zeros, which are fully transparent in ARGB_8888, so only set bars
		// are painted black and the background stays transparent.
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				if (matrix.get(x, y)) {
					pixels[y * width + x] = Color.BLACK;
				}
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	/**
	 * Each receiver is registered for one action on the activity; unregisterReceiver in onDestroy
	 * removes both.
	 */
	private void registerReceiver() {
		receiver1 = new FlagReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("broadcast_refresh_mine_orders");
		mActivity.registerReceiver(receiver1, filter);

		receiver2 = new FlagReceiver();
		IntentFilter filter2 = new IntentFilter();
		filter2.addAction("broadcast_refresh_order_detail");
		mActivity.registerReceiver(receiver2, filter2);

	}

	private void unregisterReceiver() {
		mActivity.unregisterReceiver(receiver1);
		mActivity.unregisterReceiver(receiver2);
	}

	/**
	 * Handles both actions. The order-list action updates the status in place without a network
	 * call, while the detail action reloads the whole order.
	 */
	public class FlagReceiver extends BroadcastReceiver {
		private static final String TAG = "FlagReceiver";

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if (action.equals("broadcast_refresh_mine_orders")) {
				// A missing id defaults to 0, which passes the >= 0 check. The status is changed
				// only when the id matches this screen's order and an order has been loaded.
				int orderId = intent.getIntExtra("orderId", 0);
				if (orderId >= 0) {
					int status = intent.getIntExtra("orderStatus", 0);
					// 如果当前显示的是该订单详情,则刷新该订单状态
					if (mOrderId == orderId && mOrderInfo != null) {
						mOrderInfo.setOrderStatus(status);
						showOrderStatus();
					}
				}
			} else if (action.equals("broadcast_refresh_order_detail")) {
				// Starts a full reload, which also replaces both API helpers.
				refreshPull();
			}
		}
	}
}
