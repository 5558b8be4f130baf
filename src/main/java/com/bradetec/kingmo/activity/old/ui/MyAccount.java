/*
 * Shows the signed-in member's credit points and e-wallet balance in a middle-panel view, and
 * routes taps on its rows to template web pages or HTML help fragments. init inflates the layout
 * and binds the views. It then either starts an asynchronous member-info GET or, with no stored
 * user ID, opens the login screen. The GET's success callback parses the JSON and hands the item
 * to loginafter, which fills the header. onClick dispatches on the tapped view's ID after a
 * fast-click check.
 */
package com.bradetec.kingmo.activity.old.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.activity.old.Login;
import com.bradetec.kingmo.activity.old.ui.manager.NormalMiddleManager;
import com.bradetec.kingmo.activity.old.ui.manager.annotation.Bottom;
import com.bradetec.kingmo.activity.old.ui.manager.annotation.Title;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.UserInfoSimple;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.kingmo.helper.TemplatePagesHelper;
import com.bradetec.kingmo.helper.common.ToastHelper;
import com.bradetec.kingmo.helper.http.ErrorCodeHelper;
import com.bradetec.library.utils.FastClickUtil;

@Title(leftButtonBackgroundType = 2,leftButtonClicked = "back",middleText = "我的账户")
@Bottom(show = false)
public class MyAccount extends BaseUI {
	/**
	 * These subtype keys are passed with TYPE to goNestHtmlFragment to choose a help page. Intro
	 * is for what credit is, CreditIn for earning it and CreditOut for spending it.
	 */
	private static final String SUBTYPE_CREDIT_IN = "CreditIn";
	private static final String SUBTYPE_CREDIT_OUT = "CreditOut";
	private static final String SUBTYPE_INFO = "Intro";
	private static final String TYPE = "CREDIT";

	private RelativeLayout rl_credit ;
	private RelativeLayout rl_ewallet ;
	private TextView tv_zizhujifen ;
	private TextView tv_chongzhi ;
	private TextView tv_current_point_value ;
	private TextView tv_current_amount_value ;

	private LinearLayout ll_point_what_is_credit ;
	private LinearLayout ll_point_how_to_get_credit ;
	private LinearLayout ll_point_how_to_use_credit ;

	private LoginHelper mLoginHelper;

	private LinearLayout ll_jifenzhanghu ;
	private LinearLayout ll_chuzhizhanghu ;

	private LinearLayout ll_qitazhanghu ;
	private LinearLayout ll_huiyuankaziliao ;
	private LinearLayout ll_huiyuanzhangdan ;
	private Dialog mLoadingDialog;
	private TextView tv_amount_recharge;
	NormalMiddleManager nMiddleManager;
	
	/**
	 * Use this constructor when the title back button must work, because back dereferences
	 * nMiddleManager and the one-argument constructor leaves it null.
	 */
	public MyAccount(Context context,NormalMiddleManager nMiddleManager) {
		super(context);
		this.nMiddleManager = nMiddleManager;
	}
	public MyAccount(Context context) {
		super(context);
	}
	
	
	@Override
	protected void init() {
		mLoginHelper = new LoginHelper(context);
		showInMiddle = (RelativeLayout) View.inflate(context, R.layout.listheader_point_detail, null);

		rl_credit = (RelativeLayout) showInMiddle.findViewById(R.id.rl_credit);
		rl_ewallet = (RelativeLayout) showInMiddle.findViewById(R.id.rl_ewallet);
		tv_zizhujifen = (TextView) showInMiddle.findViewById(R.id.tv_zizhujifen);
		tv_chongzhi = (TextView) showInMiddle.findViewById(R.id.tv_chongzhi);

		tv_current_point_value = (TextView) showInMiddle.findViewById(R.id.tv_current_point_value);
		tv_current_amount_value = (TextView) showInMiddle.findViewById(R.id.tv_current_amount_value);

		ll_point_what_is_credit = (LinearLayout) showInMiddle.findViewById(R.id.ll_point_what_is_credit);
		ll_point_how_to_get_credit = (LinearLayout) showInMiddle.findViewById(R.id.ll_point_how_to_get_credit);
		ll_point_how_to_use_credit = (LinearLayout) showInMiddle.findViewById(R.id.ll_point_how_to_use_credit);
		ll_jifenzhanghu = (LinearLayout) showInMiddle.findViewById(R.id.ll_jifenzhanghu);
		ll_chuzhizhanghu = (LinearLayout) showInMiddle.findViewById(R.id.ll_chuzhizhanghu);
		ll_qitazhanghu = (LinearLayout) showInMiddle.findViewById(R.id.ll_qitazhanghu);
		ll_huiyuankaziliao = (LinearLayout) showInMiddle.findViewById(R.id.ll_huiyuankaziliao);
		ll_huiyuanzhangdan = (LinearLayout) showInMiddle.findViewById(R.id.ll_huiyuanzhangdan);
		// 充值
		tv_amount_recharge = (TextView) showInMiddle.findViewById(R.id.tv_amount_recharge);
		// ORs the underline flag into the existing paint flags so flags already set are kept;
		// assigning the flag alone would clear them.
		tv_amount_recharge.getPaint().setFlags(tv_amount_recharge.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
		int userId = mLoginHelper.getUserID();

		// A user ID of 0 is treated as not logged in. The header then keeps its layout values and
		// the login screen is started instead.
		if (userId != 0) {
			requestHttpUserInfo(userId);
		} else {
			ActivityStartHelper.startActivity(context, Login.class);
		}


	}



	/**
	 * Does nothing on a null user. Credit is shown as received. A null balance shows "-", and any
	 * other balance gets the ￥ prefix, so "12.50" becomes "￥12.50".
	 */
	private void loginafter(UserInfoSimple userInfo) {
		if (userInfo != null) {
			String credit = userInfo.getCredit();
			tv_current_point_value.setText(credit);
			String amount = userInfo.getEwalletBalance();
			if (amount != null) {
				tv_current_amount_value.setText("￥" + amount);
			} else {
				tv_current_amount_value.setText("-");
			}
		}
	}
	/**
	 * Sends an asynchronous GET with the user ID formatted into the path. Results arrive on the
	 * xUtils callbacks, so the header can update after init has returned.
	 */
	public void requestHttpUserInfo(int userid){
		String url = String.format("https://api.mall.example/mall/api/v1/member/%1$s/info", userid);
		// 3000 is the connection timeout in milliseconds.
		HttpUtils http = new HttpUtils(3000);
		http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						// On failure only a short toast is shown, and the header is left as it
						// was.
						error.printStackTrace();
						ToastHelper.showToastShort(context,"获取账户信息失败");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The body is checked for an error code first, and it is parsed only when
						// that check reports success.
						Boolean isSuccess =  ErrorCodeHelper.checkSuccessOrError(context, responseInfo.result,false);
						if(isSuccess){
							try {
								Gson gson = new Gson();
								// The anonymous TypeToken subclass keeps the generic argument at
								// runtime, so Gson builds APIResultInfo<UserInfoSimple> rather
								// than a raw type.
								APIResultInfo<UserInfoSimple> apiInfo = gson.fromJson(responseInfo.result, new TypeToken<APIResultInfo<UserInfoSimple>>() {}.getType());
								UserInfoSimple userInfo = apiInfo.getItem();
								loginafter(userInfo);

							} catch (Exception e) {
								// Parse or display errors are logged and swallowed, so the header
								// stays unchanged.
								e.printStackTrace();
								return ;
							}
						}
					}

				});
	}

	/**
	 * The IDs registered here must match the cases in onClick to have any effect.
	 */
	@Override
	protected void setListener() {
		rl_credit.setOnClickListener(this);
		rl_ewallet.setOnClickListener(this);
		ll_point_what_is_credit.setOnClickListener(this);
		ll_point_how_to_get_credit.setOnClickListener(this);
		ll_point_how_to_use_credit.setOnClickListener(this);

		ll_jifenzhanghu.setOnClickListener(this);
		ll_huiyuanzhangdan.setOnClickListener(this);
		ll_chuzhizhanghu.setOnClickListener(this);
		ll_qitazhanghu.setOnClickListener(this);
		ll_huiyuankaziliao.setOnClickListener(this);
		
		tv_zizhujifen.setOnClickListener(this);
		tv_chongzhi.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// FastClickUtil drops taps that come too soon after the previous one, so a double tap
		// opens only one page.
		if (!FastClickUtil.isFastClick()) {
			String url ;

			switch (v.getId()) {
				// The credit area and the credit-account row share one target, as do the e-wallet
				// area and the stored-value row. Each case builds a fresh TemplatePagesHelper to
				// resolve a local path or URL, then opens it in a browser fragment titled from a
				// string resource.
				case R.id.rl_credit:
				case R.id.ll_jifenzhanghu:
					url = new TemplatePagesHelper(context).getLocalpathOrUrl_Card_Credit();
					ActivityStartHelper.goActivityWhickNestBrowserfragment(context, context.getString(R.string.string_jifen),url, false,false);
					break;
				case R.id.rl_ewallet:
				case R.id.ll_chuzhizhanghu:
					url = new TemplatePagesHelper(context).getLocalpathOrUrl_Card_DianZiQianBao();
					ActivityStartHelper.goActivityWhickNestBrowserfragment(context, context.getString(R.string.string_ewallet),url, false,false);
					break;
				case R.id.ll_qitazhanghu:
					url = new TemplatePagesHelper(context).getLocalpathOrUrl_Mine_OtherAccount();
					ActivityStartHelper.goActivityWhickNestBrowserfragment(context, context.getString(R.string.string_qitazhanghu),url, false,false);
					break;
				case R.id.ll_huiyuankaziliao:
					url = new TemplatePagesHelper(context).getLocalpathOrUrl_Card_CardInfo();
					ActivityStartHelper.goActivityWhickNestBrowserfragment(context, context.getString(R.string.string_huiyuankanziliao), url, false, false);
					break;
				case R.id.ll_huiyuanzhangdan:
					url = new TemplatePagesHelper(context).getLocalpathOrUrl_Card_CardBill();
					ActivityStartHelper.goActivityWhickNestBrowserfragment(context, context.getString(R.string.string_huiyuanzhangdan), url, false, false);
					break;

				// The three help rows open HTML fragments keyed by TYPE plus a subtype instead of
				// a template URL, and they also pass the tapped view.
				case R.id.ll_point_what_is_credit:
					ActivityStartHelper
							.goNestHtmlFragment(
									context,
									context.getString(R.string.string_shenmeshijifen),
									TYPE, SUBTYPE_INFO, v);
					break;
				
				case R.id.ll_point_how_to_get_credit:
					ActivityStartHelper.goNestHtmlFragment(context,
							context.getString(R.string.string_ruhehuoqujifen),
							TYPE, SUBTYPE_CREDIT_IN, v);
					break;
				case R.id.ll_point_how_to_use_credit:
					ActivityStartHelper.goNestHtmlFragment(context,context.getString(R.string.string_ruhexiaofeijifen),
							TYPE, SUBTYPE_CREDIT_OUT, v);
					break;
				case R.id.tv_chongzhi:
					url = new TemplatePagesHelper(context).getLocalpathOrUrl_Card_DianZiQianBao_Charge();
					ActivityStartHelper.goActivityWhickNestBrowserfragment(context, context.getString(R.string.string_chongzhi), url, false, false);
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();


	}



	@Override
	public int getId() {
		return 0;
	}
	/**
	 * Needs the two-argument constructor so that nMiddleManager is set.
	 */
	public void back(){
		nMiddleManager.goBack();
	}

}
