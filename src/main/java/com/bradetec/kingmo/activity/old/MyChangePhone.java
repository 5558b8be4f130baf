/*
 * Runs a screen where the user enters a new phone number, and either changes the number bound to
 * the logged-in member or binds a number that may lead to merging two members. A click first asks
 * the server whether the number is already registered, then hands off to the SmsRec screen for
 * verification. When SmsRec returns, the bound number is updated with a PUT; if the server answers
 * with another member, the current member is merged into it. After a successful change or merge,
 * the stored user info is refreshed and the screen finishes with
 * ProfileDetail.RESULT_CHANGE_PHONE. The shared bundle carries the number through each step.
 */
package com.bradetec.kingmo.activity.old;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.activity.old.ui.manager.ActivityTitleManager;
import com.bradetec.kingmo.activity.old.ui.manager.annotation.Bottom;
import com.bradetec.kingmo.activity.old.ui.manager.annotation.Title;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.CheckPhone;
import com.bradetec.kingmo.bean.ErrorBean;
import com.bradetec.kingmo.bean.PhoneBackMemeber;
import com.bradetec.kingmo.bean.UserInfoSimple;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.kingmo.helper.common.JSONTools;
import com.bradetec.weibo.helper.L;
import com.bradetec.kingmo.helper.common.ToastHelper;
import com.bradetec.kingmo.helper.http.ErrorCodeHelper;
import com.bradetec.library.utils.FastClickUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

@Title(leftButtonClicked = "back", leftButtonBackgroundType = 2, middleText = "")
@Bottom(show = false)
public class MyChangePhone extends BaseActivity {
	
	/**
	 * Passed to httpPhone: when an existing phone was supplied the call is a change, so a number
	 * already registered is refused rather than offered for merging.
	 */
	private final int FLAG_CHANGE_PHONE = 0;
	private final int FLAG_MERGE_PHONE = 1;
	/**
	 * Time of the last accepted submit click in milliseconds; starting at 0 lets the first click
	 * through.
	 */
	private long mPreSumitClickTime = 0;
	
	/**
	 * Used as the request code when starting SmsRec and also as the result code that
	 * onActivityResult waits for.
	 */
	public static final int RESULT_SMSREC = 1003;
	private TextView  btn_relax;
	private EditText  et_relax_number;
	/**
	 * Holds the incoming extras, then gets "phone" and "type" added before SmsRec starts, and is
	 * replaced by SmsRec's returned extras; getNewPhone reads its "phone" entry.
	 */
	private Bundle bundle;
	private String newPhone;
	/**
	 * The current number passed in as the "phone" extra; null means the user has no bound number
	 * yet, which selects the merge flow.
	 */
	private String phone;
	LoginHelper mLoginHelper ;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mLoginHelper = new LoginHelper(this);
		L.i("onCreate","ChangePhone");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.relax_vip);
		ActivityTitleManager.getInstance().init(this);
		ActivityTitleManager.getInstance().setTitle("修改手机号码");
		
		et_relax_number = (EditText)findViewById(R.id.et_relax_number);
		btn_relax = (TextView)findViewById(R.id.btn_relax);
		et_relax_number.setHint("请输入新的手机号码");
		btn_relax.setText(getString(R.string.next_step));

		Intent intent = getIntent();
		// getExtras can return null, so an empty bundle is created to keep the later putString
		// calls from failing.
		bundle = intent.getExtras();
		if(bundle!=null){
			phone = bundle.getString("phone");
		}else{
			bundle = new Bundle();
		}
		if (phone==null) {
			et_relax_number.setText("");
		}else{
			L.i("ChangePhone", "phone:"+phone);
			et_relax_number.setText(""+phone);
		}
		setListener();
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ChangePhone");
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ChangePhone");
		MobclickAgent.onPause(this);
	}

	/**
	 * 修改手机号码
	 */
	@SuppressWarnings("deprecation")
	private void HttpChangePhone(){
		RequestParams params = new RequestParams();
		String url = "https://m.mall.example/mall/api/v1/member/phone";
		params.setHeader("Content-Type", "application/json;charset=UTF-8");

		L.i("HttpChangePhone", url+getNewPhone());
		HttpUtils http = new HttpUtils();
		try {
			params.setBodyEntity(new StringEntity(getNewPhone(), "UTF-8"));
			L.i("HttpChangePhone++++",url+getNewPhone());
			// The body is the JSON from getNewPhone, so the number sent is the one in the bundle
			// returned by SmsRec, not the text in the field.
			http.send(HttpRequest.HttpMethod.PUT,url, params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String msg) {
					error.printStackTrace();
					ToastHelper.showToastShort(getApplicationContext(), "手机号绑定不成功！");
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					L.i("newPhoneChange", responseInfo.result);
					ErrorBean errorBean = JSONTools.fromJSONString(responseInfo.result, ErrorBean.class);
					if(errorBean !=null){
						// Error code 0 means the phone was bound. Any other code is read as a
						// PhoneBackMemeber, and if it carries a member item the current member is
						// merged into that member's id.
						if (errorBean.getErrorCode()==0) {
							ToastHelper.showToastShort(getApplicationContext(), "手机号绑定成功！");
							// Refreshes the cached profile for the current member id; that
							// request's callback also finishes the activity.
							requestHttpInfo(mLoginHelper.getUserID());
							Intent intent = new Intent();
							if (bundle != null) {
								// The "phone" returned to the caller is the bundle entry, which
								// now comes from SmsRec's result.
								intent.putExtra("phone", bundle.getString("phone"));
							}
							setResult(ProfileDetail.RESULT_CHANGE_PHONE, intent);
							finish();
						}else {
							PhoneBackMemeber backMemeber = JSONTools.fromJSONString(responseInfo.result, PhoneBackMemeber.class);
							if (backMemeber != null && backMemeber.getItem() != null) {
								httpChangeMember(backMemeber.getItem().getId());
							} else {
								ToastHelper.showToastShort(getApplicationContext(), "手机号绑定不成功！");
							}
						}
					}else
						ToastHelper.showToastShort(getApplicationContext(), "手机号绑定不成功！");
				}

			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	/**
	 * Merges the logged-in member into member id; for example, user 42 and id 77 give
	 * .../member/42/mergeto/77.
	 */
	private void httpChangeMember(final int id){
		LoginHelper mLoginHelper = new LoginHelper(this);
		HttpUtils http = new HttpUtils(3000);
		// A cache size of zero stops a cached response to this PUT from being reused.
		http.configHttpCacheSize(0);
		String url = "https://m.mall.example/mall/api/v1/member/"+mLoginHelper.getUserID()+"/mergeto/"+id;
		http.send(HttpRequest.HttpMethod.PUT, url,new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				L.i("newPhoneChange", responseInfo.result);
				ErrorBean errorBean = JSONTools.fromJSONString(responseInfo.result, ErrorBean.class);
				if(errorBean !=null){
					if(errorBean.getErrorCode()==0){
						ToastHelper.showToastShort(getApplicationContext(), "会员合并成功！");
						// Only when the HTTP code is also 200 is the merged id saved and the
						// screen closed; an error code of 0 with another HTTP code shows the
						// success toast and leaves the screen open.
						if (errorBean.getHttpCode()==200) {
							// Saves the target id as the logged-in user before the profile is
							// fetched, so later requests act as the merged member.
							mLoginHelper.saveUserID(id);	
							requestHttpInfo(id);
							Intent intent = new Intent();
							if (bundle != null) {
								intent.putExtra("phone", bundle.getString("phone"));
							}
							setResult(ProfileDetail.RESULT_CHANGE_PHONE, intent);
							finish();
						}
					}
					else {
						L.i("errorBean.getMessage()", errorBean.getMessage());
						ToastHelper.showToastShort(getApplicationContext(), "会员合并失败！");
						finish();	
					}
				}
				else {
					ToastHelper.showToastShort(getApplicationContext(), "会员合并失败！");
					finish();	
				}
			};

			@Override
			public void onFailure(HttpException error, String msg) {
				// A network failure only prints the trace; no toast appears and the screen stays
				// open.
				error.printStackTrace();
			}
		});
	}

	/**
	 * Fetches a member's profile and stores it through LoginHelper so the rest of the app sees the
	 * new phone or merged account.
	 */
	private void requestHttpInfo(int userid) {

		String url = "https://m.mall.example/mall/api/v1/member/"+userid+"/info";
		L.i("address:::", url);
		HttpUtils http = new HttpUtils();
		http.configHttpCacheSize(0);
		
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				error.printStackTrace();
				// On failure the stored user info is cleared, which is why the toast asks the user
				// to log in again.
				mLoginHelper.clearUserInfo();
				ToastHelper.showToastShort(MyChangePhone.this, "获取用户信息失败,请重新登录");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				
				Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(MyChangePhone.this,responseInfo.result, true);
				if (isSuccess) {
					try {
						Gson gson=new Gson();
						APIResultInfo<UserInfoSimple> apiInfo=new APIResultInfo<UserInfoSimple>();
						
						// The TypeToken keeps the generic UserInfoSimple type, so getItem returns
						// a typed object and not a map.
						apiInfo=gson.fromJson(responseInfo.result, new TypeToken<APIResultInfo<UserInfoSimple>>(){}.getType());
						
						mLoginHelper.saveUserInfo(apiInfo.getItem());
						
						// The id and name are saved separately from the full info object; a
						// missing item throws and is caught, so nothing is saved.
						mLoginHelper.saveUserID(apiInfo.getItem().getId());
						mLoginHelper.saveUserName(apiInfo.getItem().getName());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Runs after every successful HTTP response, even one the error check rejected, so
				// the screen always closes here.
				back();
			}

		});

	}


	private void setListener() {
		btn_relax.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Two guards cover repeat taps: FastClickUtil, then a 2000 ms window below; a click at
		// 11500 after one accepted at 10000 is ignored, while one at 12000 goes ahead.
		if(FastClickUtil.isFastClick()) return;
		switch (v.getId()) {
			case R.id.btn_relax:// 点击修改手机号码
				long now = new Date().getTime();
				if (now - mPreSumitClickTime >= 2000) {
					mPreSumitClickTime = now;
					newPhone = et_relax_number.getText().toString().trim();
					if (!newPhone.equals("")) {
						if (phone!=null) {
							if (!phone.equals(newPhone)) {
								// Only the length is checked: "13800138000" passes, while a
								// 10-character entry shows the "enter a correct number" toast.
								if (newPhone.length()==11) {
									httpPhone(FLAG_CHANGE_PHONE);
								}else
									ToastHelper.showToastShort(this,"请输入正确手机号！");
							}else {
								ToastHelper.showToastShort(this,"请修改手机号！");
							}
						}else {
							if (newPhone.length()==11) {
								// Without an existing number the merge flag is used, so a
								// registered number brings up the merge dialog instead of a
								// refusal.
								httpPhone(FLAG_MERGE_PHONE);
							}else
								ToastHelper.showToastShort(this,"请输入正确手机号！");
						}
					} else {
						ToastHelper.showToastShort(this,"请输入手机号！");
					}
				}
				break;

			default:
				break;
		}
	}

	/*
	 * checkPhoneAction
	 */
	private void httpPhone(final int flag) {
		HttpUtils http = new HttpUtils(3000);
		http.configDefaultHttpCacheExpiry(0);
		// The number is URL-encoded so characters such as "+" are not treated as part of the query
		// syntax.
		String url = "https://m.mall.example/mall/api/v1/member/check?nameType=phone&name="+Uri.encode(newPhone);
		http.send(HttpRequest.HttpMethod.GET,url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				L.i("ChangePhone", responseInfo.result);
				Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(MyChangePhone.this, responseInfo.result, false);
				if (isSuccess) {
					CheckPhone isPhone =JSONTools.fromJSONString(responseInfo.result, CheckPhone.class);
					if (isPhone.isNameExists()) {//号码已被注册
						if (newPhone.length()!=11) {
							// Each path to SmsRec stores the number and TYPE_MERGEPHONE in the
							// shared bundle, so SmsRec gets the original extras plus these two.
							bundle.putString("phone", newPhone);
							bundle.putInt("type", SmsRec.TYPE_MERGEPHONE);
							Intent p = new Intent(getApplicationContext(), SmsRec.class);
							p.putExtras(bundle);
							startActivityForResult(p,RESULT_SMSREC);
						}else {
							if (flag == FLAG_CHANGE_PHONE) {
								ToastHelper.showToastShort(getApplicationContext(), "该号码已被绑定");
							}else {
								// Merging needs confirmation; cancel just closes the dialog and
								// nothing is sent.
								SweetAlertDialog sa = new SweetAlertDialog(MyChangePhone.this, SweetAlertDialog.NORMAL_TYPE)
								.setTitleText("合并用户提示")
								.setContentText("该号码已注册，是否合并用户？")
								.showCancelButton(true)
								.setConfirmText("合并用户")
								.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
									
									@Override
									public void onClick(SweetAlertDialog sDialog) {
										sDialog.dismiss();
										bundle.putString("phone", newPhone);
										bundle.putInt("type", SmsRec.TYPE_MERGEPHONE);
										Intent p = new Intent(getApplicationContext(), SmsRec.class);
										p.putExtras(bundle);
										startActivityForResult(p,RESULT_SMSREC);
									}
								})
								.setCancelText("取消")
								.setCustomImage(R.drawable.ic_launcher);
								sa.show();
							}
						}
					}else {
						// An unregistered number goes straight to SmsRec, using the same flags as
						// the merge path.
						bundle.putString("phone", newPhone);
						bundle.putInt("type", SmsRec.TYPE_MERGEPHONE);
						Intent p = new Intent(getApplicationContext(), SmsRec.class);
						p.putExtras(bundle);
						startActivityForResult(p,RESULT_SMSREC);
					}
				}else {
					// When the check is rejected, the server's own message is shown if the body
					// parses as an ErrorBean; otherwise a generic failure toast appears.
					ErrorBean errorBean = JSONTools.fromJSONString(responseInfo.result, ErrorBean.class);
					if(errorBean !=null){
						L.i("errorBean.getMessage()", errorBean.getMessage());
						ToastHelper.showToastShort(getApplicationContext(), errorBean.getMessage());
					}else
						ToastHelper.showToastShort(getApplicationContext(), "手机号绑定不成功！");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {

			}
		});
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked, so SmsRec must finish with 1003 for the change to run;
		// the request code is ignored.
		if (resultCode == RESULT_SMSREC) {
			bundle = data.getExtras();
			// SmsRec sets the "newPhone" flag to confirm verification, and only then is the bound
			// number updated.
			if (bundle!=null&&bundle.getBoolean("newPhone")) {
				HttpChangePhone();
			}
		}
	}

	/**
	 * Builds the JSON body {"phone": ..., "memberId": ...} from the bundle's phone and the stored
	 * user id; if building fails, an empty string is returned.
	 */
	private String getNewPhone(){
		String json = "";
		mLoginHelper = new LoginHelper(this);
		String nPhone = bundle.getString("phone");
		try {
			JSONObject person = new JSONObject();
			person.put("phone", nPhone);
			person.put("memberId", mLoginHelper.getUserID());
			json = person.toString();
			L.i(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
	public void back() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled by finishing here, and the event is still passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		}
		return super.onKeyDown(keyCode, event);
	}

}
