/*
 * Shows one gift's details and lets a signed-in user add it to a cart or open the cart. onAttach
 * prepares the image size and the loading dialog. onCreateView then inflates the toolbar layout,
 * reads the gift id from the nested "bundle" argument, wires the two cart buttons, embeds the
 * detail view as the only item of a list with pulls disabled, and requests the gift. The parsed
 * Gift is kept in a field that the toolbar's share button reads, so sharing does nothing until a
 * response has been parsed. Both cart buttons pass through the login helper.
 */
package com.bradetec.kingmo.fragment.details;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.adapter.HomeAdapter;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.Gift;
import com.bradetec.kingmo.bean.OneKeyShareBean;
import com.bradetec.kingmo.fragment.BaseFragment;
import com.bradetec.kingmo.fragment.jifen.GouWuCheFragment;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.kingmo.helper.JiFenShangChengHelper;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.kingmo.helper.ShareSDKHelper;
import com.bradetec.weibo.helper.common.BitmapShowHelper;
import com.bradetec.kingmo.helper.http.ErrorCodeHelper;
import com.bradetec.kingmo.helper.http.HttpGetCacheCallback;
import com.bradetec.kingmo.helper.http.HttpGetCacheHelper;
import com.bradetec.kingmo.manager.ToolBarManager;
import com.bradetec.kingmo.view.richtext.RichText;
import com.bradetec.library.utils.ScreenUtils;
import com.bradetec.library.view.LoadingDialog;
import com.bradetec.library.view.ptr.ListViewPTRCallback;
import com.bradetec.library.view.ptr.PullToRefreshListView2;
import com.bradetec.library.view.ptr.quickreturn.QuickReturnHeaderHelperOfPTRListView;

public class GiftDetailsFragment extends BaseFragment implements OnClickListener {

	private LoginHelper mLoginHelper;
	private View mView;
	private Dialog mLoadingDialog;
	private QuickReturnHeaderHelperOfPTRListView mQRHhelper;
	private ListView mListView;
	private PullToRefreshListView2 mPullListView;
	private LayoutInflater mLayoutInflater;
	private int screenWidth;
	private LinearLayout.LayoutParams giftImageParams;
	/**
	 * Set by formatShopJSON and read by the share button; stays null until a response with an item
	 * is parsed.
	 */
	private Gift gift;
	/**
	 * Read once from the arguments and used for the request URL and for adding to the cart, so
	 * adding to the cart does not wait for the gift to load.
	 */
	private int giftId;
	private ImageView giftImageView;
	private TextView giftName;
	private  TextView webview_text;
	private TextView giftJIFen;
	private TextView canMail;
	private TextView canSelf;

	private View innerView;
	private RelativeLayout add_gift_to_cart;
	private RelativeLayout go_gift_cart;

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		mActivity = (FragmentActivity) activity;
		
		screenWidth =(int)(new ScreenUtils(mActivity).getScreenWidth());
		// Full width and a height of screenWidth * 3 / 4; for example, a 720-pixel-wide screen
		// gives 2160 / 4 = 540.
		giftImageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				screenWidth *3/4);


		mLoginHelper = new LoginHelper(mActivity);
		mLoadingDialog = LoadingDialog.createLoadingDialog(mActivity);

	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The cart buttons are in this toolbar layout, not in the detail layout, so initView looks
		// them up in mView. getParamater runs before the request and before any cart click can
		// read giftId.
		mView = inflater.inflate(R.layout.fragment_gift_toolbar, container, false);
		mLayoutInflater = inflater;
		setToolBar();
		getParamater();
		initView();
		initPullView();
		requestShopInfo();
		return mView;
	}

	private void getParamater() {
		try {
			if (getArguments() != null) {
				Bundle bundle = getArguments().getBundle("bundle");
				if (bundle != null) {
					giftId = bundle.getInt("id", 0);
				}
				if(giftId <= 0){
				    // finish() only asks the activity to close; view setup and the request still
				    // follow.
				    mActivity.finish();
                }

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setToolBar() {
		ToolBarManager.getInstance().init(mActivity, mView);
		ToolBarManager.getInstance().setTitle(
				getString(R.string.fragment_jifenshangcheng_detail_title));
		ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left, null,
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						mActivity.finish();
					}
				});
		
		ToolBarManager.getInstance().setRight(R.drawable.share_right_image, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Until formatShopJSON has stored a gift, a tap on share does nothing.
				if (gift != null) {
					OneKeyShareBean onkBean = new OneKeyShareBean();

					// The name serves as both the share title and the description; a null name
					// leaves both unset.
					String name = gift.getName();
					if (name != null) {
						onkBean.setDesc(name);
						onkBean.setName(name);
					}

					// The link is built from the parsed gift's own id, not from giftId.
					String url = "https://m.shop.example/jifen/#/gift/" + gift.getId();
					if (url != null) {
						onkBean.setUrl(url);
					}
					String img = gift.getIcon();
					if (img != null) {
						// Only an icon containing an http or https scheme becomes the share image;
						// otherwise the image URL stays unset.
						if (img.contains("http://") || img.contains("https://")) {
							img = img.replace("https://", "http://");
							onkBean.setImageurl(img);
						}
					}
					ShareSDKHelper.showShare(mActivity, onkBean.getName(), onkBean.getUrl(), onkBean.getUrl(), onkBean.getDesc(),
							onkBean.getImageurl(), getString(R.string.app_name), onkBean.getUrl());
				}
			}
		});
	}

	private void initView() {
		// Both buttons send their clicks to this fragment's onClick.
		add_gift_to_cart = (RelativeLayout) mView.findViewById(R.id.add_gift_to_cart);
		go_gift_cart = (RelativeLayout) mView.findViewById(R.id.go_gift_cart);
		add_gift_to_cart.setOnClickListener(this);
		go_gift_cart.setOnClickListener(this);
		
		// Inflated with no parent because it is handed to the list adapter as its single item.
		innerView = mLayoutInflater.inflate(R.layout.fragment_gift_details,
				null, false);
		giftImageView = (ImageView) innerView.findViewById(R.id.gift_image);
		giftName = (TextView) innerView.findViewById(R.id.gift_name);
		canMail = (TextView) innerView.findViewById(R.id.can_mail);
		canSelf = (TextView) innerView.findViewById(R.id.can_self);
		giftJIFen = (TextView) innerView.findViewById(R.id.gift_jifen);
		webview_text = (TextView) innerView.findViewById(R.id.webview_text);
	}

	private void initPullView() {
		mQRHhelper = new QuickReturnHeaderHelperOfPTRListView(mActivity,
				R.layout.fragment_home_content_qrh, 0);
		View view = mQRHhelper.createView();
		RelativeLayout homeViewContentContainer = (RelativeLayout) mView
				.findViewById(R.id.rl_fragment_content);
		homeViewContentContainer.addView(view);
		mQRHhelper.hideNoDataView();
		mListView = mQRHhelper.getListView();
		mPullListView = mQRHhelper.getPullListView();
		// Loading and both refresh directions are disabled and the callback methods are empty, so
		// pulling triggers nothing.
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(false);
		mPullListView.setPullRefreshEnabled(false);
		mQRHhelper.setCallback(new ListViewPTRCallback() {
			
			@Override
			public void onPullUpToRefresh() {

			}

			@Override
			public void onPullDownToRefresh() {
			}

		});
		
		// the details view is shown as the single item of the list
		mListView
				.setAdapter(new HomeAdapter(mActivity, innerView));
	}

	private void showLoading() {
		try {
			if (mLoadingDialog != null) {
				mLoadingDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void hideLoading() {
		try {
			// Only a dialog that is showing is dismissed; any exception from dismissing is printed
			// and ignored.
			if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void requestShopInfo() {
		showLoading();
		HttpGetCacheHelper httpGetCacheHelper = new HttpGetCacheHelper(mActivity);
		// The request path ends with the gift id; 0 is sent if no arguments were given.
		httpGetCacheHelper.loadFromHttpFirst(
				String.format("https://m.shop.example/jingfeng/api/v1/cshop/gifts/%1$s", String.valueOf(this.giftId)),
				new HttpGetCacheCallback<String>() {

					@Override
					public void onHttpSuccess(ResponseInfo<String> responseInfo) {

						hideLoading();
						// Only the network result goes through the error-code check. A failed
						// check closes the screen.
						Boolean isSuccess = ErrorCodeHelper
								.checkSuccessOrError(mActivity,
										responseInfo.result, true);
						if (isSuccess) {
							formatShopJSON(responseInfo.result);
						} else {
							mActivity.finish();
						}
					}

					@Override
					public void onHttpFailure(HttpException error, String msg) {

						// A failed request only hides the dialog; gift stays null, so sharing
						// remains inactive.
						hideLoading();
					}

					@Override
					public void onCacheSuccess(String responseInfo) {

						hideLoading();
						// Cached text is parsed directly, without the error-code check.
						formatShopJSON(responseInfo);
					}

				});

	}

    /**
     * Parses a JSON envelope whose item is a Gift, stores it, and fills the detail views. Any
     * exception is printed, and filling stops at that point.
     */
    private void formatShopJSON(String mJSON) {
        try {
            Gson gson = new Gson();
            APIResultInfo<Gift> info = new APIResultInfo<Gift>();
            info = gson.fromJson(mJSON, new TypeToken<APIResultInfo<Gift>>() {
            }.getType());

            gift = info.getItem();

            if (gift != null) {
                if (gift.getIcon() != null) {
                    // The 3:4 height is set only when there is an icon to load.
                    giftImageView.setLayoutParams(giftImageParams);
                    BitmapShowHelper.show(mActivity, giftImageView, gift.getIcon());
                }
                giftName.setText(gift.getName());

                if (gift.getDescription() != null && !gift.getDescription().equals("")) {
                	RichText.from(gift.getDescription()).into(webview_text);
                }
                // Concatenation turns the credit value into text, so a cost of 200 reads as 200
                // followed by the fixed suffix.
                giftJIFen.setText(gift.getUseCredit() + " 积分");
                // Only the value "express" makes both delivery views visible; any other value
                // leaves them as the layout set them.
                if(gift.getPickMethod().equals("express")){
                    canMail.setVisibility(View.VISIBLE);
                    canSelf.setVisibility(View.VISIBLE);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.go_gift_cart:
			// Continues only when the login helper returns true; the clicked view is passed along
			// when the cart page opens.
			if (mLoginHelper.redirectLoginPageIfNotLogin()) {
	            ActivityStartHelper.goActivityWhickNestSomefragment(mActivity, GouWuCheFragment.class, v);
	        }
			break;
		case R.id.add_gift_to_cart:
			// Uses giftId with a second argument of 1, and again proceeds only when the login
			// helper returns true.
			if (mLoginHelper.redirectLoginPageIfNotLogin()) {
				JiFenShangChengHelper jiFenShangChengHelper = new JiFenShangChengHelper(mActivity);
				jiFenShangChengHelper.addGiftToCart(giftId, 1);
			}
			break;
		// Clicks from any other view are ignored.
		default:
			break;
		}
	}

}
