/*
 * Shows one dish's details as the single item of a list. onAttach prepares the image size and the
 * loading dialog. onCreateView then inflates the toolbar layout, reads the dish id from the nested
 * "bundle" argument, builds the detail view and embeds it in a pull-to-refresh list with every
 * pull action turned off, and requests the dish. The JSON from the network or the cache is parsed
 * into a DishInfo and written into the detail views. A discounted dish shows the discount price
 * with the original price struck through.
 */
package com.bradetec.kingmo.fragment.details;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import com.bradetec.kingmo.bean.DishInfo;
import com.bradetec.kingmo.fragment.BaseFragment;
import com.bradetec.kingmo.helper.LoginHelper;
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

public class DisheDeatilsFragment extends BaseFragment implements OnClickListener {

	private LoginHelper mLoginHelper;
	private View mView;
	private Dialog mLoadingDialog;
	private QuickReturnHeaderHelperOfPTRListView mQRHhelper;
	private ListView mListView;
	private PullToRefreshListView2 mPullListView;
	private LayoutInflater mLayoutInflater;
	private int screenWidth;
	/**
	 * Full width and a height of three quarters of the screen width. It is applied to the image
	 * only once a parsed dish has an icon.
	 */
	private FrameLayout.LayoutParams giftImageParams;
	/**
	 * Null until formatShopJSON parses a response that carries an item.
	 */
	private DishInfo dishInfo;
	private int dishId;
	private ImageView giftImageView;
	private TextView giftName;
	private TextView dish_price;
	private TextView gift_discount_price;
	private TextView webview_text;
	private View innerView;

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		mActivity = (FragmentActivity) activity;
		// For a 1080-pixel-wide screen the image height is 1080 * 3 / 4 = 810. The multiplication
		// runs first, so integer division truncates only the final result: 1081 * 3 = 3243, and
		// 3243 / 4 = 810.
		screenWidth = (int) (new ScreenUtils(mActivity).getScreenWidth());
		giftImageParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, screenWidth * 3 / 4);
		mLoginHelper = new LoginHelper(mActivity);

		mLoadingDialog = LoadingDialog.createLoadingDialog(mActivity);

	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// These steps must stay in order. The toolbar and the list container are looked up in
		// mView, the id must be read before it goes into the request URL, and innerView must exist
		// before initPullView hands it to the adapter.
		mView = inflater.inflate(R.layout.fragment_toolbar, container, false);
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
					// An absent key yields the default 0, which the check below treats as invalid.
					dishId = bundle.getInt("id", 0);
				}
				if (dishId <= 0) {
					// finish() only asks the activity to close; the rest of onCreateView still
					// runs and sends its request.
					mActivity.finish();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setToolBar() {
		ToolBarManager.getInstance().init(mActivity, mView);
		ToolBarManager.getInstance().setTitle("菜品详情");
		ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left, null,
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						mActivity.finish();
					}
				});
	}

	private void initView() {
		// Inflated with no parent because it is handed to the list adapter rather than added to
		// this layout.
		innerView = mLayoutInflater.inflate(R.layout.fragment_dish_details,
				null, false);
		giftImageView = (ImageView) innerView.findViewById(R.id.gift_image);
		giftName = (TextView) innerView.findViewById(R.id.gift_name);
		dish_price = (TextView) innerView.findViewById(R.id.dish_price);
		webview_text = (TextView) innerView.findViewById(R.id.webview_text);
		gift_discount_price = (TextView) innerView.findViewById(R.id.gift_discount_price);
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
			// Only a dialog that is showing is dismissed. Any exception, for example from a window
			// already gone, is printed and ignored.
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
		// The request path ends with the dish id. If no arguments were given, the id is still 0
		// and 0 is sent.
		httpGetCacheHelper.loadFromHttpFirst(
				String.format("https://m.shop.example/jingfeng/api/v1/catering/dishes/%1$s", String.valueOf(this.dishId)),
				new HttpGetCacheCallback<String>() {

					@Override
					public void onHttpSuccess(ResponseInfo<String> responseInfo) {

						hideLoading();
						// Only the network result goes through the error-code check. A failed
						// check closes the screen instead of leaving the views empty.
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

						// A failed request only hides the dialog, and the detail views keep their
						// inflated state.
						hideLoading();
					}

					@Override
					public void onCacheSuccess(String responseInfo) {

						hideLoading();
						// Cached text is parsed directly, without the error-code check that the
						// network path applies.
						formatShopJSON(responseInfo);
					}

				});

	}

    /**
     * Parses a JSON envelope whose item is a DishInfo and fills the detail views. Malformed JSON
     * or a null envelope throws inside the try; the exception is printed, and filling stops at
     * that point.
     */
    private void formatShopJSON(String mJSON) {
        try {
            Gson gson = new Gson();
            APIResultInfo<DishInfo> info = new APIResultInfo<DishInfo>();
            info = gson.fromJson(mJSON, new TypeToken<APIResultInfo<DishInfo>>() {
            }.getType());

            dishInfo = info.getItem();

            if (dishInfo != null) {
                if (dishInfo.getIcon() != null) {
                    // The 3:4 height is set only when there is an icon to load.
                    giftImageView.setLayoutParams(giftImageParams);
                    BitmapShowHelper.show(mActivity, giftImageView, dishInfo.getIcon());
                }
                giftName.setText(dishInfo.getName());

                // A missing or empty description leaves the description view as inflated.
                if (dishInfo.getDescription() != null&& !dishInfo.getDescription().equals("")) {
                	RichText.from(dishInfo.getDescription()).into(webview_text);
                }

                // Example: a price of 30 discounted to 25 shows the money unit followed by 25 in
                // dish_price, and the unit followed by 30, struck through, in gift_discount_price.
                if(dishInfo.isDiscount()){
                    // show the discount price and the struck-through original price
                    dish_price.setText(mActivity.getString(R.string.money_unit) + dishInfo.getDiscountPrice());
                    gift_discount_price.setText(mActivity.getString(R.string.money_unit) + dishInfo.getPrice());
                    // OR-ing keeps the existing paint flags and adds strike-through.
                    gift_discount_price.setPaintFlags(gift_discount_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    gift_discount_price.setVisibility(View.VISIBLE);
                }else {
                    // Without a discount, a null price leaves dish_price unchanged, and the second
                    // price view is removed from layout.
                    if (dishInfo.getPrice() != null) {
                        dish_price.setText(mActivity.getString(R.string.money_unit) + dishInfo.getPrice());
                    }
                    gift_discount_price.setVisibility(View.GONE);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	@Override
	public void onClick(View v) {
		// Every id falls to default, so a click routed here does nothing.
		switch (v.getId()) {
		default:
			break;
		}
	}

}
