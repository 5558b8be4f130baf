/*
 * Lets a logged-in member change their password and opens the find-password activity from a link.
 * submit, bound to the title's right button, trims the three inputs and checks that the new
 * password has 6 to 20 characters, matches its confirmation and differs from the old one. It then
 * calls requestHttp, which sends a PUT whose JSON body from getJson carries SHA-hashed old and new
 * passwords. When the server accepts the change, the stored login is cleared, toasts ask for a new
 * login, and a handler message returns to the previous screen.
 */
package com.bradetec.kingmo.activity.old.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.activity.old.LoginFindPaw;
import com.bradetec.kingmo.activity.old.ui.manager.NormalMiddleManager;
import com.bradetec.kingmo.activity.old.ui.manager.annotation.Bottom;
import com.bradetec.kingmo.activity.old.ui.manager.annotation.Title;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.weibo.helper.L;
import com.bradetec.kingmo.helper.common.ToastHelper;
import com.bradetec.kingmo.helper.http.ErrorCodeHelper;
import com.bradetec.library.utils.FastClickUtil;
import com.bradetec.library.utils.SHA;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * rightButtonClicked names submit, which runs the validation and request.
 */
@Title(leftButtonClicked="back",middleText="密码修改",leftButtonBackgroundType=2,rightButtonText="提交",rightButtonClicked="submit")
@Bottom(show=false)
@SuppressLint("HandlerLeak")
public class MyPassword extends BaseUI {



	NormalMiddleManager nMiddleManager;
	private EditText et_change_password_input_old,et_change_password_input_new,et_change_password_input_new_again;
	private TextView tv_forget_password_link;
	/**
	 * Any message returns to the previous screen. It is bound to the looper of the thread that
	 * constructs this UI.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
				nMiddleManager.goBack();
		}
		
	}; 
	private LoginHelper mLoginHelper;

	public MyPassword(Context context) {
		super(context);
	}
	public MyPassword(Context context,NormalMiddleManager stManager) {
		super(context);
		nMiddleManager = stManager;
	}
	@Override
	public void onResume() {
		mLoginHelper = new LoginHelper(context);
		super.onResume();
	}
	@Override
	protected void init() {
		mLoginHelper = new LoginHelper(context);
		showInMiddle = (RelativeLayout) View.inflate(context, R.layout.change_password, null);
		et_change_password_input_old = (EditText) showInMiddle.findViewById(R.id.et_change_password_input_old);
		et_change_password_input_new = (EditText) showInMiddle.findViewById(R.id.et_change_password_input_new);
		et_change_password_input_new_again = (EditText) showInMiddle.findViewById(R.id.et_change_password_input_new_again);
		tv_forget_password_link = (TextView) showInMiddle.findViewById(R.id.tv_forget_password_link);
		tv_forget_password_link.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// FastClickUtil filters rapid repeat taps, so the activity is not started twice.
				if(!FastClickUtil.isFastClick()){
					L.i("LoginFindPaw","tv_forget_password_link");
					ActivityStartHelper.startActivity(context, LoginFindPaw.class);
				}
			}
		});
	}
	@Override
	protected void setListener() {

	}
	@Override
	public int getId() {
		return 0;
	}

	public void back(){
		
		nMiddleManager.goBack();
	}

	public void submit(){
		
		// Kept in fields because getJson reads them while building the body. Surrounding spaces
		// are dropped by trim.
		oldpass = et_change_password_input_old.getText().toString().trim();
		newpass = et_change_password_input_new.getText().toString().trim();
		String againpass = et_change_password_input_new_again.getText().toString().trim();
		// Each check runs in order and shows the first failure. For example, "abc12" has length 5,
		// passes the ≤20 check and fails >5, giving the minimum-6 toast.
		if(newpass.length() <= 20){
			if(newpass.length() > 5){
				if(newpass.equals(againpass)){
					if(!oldpass.equals(newpass)){
						requestHttp();
					}else{
						ToastHelper.showToastShort(context, "新密码与原密码一致！");
					}
				}else{
					ToastHelper.showToastShort(context, "两次输入密码不一致！");
				}
			}else{
				ToastHelper.showToastShort(context, "新密码长度最短6位！");
			}
		}else{
			ToastHelper.showToastShort(context, "新密码长度最长20位！");
		}
		
	}
	/**
	 * Written by submit and read by getJson, so submit must run before requestHttp.
	 */
	private String newpass,oldpass;
	/**
	 * http请求
	 */
	private void requestHttp() {
		RequestParams params = new RequestParams();
		params.setHeader("Content-Type", "application/json;charset=UTF-8");
		HttpUtils http = new HttpUtils();
		
		try {
			// getJson is built before sending. An exception from the entity or from send is only
			// printed, and no toast appears.
			params.setBodyEntity(new StringEntity(getJson(),"UTF-8"));
			http.send(HttpRequest.HttpMethod.PUT,"https://m.mall.example/shop/api/v1/member/password",params,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(context, responseInfo.result,true);
							if(isSuccess){
								try {
									// The toast text takes the response's message field. If
									// parsing fails, the catch still clears the login and goes
									// back, without the first toast.
									String message = new JSONObject(responseInfo.result).getString("messaage");
									// Clearing the stored user forces a new login after the
									// change.
									mLoginHelper.clearUserInfo();
									ToastHelper.showToastShort(context, "修改"+message);
									ToastHelper.showToastShort(context, "请重新登录！");
									handler.sendEmptyMessage(0);
								} catch (JSONException e) {
									e.printStackTrace();
									mLoginHelper.clearUserInfo();
									ToastHelper.showToastShort(context, "请重新登录！");
									handler.sendEmptyMessage(0);
								}
							}
						}

						@Override
						public void onFailure(HttpException exception, String msg) {
							// On failure the screen stays open with its inputs intact.
							exception.printStackTrace();
							ToastHelper.showToastShort(context, "密码修改失败");
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Produces a body shaped like
	 * {"memberId":id,"password":sha(new),"oldPassword":sha(old),"verify":true}. The member ID
	 * comes from LoginHelper, and a put failure is only printed, so the partial object is still
	 * returned.
	 */
	public String getJson(){
		int memberId = mLoginHelper.getUserID();
		String old = SHA.encryptToSHA(oldpass);
		String npass = SHA.encryptToSHA(newpass);
		JSONObject person = new JSONObject();
			try {
				person.put("memberId", memberId);
				person.put("password", npass);
				person.put("oldPassword", old);
				person.put("verify", true);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		return person.toString();
	}




}
