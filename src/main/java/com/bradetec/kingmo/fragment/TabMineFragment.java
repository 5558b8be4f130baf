/*
 * Runs the "mine" tab: it shows either a logged-in profile panel or a login prompt, keeps the
 * shown user data current, and sends taps on its menu rows to login, profile, browser pages or
 * nested fragments. onAttach builds the helpers, and onCreateView then inflates the layout, binds
 * the views, sets the first visibility from local login state and registers two broadcast
 * receivers. Each onResume posts to resumeHandler, which calls requestUserInfo, then
 * requestHttpUserInfo, then fillLoginInfoToView and setTouxiang. The userInfo and bundle fields
 * are shared along that path, and bundle is the extras handed to the profile and config screens.
 * signin and SignInCallback form a separate flow that shares signInHelper.
 */
package com.bradetec.kingmo.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.activity.ConfigActivity;
import com.bradetec.kingmo.activity.FragmentNestDialogFullActivity;
import com.bradetec.kingmo.activity.old.ConversationActivity;
import com.bradetec.kingmo.activity.old.Login;
import com.bradetec.kingmo.activity.old.ProfileDetail;
import com.bradetec.kingmo.activity.old.ui.MyMessage;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.MallInfo;
import com.bradetec.kingmo.bean.Signin;
import com.bradetec.kingmo.bean.UserInfoSimple;
import com.bradetec.kingmo.fragment.ktv.MineKtvFragment;
import com.bradetec.kingmo.fragment.wode.MyServiceFragment;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.kingmo.helper.DataHelper;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.kingmo.helper.MallHelper;
import com.bradetec.kingmo.helper.NormalActivityOpener;
import com.bradetec.kingmo.helper.SignInHelper;
import com.bradetec.kingmo.helper.TemplatePagesHelper;
import com.bradetec.kingmo.helper.api.ApiGetCallback;
import com.bradetec.kingmo.helper.api.ApiGetHelper;
import com.bradetec.kingmo.helper.baidulocation.LocationHelper;
import com.bradetec.weibo.helper.common.BitmapShowHelper;
import com.bradetec.kingmo.helper.common.ImageUploadHelper;
import com.bradetec.weibo.helper.L;
import com.bradetec.kingmo.helper.common.ToastHelper;
import com.bradetec.kingmo.helper.http.ErrorCodeHelper;
import com.bradetec.kingmo.manager.LifeCycleManager;
import com.bradetec.kingmo.view.progressbar.RankProgressBar;
import com.bradetec.library.utils.CommonUtil;
import com.bradetec.library.utils.FastClickUtil;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.umeng.analytics.MobclickAgent;

import java.net.URLDecoder;
import java.util.List;

/**
 * Serves as the click listener for every row bound in initView, initNotLoginView and
 * initLoginedView, so all taps arrive in onClick and are told apart by view id.
 */
public class TabMineFragment extends Fragment implements View.OnClickListener {
	/**
	 * Taken from the runtime class, so a subclass reports its own name; onResume and onPause send
	 * it as the analytics page name.
	 */
	private final String mPageName = getClass().getName();
	private static String TAG = "TabMineFragment";
	private LinearLayout ll_coupon; // 优惠券
	private LinearLayout ll_collect; // 收藏
	private LinearLayout ll_xiaoxi; // 信息
	private LinearLayout ll_vip; // vip
	private LinearLayout ll_account; // 账户
	private LinearLayout ll_orders; // 订单
	private LinearLayout ll_restaurant; // 餐厅
	private LinearLayout ll_cinema; // 影院
	private LinearLayout ll_ktv; // ktv
	private LinearLayout ll_service; // 我的服务
	private LinearLayout ll_online; // 在线交谈
	private LinearLayout ll_setting; // 配置
	private RelativeLayout ll_mine_logined; // 已经登录布局
	private RelativeLayout rl_user_headerimg; // 用户头像点击整个都可以进去编辑个人信息
	private LinearLayout ll_mine_notlogin; // 没有登录的布局
	private LinearLayout ll_loginorregist;// 登录或注册
	private LinearLayout ll_mine_gift;// 礼品
	private LinearLayout ll_rank; // 等级及值
	private RankProgressBar rankProgressBar; // 进度条
	private LinearLayout ll_usedcard;// 已经绑定会员卡布局
	private LinearLayout ll_mine_apply; // 我的报名
	private LinearLayout ll_video_history; // 浏览历史
	private TextView tv_mine_signin_weekday; // 签到的那天是星期几
	private TextView tv_coupon_count; // 优惠券数量
	private TextView tv_collect_count; // 收藏数量
	private TextView tv_xiaoxi_count; // 新消息
	private TextView tv_orders_count; // 订单数量
	private TextView tv_cinema_count; // 电影订单数量
	private TextView tv_ktv_count; // KTV订单数量
	private TextView tv_service_count; // 服务数量
	private RelativeLayout toolbar_right;// 右侧控件
	private ImageView backImage; // 返回按钮
	private ImageView iv_mine_image; // 用户头像
	private TextView titleText;// toobar标题
	private TextView rigtText;
	private TextView tv_myprofile_name;
	private TextView tv_myprofile_point;
	private TextView tv_myprofile_amount;// 用户的余额
	private ImageView iv_user_type_img; // 用户等级图片
	private TextView tv_user_type; // 等级类型
	/**
	 * src holds the avatar URL from the latest fill and srcPre holds the one loaded last time;
	 * setTouxiang compares them to skip reloading an unchanged image.
	 */
	private String src;
	private String srcPre;
	private FragmentActivity mActivity;
	private ViewGroup mView;
	/* 用户对象 */
	private UserInfoSimple userInfo;
	private LoginHelper mLoginHelper;
	/**
	 * Extras for ProfileDetail and ConfigActivity; fillLoginInfoToView swaps in a new Bundle, so
	 * keys from an earlier user do not carry over.
	 */
	private Bundle bundle;
	private ApiGetHelper mApiGetHelper;
	private String name, nickname, address;
	private ImageUploadHelper mImageUploadHelper;
	private SignInHelper signInHelper;

	private void setToolBar() {
		titleText.setText(mActivity.getString(R.string.fragment_mine_title));
		backImage.setImageResource(R.mipmap.ic_chevron_left);
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mActivity.finish();
			}
		});
	}

	/**
	 * Reads the device token through DataHelper and stores it back; any exception is printed and
	 * ignored, so view creation goes on.
	 */
	void getUmengDeviceToken() {
		try {
			DataHelper mDataHelper = new DataHelper(mActivity);
			String token = mDataHelper.getDeviceToken();
			mDataHelper.saveDeviceToken(token);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Throws ClassCastException if the host is not a FragmentActivity; every helper below
		// needs this activity and is made here, before onCreateView uses it.
		mActivity = (FragmentActivity) context;
		mLoginHelper = new LoginHelper(mActivity);
		mApiGetHelper = new ApiGetHelper(mActivity);
		mImageUploadHelper = new ImageUploadHelper(mActivity, this);
		bundle = new Bundle();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

		getUmengDeviceToken();
		// Inflated with no parent; the returned root becomes the fragment's view, and every
		// findViewById call below searches it.
		mView = (ViewGroup) View.inflate(mActivity, R.layout.fragment_mine, null);

		// 调起定位
		LocationHelper.getInstance(mActivity.getApplicationContext()).startLocation();
		// initView must come before setToolBar, because setToolBar uses titleText and backImage,
		// which initView finds; registerReceiver is paired with unregisterReceiver in onDestroy.
		this.initView();
		this.setToolBar();
		registerReceiver();
		return mView;

	}
	private void initView() {
		//首先初始化未登陆状态的View
		this.initNotLoginView();
		// Both panels are bound first because the login check at the end of this method toggles
		// ll_mine_logined and ll_mine_notlogin, which would still be null otherwise.
		this.initLoginedView();

		rigtText = (TextView) mView.findViewById(R.id.toolbar_right_text);
		titleText = (TextView) mView.findViewById(R.id.toolbar_title);
		backImage = (ImageView) mView.findViewById(R.id.toolbar_left_icon);
		toolbar_right = (RelativeLayout) mView.findViewById(R.id.toolbar_right);

		ll_coupon = (LinearLayout) mView.findViewById(R.id.ll_mine_coupon);
		ll_coupon.setOnClickListener(this);

		ll_collect = (LinearLayout) mView.findViewById(R.id.ll_mine_collect);
		ll_collect.setOnClickListener(this);

		ll_xiaoxi = (LinearLayout) mView.findViewById(R.id.ll_mine_xiaoxi);
		ll_xiaoxi.setOnClickListener(this);

		ll_vip = (LinearLayout) mView.findViewById(R.id.ll_mine_vip);
		ll_vip.setOnClickListener(this);

		ll_account = (LinearLayout) mView.findViewById(R.id.ll_mine_account);
		ll_account.setOnClickListener(this);

		ll_orders = (LinearLayout) mView.findViewById(R.id.ll_mine_orders);
		ll_orders.setOnClickListener(this);

		ll_restaurant = (LinearLayout) mView.findViewById(R.id.ll_mine_restaurant);
		ll_restaurant.setOnClickListener(this);

		ll_cinema = (LinearLayout) mView.findViewById(R.id.ll_mine_cinema);
		ll_cinema.setOnClickListener(this);

		ll_ktv = (LinearLayout) mView.findViewById(R.id.ll_mine_ktv);
		ll_ktv.setOnClickListener(this);

		ll_service = (LinearLayout) mView.findViewById(R.id.ll_mine_service);
		ll_service.setOnClickListener(this);

		ll_online = (LinearLayout) mView.findViewById(R.id.ll_mine_askonline);
		ll_online.setOnClickListener(this);

		ll_setting = (LinearLayout) mView.findViewById(R.id.ll_mine_setting);
		ll_setting.setOnClickListener(this);

		// 礼品
		ll_mine_gift = (LinearLayout) mView.findViewById(R.id.ll_mine_gift);
		ll_mine_gift.setOnClickListener(this);

		//最近浏览的视频
		ll_video_history = (LinearLayout) mView.findViewById(R.id.ll_video_history);
		ll_video_history.setOnClickListener(this);

		//我的报名
		ll_mine_apply = (LinearLayout) mView.findViewById(R.id.ll_mine_apply);
		ll_mine_apply.setOnClickListener(this);

		tv_coupon_count = (TextView) mView.findViewById(R.id.tv_mine_coupon_count);

		tv_collect_count = (TextView) mView.findViewById(R.id.tv_mine_collect_count);

		tv_xiaoxi_count = (TextView) mView.findViewById(R.id.tv_mine_xiaoxi_count);

		tv_orders_count = (TextView) mView.findViewById(R.id.tv_mine_orders_count);

		tv_cinema_count = (TextView) mView.findViewById(R.id.tv_mine_cinema_count);

		tv_ktv_count = (TextView) mView.findViewById(R.id.tv_mine_ktv_count);

		tv_service_count = (TextView) mView.findViewById(R.id.tv_mine_service_count);

		// 等级及值
		ll_rank = (LinearLayout) mView.findViewById(R.id.ll_mine_rank);
		rankProgressBar = (RankProgressBar) mView.findViewById(R.id.pb_progressbar);
		// Uses only the local login state to pick the first panel; onResume then refreshes it from
		// the server and may switch it.
		if (mLoginHelper.isLogin()) {
			// 已经登录
			viewShowLogined();
		} else {
			// 没有登录
			viewShowNotLogin();
		}
	}

	// 初始化没有登录的布局
	private void initNotLoginView() {

		ll_loginorregist = (LinearLayout) mView.findViewById(R.id.ll_mine_loginorregist);
		ll_loginorregist.setOnClickListener(this);

		ll_mine_notlogin = (LinearLayout) mView.findViewById(R.id.ll_mine_notlogin);
	}

	// 初始化登录后的布局
	private void initLoginedView() {
		// The logged-in panel and the avatar container both open ProfileDetail through the shared
		// case in onClick.
		ll_mine_logined = (RelativeLayout) mView.findViewById(R.id.ll_mine_logined);
		ll_mine_logined.setOnClickListener(this);

		iv_mine_image = (ImageView) mView.findViewById(R.id.iv_mine_image);
		//获取本地保存的头像，并显示
		Bitmap photo = mLoginHelper.getTouxiang();
		// Shows the locally saved avatar if one exists and the bundled default image if not, so
		// the panel has a picture before any network load.
		if (photo != null) {
			iv_mine_image.setImageBitmap(photo);
		} else {
			iv_mine_image.setImageResource(R.drawable.img_origin);
		}

		tv_myprofile_point = (TextView) mView.findViewById(R.id.tv_myprofile_point);

		tv_myprofile_amount = (TextView) mView.findViewById(R.id.tv_myprofile_amount);

		tv_myprofile_name = (TextView) mView.findViewById(R.id.tv_myprofile_name);

		ll_usedcard = (LinearLayout) mView.findViewById(R.id.ll_usedcard);
		ll_usedcard.setOnClickListener(this);

		rl_user_headerimg = (RelativeLayout) mView.findViewById(R.id.rl_user_headerimg);
		rl_user_headerimg.setOnClickListener(this);

		iv_user_type_img = (ImageView) mView.findViewById(R.id.iv_user_type_img);

		tv_user_type = (TextView) mView.findViewById(R.id.tv_user_type);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Always ends the analytics page, while onResume starts it only when LifeCycleManager
		// allows, so start and end calls are not always paired.
		MobclickAgent.onPageEnd(mPageName);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (LifeCycleManager.checkLifeCycle(getClass().getName(), "onResume")) {
			MobclickAgent.onPageStart(mPageName);
		}
		// Posts message 0 instead of calling requestUserInfo directly, so the refresh runs on a
		// later pass of the handler's looper, after onResume returns.
		resumeHandler.sendEmptyMessage(0);
	}

	boolean isFirstOnresume = true;
	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the thread that
	 * creates the fragment; it reacts only to what == 0.
	 */
	final Handler resumeHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			if (msg.what == 0) {
				requestUserInfo();
			}
		}

	};

	// 请求目前登录的用户信息
	private void requestUserInfo() {

		try {
			// A stored ID above zero counts as logged in: the cached user is loaded first, then
			// the server copy is requested to overwrite it. An ID of zero or below clears userInfo
			// and shows the login prompt.
			if (mLoginHelper.getUserID() > 0) {

				userInfo = mLoginHelper.getUserInfo();
				// 先取本地保存的数据，再请求网络数据
				requestHttpUserInfo(mLoginHelper.getUserID());
			} else {
				userInfo = null;
				viewShowNotLogin();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void viewShowLogined() {
		ll_mine_logined.setVisibility(View.VISIBLE);
		ll_mine_notlogin.setVisibility(View.GONE);
		ll_rank.setVisibility(View.VISIBLE);
	}

	/**
	 * Besides swapping panels, it resets the coupon, collect and message counters to "-" so
	 * figures from a previous user do not stay on screen.
	 */
	private void viewShowNotLogin() {
		ll_mine_notlogin.setVisibility(View.VISIBLE);
		ll_mine_logined.setVisibility(View.GONE);

		ll_rank.setVisibility(View.GONE); // 隐藏会员等级的值

		tv_coupon_count.setText("-");

		tv_collect_count.setText("-");

		tv_xiaoxi_count.setText("-");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Relies on registerReceiver having run in onCreateView, since Context.unregisterReceiver
		// throws for a receiver that is not registered.
		unregisterReceiver();
	}

	@Override
	public void onClick(View v) {
		// Drops taps that FastClickUtil reports as too close together, so a double tap does not
		// open two screens.
		if (FastClickUtil.isFastClick()) {
			return;
		}

		String url = null;
		switch (v.getId()) {

		// 登陆或注册
		case R.id.ll_mine_loginorregist:
			// Not gated by isLogin, because this is the path a logged-out user takes to log in.
			ActivityStartHelper.startActivity(mActivity, Login.class);
			break;
		// 已经登录 点击布局个人信息跳到个人信息编辑页面
		case R.id.ll_mine_logined:
		// Falls through to the case above: both the panel and the avatar container open
		// ProfileDetail with the profile bundle and skip the login or network check.
		case R.id.rl_user_headerimg:
			ActivityStartHelper.startActivity(mActivity, ProfileDetail.class, bundle, null);
			break;
		case R.id.iv_mine_image:
			if (isLogin()) {
				ActivityStartHelper.startActivity(mActivity, ProfileDetail.class, bundle, null);
			}
			break;

		// 绑定会员卡的点击事件
		case R.id.ll_usedcard:
			// isLogin either returns true or has already opened Login or shown a network toast, so
			// a false result needs no further handling here.
			if (isLogin()) {
				// A user with a bound card sees the card screen; a user without one gets the
				// browser page for binding a card. The vip and account rows below branch the same
				// way.
				if (mLoginHelper.isVipCardBound(false)) {
					//已经绑定vip了 则直接显示vip卡信息
					ActivityStartHelper.goActivityWhickNestSomefragment(mActivity, MyMemberCardFragment.class, v);
				} else {
					//还没绑定vip 则跳转到绑定vip的h5页面
					url = new TemplatePagesHelper(mActivity).getLocalpathOrUrl_Setuser_Vip();
					ActivityStartHelper.goActivityWhickNestBrowserfragment(mActivity, mActivity.getString(R.string.fragment_vip_title_str), url, true, true, v);
				}
			}
			break;
		// 会员卡
		case R.id.ll_mine_vip:
			if (isLogin()) {
				if (mLoginHelper.isVipCardBound(false)) {
					//已经绑定vip了 则直接显示vip卡信息
					url = new TemplatePagesHelper(mActivity).getLocalpathOrUrl_Card_Main();
					ActivityStartHelper.goActivityWhickNestBrowserfragment(mActivity, mActivity.getString(R.string.string_mine_membercard), url, false, false);
				} else {
					//还没绑定vip 则跳转到绑定vip的h5页面
					url = new TemplatePagesHelper(mActivity).getLocalpathOrUrl_Setuser_Vip();
					ActivityStartHelper.goActivityWhickNestBrowserfragment(mActivity, mActivity.getString(R.string.fragment_vip_title_str), url, true, true, v);
				}
			}
			break;
		// 我的账户
		case R.id.ll_mine_account:
			if (isLogin()) {
				if (mLoginHelper.isVipCardBound(false)) {
					// 已经绑定vip了 则直接显示电子钱包
					url = new TemplatePagesHelper(mActivity).getLocalpathOrUrl_Card_DianZiQianBao();
					ActivityStartHelper.goActivityWhickNestBrowserfragment(mActivity, mActivity.getString(R.string.tabmine_myaccount), url, false, false);
				} else {
					// 还没绑定vip 则跳转到绑定vip的h5页面
					url = new TemplatePagesHelper(mActivity).getLocalpathOrUrl_Setuser_Vip();
					ActivityStartHelper.goActivityWhickNestBrowserfragment(mActivity, mActivity.getString(R.string.fragment_vip_title_str), url, true, true, v);
				}
			}
			break;
		// 礼品
		case R.id.ll_mine_gift:
			if (isLogin()) {
				ActivityStartHelper.goActivityWhickNestSomefragment(mActivity, MineGiftFragment.class, v);
			}
			break;
		// 我的订单
		case R.id.ll_mine_orders:
			if (isLogin()) {
				ActivityStartHelper.goActivityWhickNestSomefragment(mActivity, MineOrdersFragment.class, v);
			}
			break;
		// 我的餐厅
		case R.id.ll_mine_restaurant:
			if (isLogin()) {
				ActivityStartHelper.goActivityWhickNestSomefragment(mActivity, MineCantingFragment.class, v);
			}
			break;

		// 我的影院
		case R.id.ll_mine_cinema:
			if (isLogin()) {
				url = new TemplatePagesHelper(mActivity).getLocalpathOrUrl_Main_Movie();
				ActivityStartHelper.goActivityWhickNestBrowserfragment(mActivity, mActivity.getString(R.string.my_profile_content_movie_title), url, true, false, v);
			}
			break;

		// 我的KTV
		case R.id.ll_mine_ktv:
			if (isLogin()) {
				ActivityStartHelper.goActivityWhickNestSomefragment(mActivity, MineKtvFragment.class, v);
			}
			break;

		// 我的报名
		case R.id.ll_mine_apply:
			// Opens without a login or network check, unlike most rows.
			url = new TemplatePagesHelper(mActivity).getLocalpathOrUrl_Mine_BaoMing();
			ActivityStartHelper.goActivityWhickNestBrowserfragment(mActivity, mActivity.getString(R.string.my_apply), url, true, true, v);
			break;
		// 我的服务
		case R.id.ll_mine_service:
			if (isLogin()) {
				ActivityStartHelper.goActivityWhickNestSomefragment(mActivity, MyServiceFragment.class, v);
			}
			break;

		//最近观看
		case R.id.ll_video_history:
			if (isLogin()) {
				ActivityStartHelper.goActivityWhickNestSomefragment(mActivity, MineVideoHistoryFragment.class, v);
			}
			break;

		// 在线交谈
		case R.id.ll_mine_askonline:
			if (isLogin()) {
				// Asks for the microphone permission at run time; only onGranted opens
				// ConversationActivity and records the analytics event, and a refusal only shows a
				// toast.
				Acp.getInstance(mActivity).request(new AcpOptions.Builder().setPermissions("android.permission.RECORD_AUDIO").build(), new AcpListener() {
					@Override
					public void onGranted() {
						ActivityStartHelper.startActivity(mActivity, ConversationActivity.class);
						MobclickAgent.onEvent(mActivity, "android_conversation");
					}

					@Override
					public void onDenied(List<String> permissions) {
						ToastHelper.showToastShort(mActivity, "权限获取失败");
					}
				});
			}
			break;
		// 配置
		case R.id.ll_mine_setting:
			// Passes the same profile bundle as the profile rows, with whatever
			// fillLoginInfoToView last put into it.
			ActivityStartHelper.startActivity(mActivity, ConfigActivity.class, bundle, null);
			break;
		// 优惠券
		case R.id.ll_mine_coupon:
			if (isLogin()) {
				url = new TemplatePagesHelper(mActivity).getLocalpathOrUrl_Mine_Coupon();
				ActivityStartHelper.goActivityWhickNestBrowserfragment(mActivity, mActivity.getString(R.string.fragment_title_mine_coupon), url, true, true, true, v);
			}
			break;
		// 我的收藏
		case R.id.ll_mine_collect:
			if (isLogin()) {
				ActivityStartHelper.goActivityWhickNestSomefragment(mActivity, MineCollectionFragment.class, v);
			}
			break;
		// 我的信息
		case R.id.ll_mine_xiaoxi:
			if (isLogin()) {
				NormalActivityOpener.startNormalActivity(mActivity, MyMessage.class);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 请求网络数据
	 */

	public void requestHttpUserInfo(int userid) {
		// A userid of zero or below makes no request. This method is also called directly by the
		// member-refresh receiver, which passes the stored ID.
		if (userid > 0) {
			Log.d(TAG, "requestHttpUserInfo" + userid);
			mApiGetHelper.getUserInfo(userid, new ApiGetCallback() {

				@Override
				public void onSuccess(String result) {
					// ErrorCodeHelper checks the response first; an error result returns before
					// parsing, so the view and the stored data stay as they were.
					Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(mActivity, result, false);
					if (!isSuccess) {
						return;
					}

					try {
						Gson gson = new Gson();
						// TypeToken keeps the generic argument, so Gson builds UserInfoSimple for
						// the item instead of a plain map.
						APIResultInfo<UserInfoSimple> apiInfo = gson.fromJson(result, new TypeToken<APIResultInfo<UserInfoSimple>>() {
						}.getType());
						userInfo = apiInfo.getItem();
						// Only a user with a bound card counts as logged in. Otherwise the prompt
						// is shown and the stored ID is set to 0, so the next requestUserInfo
						// takes the logged-out branch.
						if (userInfo.isBindCrmVipcard()) {
							viewShowLogined();
							fillLoginInfoToView();
						} else {
							viewShowNotLogin();
							mLoginHelper.saveUserID(0);
						}
						// The server data is saved in both branches; a null item or a parse
						// failure throws before this line, is caught below, and nothing is saved.
						mLoginHelper.saveAllUserInfoNoId(userInfo);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onFailure(HttpException error, String msg) {
					// On failure only the stack trace is printed; the panel keeps showing the
					// cached data.
					error.printStackTrace();
				}
			});
		}
	}

	/**
	 * 拿到用户的头像
	 */
	private void setTouxiang() {
		try {
			if (userInfo.getHeadImg() != null && !userInfo.getHeadImg().equals("")) {

				// The URL goes into bundle under "touxiang" on every fill, because
				// fillLoginInfoToView has just replaced the bundle.
				src = userInfo.getHeadImg();
				bundle.putString("touxiang", src);
				// 地址没变时不重新加载
				if (src != null && !src.equals(srcPre)) {
					BitmapShowHelper.showNoFailicon(mActivity, iv_mine_image, src);
				}
				srcPre = src;
			} else {
				//显示本地头像
				Bitmap photo = mLoginHelper.getTouxiang();
				if(photo != null){
					iv_mine_image.setImageBitmap(photo);
				}
				else {
					iv_mine_image.setImageResource(R.drawable.img_origin);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示在界面上
	 */
	private void fillLoginInfoToView() {
		rankProgressBar.setValues(2000, 6000);

		// Made new before any put, so the profile bundle holds only this user's keys: nickname or
		// name, touxiang, birthday, gender and phone.
		bundle = new Bundle();
		if (userInfo != null) {
			name = userInfo.getName();
			try {
				// URL-decodes the encoded nickname, so "Li%20Ming" becomes "Li Ming"; any
				// exception, such as a null encoded value or a bad escape, falls back to the plain
				// nickname.
				String nicknameEncoded = userInfo.getNicknameEncoded().replaceAll("\\+", "%20");
				nickname = URLDecoder.decode(nicknameEncoded, "UTF-8");
			} catch (Exception e) {
				nickname = userInfo.getNickname();
				e.printStackTrace();
			}
			try {
				// The level name is shown only when a level object exists, and errors here are
				// swallowed so the rest of the fill still runs.
				if(userInfo.getLevel() != null)
					tv_user_type.setText(userInfo.getLevel().getName());
			} catch (Exception e) {
			}

			// The nickname wins; if it is null, the name is shown and stored under "name" instead
			// of "nickname".
			if (nickname != null) {
				tv_myprofile_name.setText(nickname);
				bundle.putString("nickname", nickname);
			} else {
				bundle.putString("name", name);
				tv_myprofile_name.setText(name);
			}

			// 积分和余额显示
			if (mLoginHelper.isVipCardBound(false)) {
				String credit = userInfo.getCredit();
				tv_myprofile_point.setText(credit);
				String amount = userInfo.getEwalletBalance();
				if (amount != null) {
					tv_myprofile_amount.setText(amount);

				}else{
					tv_myprofile_amount.setText("-");
				}
			} else {
				tv_myprofile_point.setText("-");
				tv_myprofile_amount.setText("-");
			}

			// 优惠券数
			int couponCount = userInfo.getCouponCount();
			tv_coupon_count.setText(String.valueOf(couponCount));

			int collectCount = userInfo.getTotalGzCount();
			// A total of zero or below is replaced by the sum of the three counts, so a total of 0
			// with goods 2, brand 1 and shop 3 shows 6.
			if (collectCount <= 0) { // 计算兼容性逻辑
				collectCount = userInfo.getGoodsGzCount() + userInfo.getBrandGzCount() + userInfo.getShopGzCount();
			}
			tv_collect_count.setText(String.valueOf(collectCount));

			int xiaoxiCount = userInfo.getNewsCount(); 
			tv_xiaoxi_count.setText(String.valueOf(xiaoxiCount));

			setTouxiang();
			if (userInfo.getBirthday() != null) {
				bundle.putString("birthday", userInfo.getBirthday());
			}

			// Gender 0 is treated as not set and left out of the bundle; birthday and phone are
			// left out when null.
			if (userInfo.getGender() != 0) {
				bundle.putInt("gender", userInfo.getGender());
			}
			if (userInfo.getPhone() != null) {
				L.i(TAG, "phone:" + userInfo.getPhone());
				bundle.putString("phone", userInfo.getPhone());
			}

			try {
				// Runs setToolBar again to reapply the title and back action; a failure is printed
				// and does not stop the method.
				setToolBar();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/* 根据mallinfo判断是否支持签到 */
	private boolean checkSupportSign() {
		// Returns false when no mall is stored or it has no properties; otherwise it returns the
		// mall's own sign-in flag.
		MallInfo mallInfo = MallHelper.getMall(mActivity);
		if (mallInfo != null && mallInfo.getMallProperties() != null) {
			return mallInfo.getMallProperties().getSupportSign();
		}
		return false;
	}

	public boolean isLogin() {
		// Returns true only when logged in and online. When offline it shows a toast, and when
		// logged out it opens Login; both return false, so callers only need to check the result.
		if (mLoginHelper.isLogin()) {
			if (CommonUtil.isNetworkAvailable(mActivity)) {
				return true;
			} else {
				ToastHelper.showToastShort(
						mActivity, mActivity.getString(R.string.network_not_connect));
				return false;
			}
		} else {
			//跳到登录的页面
			ActivityStartHelper.startActivity(mActivity, Login.class);
			return false;
		}
	}

	// 跳转到APP设置界面
	public void goMore() {
		ActivityStartHelper.startActivity(mActivity, ConfigActivity.class);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 处理裁剪头像
		mImageUploadHelper.dealActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Action strings any sender can broadcast: the first reloads user info from the server, the
	 * second finishes the host activity.
	 */
	public static final String BROADCAST_MEMBER_REFRESH = "member_refresh";
	public static final String BROADCAST_CLOSE_ACTIVITY = "close_activity";

	private void registerReceiver() {
		IntentFilter memberFilter = new IntentFilter();
		memberFilter.addAction(BROADCAST_MEMBER_REFRESH);
		// Registered on the activity, not the fragment, so the receivers stay active until
		// onDestroy unregisters them.
		mActivity.registerReceiver(mBroadcastReceiver, memberFilter);
		IntentFilter closeFilter = new IntentFilter();
		closeFilter.addAction(BROADCAST_CLOSE_ACTIVITY);
		mActivity.registerReceiver(mCloseReceiver, closeFilter);
	}

	private void unregisterReceiver() {
		mActivity.unregisterReceiver(mBroadcastReceiver);
		mActivity.unregisterReceiver(mCloseReceiver);
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(BROADCAST_MEMBER_REFRESH)) {
				// Reloads with the stored ID; when it is 0, requestHttpUserInfo does nothing.
				requestHttpUserInfo(mLoginHelper.getUserID());
			}
		}
	};

	private BroadcastReceiver mCloseReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(BROADCAST_CLOSE_ACTIVITY)) {
				mActivity.finish();
			}
		}
	};

	// 签到
	public void signin() {
		// Kept in a field because SignInCallback uses this same helper to save or read sign-in
		// records after the request returns.
		signInHelper = new SignInHelper(mActivity);
		signInHelper.httpSignin(new SignInCallback());
	}

	public class SignInCallback {
		public void signSuccess(String ret) {
			Signin model = new Signin();
			Gson gson = new Gson();
			// The new Signin above is replaced by Gson's result; when that result is null, no
			// navigation or saving happens.
			model = gson.fromJson(ret, Signin.class);
			if (model != null) {
				// 已经签到成功 跳到签到页
				ActivityStartHelper.goActivityWhickNestSomefragment(
						FragmentNestDialogFullActivity.class,
						mActivity, TabMineSigninFragment.class, null, null, null, 0);
				// The sign-in record is saved after the sign-in page is opened, so the save does
				// not wait for that screen.
				signInHelper.saveLastSignInfo(model);
			}
		}

		public void signFailTodaySigned(int requestCode) {
			// When today's sign-in already exists, it only reads back the last saved record from
			// the helper created in signin.
			signInHelper.getLastSignInfo();
		}
	}

}
