/*
 * Shows the parking screen: a member header, a grid of parking entries and a toolbar. When the
 * view is created, initView fills plate number, credit, wallet balance and avatar from
 * LoginHelper's cached member data. initData asks the server for the "parking" page items and
 * hands them to a grid adapter. onAttach must store the activity first, because every helper built
 * here takes it. onResume refreshes the member card and redraws the plate number. isLogin is a
 * public gate that combines the login check with a network check.
 */
package com.bradetec.kingmo.fragment.tingchechang;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.activity.old.Login;
import com.bradetec.kingmo.adapter.HomeGridAdapter;
import com.bradetec.kingmo.bean.APIHostInfo;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.HomeIconObject;
import com.bradetec.kingmo.bean.PageItem;
import com.bradetec.kingmo.bean.UserInfoSimple;
import com.bradetec.kingmo.fragment.BaseFragment;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.kingmo.helper.BrowserJSHelper;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.kingmo.helper.TemplatePagesHelper;
import com.bradetec.kingmo.helper.api.ApiGetHelper;
import com.bradetec.kingmo.helper.api.ApiGetResultCallback;
import com.bradetec.kingmo.helper.api.RefreshCallback;
import com.bradetec.weibo.helper.common.BitmapShowHelper;
import com.bradetec.kingmo.helper.common.ToastHelper;
import com.bradetec.kingmo.manager.ToolBarManager;
import com.bradetec.library.utils.CommonUtil;

import java.util.List;

public class TingCheChangFragment extends BaseFragment{

	private View mView;
	private ImageView iv_touxiang; 

	/**
	 * Set in onAttach, which the fragment lifecycle runs before onCreateView, so initView and
	 * initData receive a non-null activity.
	 */
	private FragmentActivity mActivity;
	private LinearLayout ll_container;//上下文容器
	private UserInfoSimple userInfo;
	private TextView tv_money; //余额
	private TextView  tv_license;//车牌号
	private TextView tv_credit;
	private LoginHelper mLoginHelper;
	private GridView gv_tingchechang;
	private ApiGetHelper mApiGetHelper;
	private LinearLayout ll_account;
	private RelativeLayout rl_userinfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated before initView looks up its views, and before setToolBar passes
		// mView to the toolbar manager.
		mView = inflater.inflate(R.layout.fragment_tingchechang, container, false);
		initView();
		initData();
		setToolBar();
		return mView;
	}
	private void initView() { // 初始化布局
		mLoginHelper = new LoginHelper(mActivity);

		iv_touxiang = (ImageView) mView.findViewById(R.id.iv_image);
		tv_license = (TextView) mView.findViewById(R.id.tv_carnum);
		tv_money = (TextView) mView.findViewById(R.id.tv_balance);
		
		ll_container = (LinearLayout) mView.findViewById(R.id.ll_container);
		
		gv_tingchechang = (GridView) mView.findViewById(R.id.gv_tingchechang);
		ll_account = (LinearLayout) mView.findViewById(R.id.ll_tingchechang_account);
		rl_userinfo = (RelativeLayout) mView.findViewById(R.id.rl_tingchenchang_info);
		tv_credit = (TextView) mView.findViewById(R.id.tv_credit);

		// A user ID of zero or below counts as logged out. The header is made INVISIBLE, so it
		// still takes its space in the layout, and userInfo stays null.
		if (mLoginHelper==null||mLoginHelper.getUserID()<=0) {
			rl_userinfo.setVisibility(View.INVISIBLE);
		}else{
			userInfo = mLoginHelper.getUserInfo();
			rl_userinfo.setVisibility(View.VISIBLE);
			//车牌号
			if (mLoginHelper.getMemberCardInfo()==null||mLoginHelper.getMemberCardInfo().getProperties() ==null
					||mLoginHelper.getMemberCardInfo().getProperties().getCarNo() ==null
					||mLoginHelper.getMemberCardInfo().getProperties().getCarNo().equals("")) {
				// Shows "--" when the member card, its properties or its plate number is missing
				// or empty; onResume applies the same rule after a refresh.
				tv_license.setText("--");
			} else {
				tv_license.setText(mLoginHelper.getMemberCardInfo().getProperties().getCarNo());
			}
			// Credit and balance come from the cached user info only when a member card is bound.
			// A null balance shows "-", but credit is shown exactly as returned.
			if (mLoginHelper.isVipCardBound(false)) {
				String credit =	userInfo.getCredit();
				tv_credit.setText(credit);
				String amount =userInfo.getEwalletBalance();
				if (amount != null) {
					tv_money.setText(amount);
				}else{
					tv_money.setText("-");
				}
			}else{
				tv_credit.setText("-");
				tv_money.setText("-");
			}
			// Only reached for a logged-in user, because setTouxiang reads userInfo and that field
			// is set only in this branch.
			setTouxiang();
		}
	}

	//已绑定会员卡时刷新车牌号
	@Override
	public void onResume() {
		super.onResume();
		// Only runs when a card is bound, and it builds a new ApiGetHelper on each resume. After
		// the refresh finishes, the callback reads the member card from LoginHelper again and uses
		// the same "--" rule as initView.
		if (mLoginHelper.isVipCardBound(false)) {
			ApiGetHelper apiGetHelper =new ApiGetHelper(mActivity);
			apiGetHelper.refreshMemberCardInfo(new RefreshCallback() {
				@Override
				public void onFinish() {
					if (mLoginHelper.getMemberCardInfo()==null||mLoginHelper.getMemberCardInfo().getProperties() ==null
							||mLoginHelper.getMemberCardInfo().getProperties().getCarNo() ==null
							||mLoginHelper.getMemberCardInfo().getProperties().getCarNo().equals("")) {
						tv_license.setText("--");
					} else {
						tv_license.setText(mLoginHelper.getMemberCardInfo().getProperties().getCarNo());
					}
				}
			});
		}
	
	}

	/**
	 * An empty or null head image URL falls back to the bitmap cached by LoginHelper, and then to
	 * the default drawable. Otherwise the URL is loaded through BitmapShowHelper. Any exception is
	 * printed and the image is left as it was.
	 */
	private void setTouxiang() {
		try {
			if ((userInfo.getHeadImg() == null)||userInfo.getHeadImg().equals("")) {
				Bitmap photo = mLoginHelper.getTouxiang();
				if (photo != null) {
					iv_touxiang.setImageBitmap(photo);
				} else {
					iv_touxiang.setImageResource(R.drawable.img_origin);
				}
			} else {
				String src = userInfo.getHeadImg();
				if (src != null) {
					BitmapShowHelper.showNoFailicon(mActivity, iv_touxiang, src);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// 初始化数据
	private void initData() {
		mApiGetHelper = new ApiGetHelper(mActivity);
		// The request is asynchronous. The grid stays without an adapter until showItems gets a
		// usable result.
		mApiGetHelper.getPageItem("parking", new ApiGetResultCallback() {
			@Override
			public void onResult(Object object) {
				showItems(object);
			}
		});
	}

	private void showItems(Object object) {// 对获取数据进行操作
		if (object != null) {
			// The result is cast without a check to a page-item result. A null result, item or
			// icon list leaves the grid empty. Otherwise the schema, host and context path of the
			// response go to the adapter as an APIHostInfo.
			APIResultInfo<PageItem> apiResult = (APIResultInfo<PageItem>) object;
			PageItem pageItem = apiResult.getItem();
			List<HomeIconObject> itemList = pageItem == null ? null : pageItem.getIconObjects();
			if (itemList != null) {
				APIHostInfo apiHostInfo = new APIHostInfo(apiResult.getSchema(),
						apiResult.getHost(), apiResult.getContextPath());
				HomeGridAdapter homeGriddapter = new HomeGridAdapter(mActivity,itemList, apiHostInfo);
				gv_tingchechang.setAdapter(homeGriddapter);
			}
		}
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
	
	private void setToolBar() {
		// The singleton manager is bound to this view before the title and buttons are set on it.
		// The left button finishes the hosting activity.
		ToolBarManager.getInstance().init(mActivity, mView);
		ToolBarManager.getInstance().setTitle(
				mActivity.getString(R.string.fragment_tingchechang_title));
		ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left, null,
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						mActivity.finish();
					}
				});
		ToolBarManager.getInstance().setRight(R.drawable.tingchechang_title_img,
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						TemplatePagesHelper mHelper = new TemplatePagesHelper(mActivity);
				    	String urlTeam = mHelper.getLocalpathOrUrl_Static();
				    	// The page parameters are stored before the browser activity starts, so
				    	// the page that opens can read them.
				    	new BrowserJSHelper(mActivity).setNormalPageParamter("jsParams", "Parking/Intro", 5);
				    	ActivityStartHelper.goActivityWhickNestBrowserfragment(mActivity, null, urlTeam, true, false);
					}
				});
	}

	/**
	 * Returns true only when the user is logged in and the network is available. With no network
	 * it shows a toast; when logged out it starts Login. Both of those paths return false.
	 */
	public boolean isLogin() {
		boolean isloging = false;
		if (mLoginHelper.isLogin()) {// 已经登录
			if (CommonUtil.isNetworkAvailable(mActivity)) {// 有网络
				isloging = true;
			} else {// 没有网络
				ToastHelper.showToastShort(mActivity,
						mActivity.getString(R.string.network_not_connect));
			}
		} else { // 没有登录 ，先登录
			ActivityStartHelper.startActivity(mActivity, Login.class);
		}
		return isloging;
	}
}
