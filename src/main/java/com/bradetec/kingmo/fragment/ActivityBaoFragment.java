/*
 * A form for signing up to an activity. It reads the activity id from the arguments, fills in the
 * logged-in user's phone and checks the phone and name. It then posts them as JSON and, once the
 * server reports success, shows a dialog that cannot be cancelled. Confirming the dialog sends the
 * "activity_refresh" broadcast and closes the host activity. onAttach must run before
 * onCreateView, because initView uses the login helper and the dialog created there.
 */
package com.bradetec.kingmo.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.UserInfoSimple;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.kingmo.helper.http.ErrorCodeHelper;
import com.bradetec.kingmo.helper.http.HttpPostOrPutCallback;
import com.bradetec.kingmo.helper.http.HttpPostOrPutHelper;
import com.bradetec.kingmo.manager.ToolBarManager;
import com.bradetec.library.utils.StrUtil;
import com.bradetec.weibo.helper.ToastHelper;

import org.json.JSONObject;

public class ActivityBaoFragment extends BaseFragment implements View.OnClickListener {

	private EditText et_name;
	private EditText et_phone;
	private Button btn_action;
	private UserInfoSimple userInfo;
	private LoginHelper mLoginHelper;
	private RecordDialog recordDialog;
	/**
	 * Read from the arguments; a value of zero or less closes the screen.
	 */
	private int activityId;
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host must be a FragmentActivity, or this cast throws.
		this.mActivity = (FragmentActivity)context;
		mLoginHelper = new LoginHelper(mActivity);
		// The dialog is built once here and reused each time a signup succeeds.
		recordDialog = new RecordDialog(mActivity);
	}
	@Override
	public void onDetach() {
		// Cancelling the dialog here keeps its window from outliving the fragment's attachment to
		// the activity.
		if (recordDialog != null)
			recordDialog.canelDialog();
		super.onDetach();
	}
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_activity_bao,container,false);
		setToolBar();
		getParamater();
		initView();
		return mView;
	}

	private void setToolBar(){
		ToolBarManager.getInstance().init(mActivity,mView);
		//设置标题
		ToolBarManager.getInstance().setTitle("活动报名");
		//设置左边菜单
		ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left,null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});
	}

	private void getParamater(){
		try {
			if(getArguments() != null){
				// The id sits in a nested bundle under the key "bundle". If that bundle is
				// missing, activityId stays 0 and the screen closes. If there are no arguments at
				// all, nothing is checked.
				Bundle bundle = getArguments().getBundle("bundle");
				if (bundle != null)
					activityId = bundle.getInt("activityId",0);
				if(activityId <= 0)
					mActivity.finish();
			}
		}catch (Exception e){
			e.printStackTrace();
		}

	}

	private void initView(){
		et_name = (EditText)mView.findViewById(R.id.et_name);
		et_phone = (EditText)mView.findViewById(R.id.et_phone);
		btn_action = (Button)mView.findViewById(R.id.btn_action);
		// The stored user info is used without a null check.
		userInfo = mLoginHelper.getUserInfo();
		et_phone.setText(userInfo.getPhone());
		btn_action.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.btn_action:
				String phone = et_phone.getText().toString().trim();
				String realName = et_name.getText().toString().trim();
				// The phone is checked before the prefix is removed, so a valid value that starts
				// with "86" loses those two characters before it is sent.
				if(!StrUtil.isPhone(phone)) {
					ToastHelper.showToastShort(mActivity,"请输入正确的手机号");
					return;
				}else{
					// 去掉国家代码前缀
					if(phone.startsWith("86")){
						phone = phone.substring(2);
					}
				}
				if(realName.equals("")){
					ToastHelper.showToastShort(mActivity,"请输入您的姓名");
					return;
				}
				String url = String.format("https://m.mall.example/mall/api/v1/activity/%1$s/enterfor",activityId);
				HttpPostOrPutHelper httpGetCacheHelper = new HttpPostOrPutHelper();
				// The body is built by hand: quote escapes the name and phone, and the member id
				// is put in unquoted.
				String params = "{"+
					"\"memberId\""+":"+mLoginHelper.getUserID()+","+
					"\"realName\""+":"+JSONObject.quote(realName)+","+
					"\"phone\""+":"+JSONObject.quote(phone)+
						"}";
				// A failure only shows a toast. On success, ErrorCodeHelper reads the body and the
				// dialog opens only if it reports success.
				httpGetCacheHelper.httpPOST(url, params, new HttpPostOrPutCallback() {
					@Override
					public void onHttpFailure(HttpException error, String msg) {
						ToastHelper.showToastShort(mActivity,"参数活动失败");
					}

					@Override
					public void onHttpSuccess(ResponseInfo responseInfo) {
						Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(mActivity, responseInfo.result.toString(), true);
						if (isSuccess){
							recordDialog.showDialog();
						}
					}
				});
				break;
			default:
				break;
		}
	}

	/**
	 * Confirmation dialog shown after a signup succeeds.
	 */
	public class RecordDialog{
		private Context context;
		private View dialog_view;
		private AlertDialog dialog;
		private TextView sure_btn;

		public RecordDialog(Context context) {
			this.context = context;
			dialog_view = LayoutInflater.from(context).inflate(R.layout.dialog_can_activity, null);
			// show() followed by hide() creates the window once, so showDialog only has to reveal
			// it. Turning off cancel means the user can leave only through the confirm button.
			dialog = new AlertDialog.Builder(context).setView(dialog_view).show();
			dialog.setCancelable(false);
			dialog.hide();
			sure_btn = (TextView)dialog_view.findViewById(R.id.sure_btn);
			sure_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Broadcast first, then close the dialog, then finish the activity, so
					// listeners refresh before the screen goes away.
					Intent intent = new Intent("activity_refresh");
					mActivity.sendBroadcast(intent);
					canelDialog();
					mActivity.finish();
				}
			});
		}
		public void showDialog(){
			dialog.show();
		}
		public void canelDialog(){
			dialog.cancel();
		}
	}
}
