/*
 * Buyer's review screen for one order item. It takes the order id and item from a nested "bundle"
 * argument, or, when no item is passed, fetches the order detail and uses its first item, closing
 * the screen if none is found. Once the item is known, initData sets the score to 3 and clears the
 * image list, and initView binds the rating bar, image picker, goods icon and name. The toolbar's
 * publish text calls submit, which sends the text, score, IP and chosen image URLs; on success it
 * broadcasts refreshes to the order detail and order list and closes. Picked images collect in
 * mListImageSelect, and refreshImageContainer redraws them as thumbnails that can be deleted by
 * tapping.
 */
package com.bradetec.kingmo.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.CommentGoodsRequest;
import com.bradetec.kingmo.bean.OrderInfo;
import com.bradetec.kingmo.bean.OrderItem;
import com.bradetec.kingmo.helper.api.ApiGetHelper;
import com.bradetec.kingmo.helper.api.ApiGetResultCallback;
import com.bradetec.kingmo.helper.api.ApiPostOrPutHelper;
import com.bradetec.kingmo.helper.api.ApiPostOrPutResultCallback;
import com.bradetec.weibo.helper.common.BitmapShowHelper;
import com.bradetec.kingmo.helper.common.ImageHelper;
import com.bradetec.kingmo.helper.common.ImageUploadHelper;
import com.bradetec.kingmo.helper.common.ToastHelper;
import com.bradetec.kingmo.manager.ToolBarManager;
import com.bradetec.kingmo.view.RatingBarView;
import com.bradetec.library.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**----买家对商品评价----**/

public class CommentGoodsFragment extends Fragment {

	private FragmentActivity mActivity;
	private View mView;

	// 传递参数
	private int mOrderId;
	private OrderItem mOrderItem;

	// 初始化成员变量
	private ApiGetHelper mApiGetHelper;

	// 页面控件
	private ImageView iv_add_image;
	private LinearLayout layoutPicContainer;

	private EditText etCommentDescription;
	private RatingBarView ratingBarGoods;

	// 初始化动态数据
	private ImageUploadHelper mImageUploadHelper;
	/**
	 * URLs returned by the upload helper, in the order they were picked; null until initData runs.
	 */
	private List<String> mListImageSelect;
	/**
	 * Starts at 3 in initData and is overwritten by each rating-bar callback; sent unchanged in
	 * submit.
	 */
	private int mGoodsScore;

	public ImageView iv_icon;
	public TextView tv_goods_name;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mActivity = (FragmentActivity) context;
		mApiGetHelper = new ApiGetHelper(mActivity);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hands results of activities started by the upload helper back to it; the helper is
		// created in initData and replaced in selectImage.
		mImageUploadHelper.dealActivityResult(requestCode, resultCode, data);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_comment_goods, container,
				false);
		getParamater();
		setToolBar();
		return mView;
	}

	private void getParamater() {
		try {
			if (getArguments() != null) {
				// 1-获取传递过来的对象
				Bundle bundle = getArguments().getBundle("bundle");
				if (bundle != null) {
					mOrderId = bundle.getInt("orderId");
					mOrderItem = (OrderItem) bundle.getSerializable("goods");
				}
				
				// 2-判断传递过来的对象是否为空,如果是空则从服务端获取
				if (mOrderItem == null) {
					
					// 从服务端获取数据
					mApiGetHelper.getOrderDetail(mOrderId,
							new ApiGetResultCallback() {
								@Override
								public void onResult(Object object) {

									// 1.对事项赋值
									if (object != null) {
										@SuppressWarnings("unchecked")
										APIResultInfo<OrderInfo> apiResult = (APIResultInfo<OrderInfo>) object;

										OrderInfo orderDetail = apiResult
												.getItem();
										if (orderDetail != null) {
											List<OrderItem> tmpList = orderDetail
													.getOrderItems();
											if (tmpList != null
													&& tmpList.size() > 0) {
												// Only the first item of the order is reviewed; any
												// others are ignored.
												mOrderItem = tmpList.get(0);
											}
										}
									}

									// 2.对界面赋值
									// 如果事项依然为空则关闭页面
									if (mOrderItem == null) {
										// No item from the arguments or the server, so there is
										// nothing to review and the screen closes.
										mActivity.finish();
									} else {
										initData();
										initView();
									}
								}
							});
					
				} else {
					initData();
					initView();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initData() {
		mImageUploadHelper = new ImageUploadHelper(mActivity, this, false);
		mListImageSelect = new ArrayList<String>();
		mGoodsScore = 3;
	}

	private void initView() {
		iv_add_image = (ImageView) mView.findViewById(R.id.iv_add_image);
		layoutPicContainer = (LinearLayout) mView
				.findViewById(R.id.layoutPicContainer);
		etCommentDescription = (EditText) mView
				.findViewById(R.id.et_comment_description);
		ratingBarGoods = (RatingBarView) mView
				.findViewById(R.id.ratingbar_goods);
		ratingBarGoods.setStar(mGoodsScore);
		ratingBarGoods.setmClickable(true);

		// 事件
		iv_add_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For example, with three URLs already selected, a dialog is shown instead of the
				// picker, so the list never grows past three through this button.
				if (mListImageSelect.size() >= 3) {// 1.查看图片是否超过3张
					new AlertDialogWrapper.Builder(mActivity)
							.setMessage(
									R.string.fragment_comment_shop_too_many_picture)
							.setNegativeButton(R.string.ok, null).show();
				} else {
					selectImage();
				}
			}
		});
		ratingBarGoods.setOnRatingListener(new RatingBarView.OnRatingListener() {
			@Override
			public void onRating(Object bindObject, int RatingScore) {
				mGoodsScore = RatingScore;
			}
		});

		iv_icon = (ImageView) mView.findViewById(R.id.iv_icon);
		tv_goods_name = (TextView) mView.findViewById(R.id.tv_goods_name);

		// Shows the reviewed item's picture and name, which requires mOrderItem to be set before
		// initView.
		ImageHelper.setImage(mActivity, iv_icon, mOrderItem.getImage());
		tv_goods_name.setText(mOrderItem.getName());
	}

	/**
	 * Returns quietly while the views are unbound, such as while the order detail is still
	 * loading. Empty text only shows a toast; otherwise the request carries the order id, the
	 * item's source id as SKU, text, score, device IP and image URLs.
	 */
	private void submit() {
		if (etCommentDescription == null) {
			return;
		}
		String comments = etCommentDescription.getText().toString();
		if (StringUtils.isEmpty(comments)) {
			ToastHelper.showToastShort(mActivity,
					R.string.string_empty_comments);
		} else {
			CommentGoodsRequest request = new CommentGoodsRequest();
			request.setOrderId(mOrderId);
			request.setSkuId(mOrderItem.getSourceId());
			request.setComments(comments);
			request.setScore(mGoodsScore);
			request.setIp(CommonUtil.getIpAddress(mActivity));

			String[] images = mListImageSelect
					.toArray(new String[mListImageSelect.size()]);
			request.setImages(images);
			// Goods id falls back to 0 when the item has no goods object.
			int goodsId = 0;
			if(mOrderItem.getGoods()!=null){
				goodsId =mOrderItem.getGoods().getId();
			}
			
			new ApiPostOrPutHelper(mActivity).commentGoods(goodsId,
					request, new ApiPostOrPutResultCallback() {
						@Override
						public void onResult(int errorCode) {
							// Any nonzero error code leaves the screen open with nothing shown
							// here.
							if (errorCode == 0) {
								ToastHelper
										.showToastShort(
												mActivity,
												R.string.string_comment_success);
								// 1》刷新订单详情界面
								Intent mIntent1 = new Intent(
										"broadcast_refresh_order_detail");
								// Order detail screens listen for this action to refresh.
								mActivity.sendBroadcast(mIntent1);
								// 2》刷新订单列表界面
								Intent mIntent2 = new Intent(
										"broadcast_refresh_mine_orders");
								// The list refresh carries this order's id and status 6 so the
								// order-list receiver can update that one entry.
								mIntent2.putExtra(
										"orderId",
										mOrderId);
								mIntent2.putExtra(
										"orderStatus",
										6);
								mActivity.sendBroadcast(mIntent2);

								mActivity.finish();
							}
						}
					});
		}
	}

	private void setToolBar() {
		ToolBarManager.getInstance().init(mActivity,mView);

		ToolBarManager.getInstance().setTitle(mActivity.getString(R.string.fragment_shop_comment_title));

		ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left, null, new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				mActivity.finish();
			}
		});
		ToolBarManager.getInstance().setRightText(getString(R.string.fragment_comment_shop_publish),
																new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	/** 显示选择对话框 */
	private void selectImage() {
		// A new helper is created on every pick, replacing the one from initData that
		// onActivityResult forwards to.
		mImageUploadHelper = new ImageUploadHelper(mActivity, this, false);
		mImageUploadHelper.showPhotoDialog(
				new ImageUploadHelper.UploadEndCallback() {
					@Override
					public void uploadEnd(String imgURL, Bitmap bitmap) {
						// A URL already in the list is not added twice, but the container is
						// redrawn anyway.
						if (!mListImageSelect.contains(imgURL)) {
							mListImageSelect.add(imgURL);

						}
						refreshImageContainer();
					}
				}, 600);
	}

	/** 刷新包含图片的容器 */
	private void refreshImageContainer() {
		// Rebuilds every thumbnail from the list, so any change to mListImageSelect must be
		// followed by this call to show on screen.
		layoutPicContainer.removeAllViews();
		if (mListImageSelect != null && mListImageSelect.size() > 0) {
			for (String imgURL : mListImageSelect) {
				View itemView = View.inflate(mActivity,
						R.layout.comment_image_item_small, null);
				ImageView img = (ImageView) itemView.findViewById(R.id.img);

				// 给界面赋值
				itemView.setTag(imgURL);
				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						final String path = arg0.getTag().toString();
						new AlertDialogWrapper.Builder(mActivity)
								.setMessage(
										R.string.fragment_comment_shop_delete_image)
								.setNegativeButton(R.string.cancel, null)
								.setPositiveButton(R.string.ok,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												if (path != null
														&& mListImageSelect != null
														&& mListImageSelect.size() > 0) {
													// Removes only the first entry equal to the tapped
													// URL and redraws only if something was actually
													// removed.
													boolean hasDelete = false;

													for (int k = 0; k < mListImageSelect
															.size(); k++) {
														String imgTemp = mListImageSelect
																.get(k);
														if (imgTemp.equals(path)) {
															mListImageSelect
																	.remove(k);
															hasDelete = true;
															break;
														}
													}
													// 执行过删除操作则重新刷新图片列表
													if (hasDelete) {
														refreshImageContainer();
													}
												}
											}
										}).show();
					}
				});

				BitmapShowHelper.show(mActivity, img, imgURL);
				layoutPicContainer.addView(itemView, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
			}
		}
	}

}
