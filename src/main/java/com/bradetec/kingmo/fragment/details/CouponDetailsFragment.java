/*
 * Shows one coupon's details inside a pull-to-refresh list. onAttach works out an image height
 * from the screen width. onCreateView reads the coupon id, builds the views and requests the
 * coupon. Network or cached JSON is parsed into a CouponInfo by formatShopJSON. That method fills
 * the image, name, HTML description, price or credit text, shop and validity dates.
 */
package com.bradetec.kingmo.fragment.details;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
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
import com.bradetec.kingmo.bean.CouponInfo;
import com.bradetec.kingmo.fragment.BaseFragment;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.weibo.helper.common.BitmapShowHelper;
import com.bradetec.kingmo.helper.http.HttpGetCacheCallback;
import com.bradetec.kingmo.helper.http.HttpGetCacheHelper;
import com.bradetec.kingmo.manager.ToolBarManager;
import com.bradetec.kingmo.view.MineWebView;
import com.bradetec.library.utils.ScreenUtils;
import com.bradetec.library.view.ptr.ListViewPTRCallback;
import com.bradetec.library.view.ptr.PullToRefreshListView2;
import com.bradetec.library.view.ptr.quickreturn.QuickReturnHeaderHelperOfPTRListView;
import com.bradetec.weibo.util.TimeStampUtil;

import java.lang.reflect.Type;

/**
 * 优惠券详情
 */
public class CouponDetailsFragment extends BaseFragment implements View.OnClickListener {

	private View mView;
	/**
	 * Stays 0 unless getParamater finds an id, and is formatted into the request URL.
	 */
	private int conponId;

	private PullToRefreshListView2      mPullListView;

	private QuickReturnHeaderHelperOfPTRListView mQRHhelper;
	private ListView                    mListView;

	private int           screenWidth;
	private int           heightImage;
	/**
	 * Created once in onAttach and applied to the coupon image whenever an icon is present.
	 */
	private LinearLayout.LayoutParams giftImageParams;

	private CouponInfo couponInfo;
	private View innerView;
	private LayoutInflater mLayoutInflater;
	private TextView shopName, shopAdress, couponTime, couponType, couponName;
	private ImageView couponImageView;
	private RelativeLayout pay_relative;
	private MineWebView htmlTextView;


	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mActivity = (FragmentActivity) context;
		screenWidth = (int) new ScreenUtils(mActivity).getScreenWidth();
		// Integer division happens before the float cast, so fractions are dropped; for example, a
		// width of 1000 gives 11000 / 18 = 611.
		heightImage = (int) (float) (screenWidth * 11 / 18);
		giftImageParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, heightImage);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_coupon_toolbar, container, false);
		mLayoutInflater=inflater;
		setToolBar();
		// The id must be read before requestShopInfo builds the URL. initView must run before
		// initPullView, which passes innerView to the adapter, and before parsing writes into
		// those views.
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
					conponId = bundle.getInt("id", 0);
				}
				// A non-positive id finishes the host activity; without any arguments the check is
				// skipped and the id stays 0.
				if (conponId <= 0) {
					mActivity.finish();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setToolBar() {
		ToolBarManager.getInstance().init(mActivity, mView);
		ToolBarManager.getInstance().setTitle(getString(R.string.fragment_jifenshangcheng_detail_title));
		ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left, null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});
		ToolBarManager.getInstance().setRight(R.drawable.share_right_image, new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				ActivityStartHelper.goActivitySearch(mActivity, 1, null);
			}
		});
	}



	private void initView(){
		pay_relative= (RelativeLayout) mView.findViewById(R.id.pay_relative);
		pay_relative.setOnClickListener(this);
		// Inflated with no parent, so the root's layout params are not applied; the view reaches
		// the screen only through the list adapter.
		innerView = mLayoutInflater.inflate(R.layout.fragment_coupon_detail, null, false);
		couponImageView = (ImageView) innerView.findViewById(R.id.coupon_image);
		couponName = (TextView) innerView.findViewById(R.id.coupon_name);
		shopName = (TextView) innerView.findViewById(R.id.shop_name);
		shopAdress = (TextView) innerView.findViewById(R.id.shop_address);
		htmlTextView = (MineWebView) innerView.findViewById(R.id.text_webView);
		htmlTextView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		couponType = (TextView) innerView.findViewById(R.id.coupon_type);
		couponTime = (TextView) innerView.findViewById(R.id.time_text);
		// Single-column layout with wide viewport and overview mode fits the HTML description to
		// the screen width.
		WebSettings ws = htmlTextView.getSettings();
		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		ws.setUseWideViewPort(true);
		ws.setLoadWithOverviewMode(true);
	}


	private void initPullView() {
		mQRHhelper = new QuickReturnHeaderHelperOfPTRListView(mActivity, R.layout.fragment_home_content_qrh, 0);
		View view = mQRHhelper.createView();

		RelativeLayout homeViewContentContainer = (RelativeLayout) mView.findViewById(R.id.rl_fragment_content);
		homeViewContentContainer.addView(view);
		mQRHhelper.hideNoDataView();

		mListView = mQRHhelper.getListView();
		mPullListView = mQRHhelper.getPullListView();
		// Only pull-down refresh is enabled; pull-up and scroll loading are switched off.
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(false);
		mPullListView.setPullRefreshEnabled(true);

		mQRHhelper.setCallback(new ListViewPTRCallback() {
			@Override
			public void onPullDownToRefresh() {
			}

			@Override
			public void onPullUpToRefresh() {
			}
		});
		mListView.setAdapter(new HomeAdapter(mActivity, innerView));
	}

	/**
	 * 请求优惠券信息
	 */
	private void requestShopInfo() {
		// No loading dialog is shown and no member id is sent; on a network failure the views keep
		// their inflated content.
		HttpGetCacheHelper httpGetCacheHelper = new HttpGetCacheHelper(mActivity);
		httpGetCacheHelper.loadFromHttpFirst(String.format("https://m.mall.example/mall/api/v1/coupon/%1$s",
				""+conponId), new HttpGetCacheCallback<String>() {
			@Override
			public void onHttpSuccess(ResponseInfo<String> responseInfo) {
				formatShopJSON(responseInfo.result);
			}

			@Override
			public void onHttpFailure(HttpException error, String msg) {
			}

			@Override
			public void onCacheSuccess(String responseInfo) {
				formatShopJSON(responseInfo);
			}
		});
	}

	/**
	 * 解析json并显示
	 */
	private void formatShopJSON(String mJSON) {
		try {
			Gson gson = new Gson();
			APIResultInfo<CouponInfo> apiResultInfo = new APIResultInfo<>();
			// The anonymous TypeToken subclass keeps the generic argument, so Gson builds a
			// CouponInfo item instead of an untyped map.
			Type type = new TypeToken<APIResultInfo<CouponInfo>>(){}.getType();
			apiResultInfo = gson.fromJson(mJSON, type);
			couponInfo = apiResultInfo.getItem();
			if(couponInfo!=null){
				// The precomputed size is applied only when there is an icon to load, so a coupon
				// without one keeps the layout's own image size.
				if (couponInfo.getIcon() != null) {
					couponImageView.setLayoutParams(giftImageParams);
					BitmapShowHelper.show(mActivity,couponImageView, couponInfo.getIcon());
				}
				couponName.setText(couponInfo.getName());
				htmlTextView.loadDataWithBaseURL(null, couponInfo.getDescription(), "text/html", "utf-8", null);
				// Paid coupons show the currency unit and price. Otherwise a credit value such as
				// "200" shows "200 积分", and "0" shows "免费".
				if(couponInfo.isNeedPay()) {
					couponType.setText(mActivity.getString(R.string.money_unit) + couponInfo.getPrice());
				}else {
					if(!couponInfo.getUseCredit().equals("0")){
						couponType.setText(couponInfo.getUseCredit()+" 积分");
					}else {
						couponType.setText("免费");
					}

				}
				// The shop name and address are filled for every coupon that carries a shop.
				if(couponInfo.getShop()!=null) {
					shopName.setText(couponInfo.getShop().getName());
					shopAdress.setText(couponInfo.getShop().getShopLocation());
				}
				// Start and end dates are formatted separately and joined with "至".
				String timeStr = TimeStampUtil.toDate(couponInfo.getStartDate()) +"至"+ TimeStampUtil.toDate(couponInfo.getEndDate());
				couponTime.setText(timeStr);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}




	/**
	 * 支付按钮的点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.pay_relative:


				break;
		}
	}
}
