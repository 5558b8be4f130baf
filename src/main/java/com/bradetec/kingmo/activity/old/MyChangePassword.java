/*
 * Checks an old/new password form and, after a confirmation dialog, sends a PUT request that
 * changes the logged-in member's password. submit accepts at most one call per two seconds and
 * checks that the new password has 6 to 20 characters, matches its repeat and differs from the old
 * one. It shows a toast for the first check that fails. After confirmation, requestHttp sends the
 * JSON built by getJson. When ErrorCodeHelper accepts the response, the stored login data is
 * cleared and the handler sets result 100 and finishes. The forgot-password link opens
 * LoginFindPaw for a result, and a returned result code of 1000 also sets 100 and finishes.
 */
package com.bradetec.kingmo.activity.old;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.activity.old.ui.manager.ActivityTitleManager;
import com.bradetec.kingmo.activity.old.ui.manager.annotation.Title;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.weibo.helper.L;
import com.bradetec.kingmo.helper.common.ToastHelper;
import com.bradetec.kingmo.helper.http.ErrorCodeHelper;
import com.bradetec.library.utils.FastClickUtil;
import com.bradetec.library.utils.SHA;

import java.util.Date;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:修改密码界面
 */
@SuppressLint("HandlerLeak")
@Title(leftButtonClicked = "back", leftButtonBackgroundType = 2, middleText = "")
public class MyChangePassword extends BaseActivity {

    private EditText et_change_password_input_old,
            et_change_password_input_new, et_change_password_input_new_again;
    private TextView tv_forget_password_link;
    private String oldpass;
    private String newpass;
    private Context context;
    /**
     * Used both as the request code when starting LoginFindPaw and as the result code that
     * onActivityResult reacts to.
     */
    public final static int RESULT_LOGINFINDPAW = 1000;
    View btn_next;
	/**
	 * Time in milliseconds of the last accepted submit; 0 lets the first call through.
	 */
	private long mPreSumitClickTime=0;

   /**
    * Any message sent here sets result 100 with no data and closes the screen; the success
    * callback sends one after the login data is cleared.
    */
   private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
       	    setResult(100,null);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password);
        context=MyChangePassword.this;
		ActivityTitleManager.getInstance().init(this);
        ActivityTitleManager.getInstance().setTitle("密码修改");
        et_change_password_input_old = (EditText) findViewById(R.id.et_change_password_input_old);
        et_change_password_input_new = (EditText) findViewById(R.id.et_change_password_input_new);
        et_change_password_input_new_again = (EditText) findViewById(R.id.et_change_password_input_new_again);
        tv_forget_password_link=(TextView) findViewById(R.id.tv_forget_password_link);
        tv_forget_password_link.setOnClickListener(new android.view.View.OnClickListener()
        {
        	  public void onClick(View v)
        	  {
        		  if (!FastClickUtil.isFastClick()) {
					
				      L.i("LoginFindPaw","tv_forget_password_link");
        		      findPassword();
        	     }
			  }
          });
        btn_next=this.findViewById(R.id.btn_next);
        btn_next.setOnClickListener(this);
        findPassword();
        finish();
    }
   private void  findPassword(){
	  
	   Intent intent = new Intent(context,LoginFindPaw.class);
	   startActivityForResult(intent,RESULT_LOGINFINDPAW);
   }
    @Override
    public void onClick(View v) {
    	super.onClick(v);
    	// FastClickUtil filters rapid taps here, and submit adds its own two-second timer on top.
    	if (!FastClickUtil.isFastClick()) {
			  switch (v.getId()) {
				case R.id.btn_next:
					submit();
					break;
		
				}
		}
		
    }
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// The switch is on the result code, so only a returned 1000 closes this screen with result
    	// 100.
    	switch (resultCode) {
	      case RESULT_LOGINFINDPAW:
	    	   setResult(100,null);
	           finish();
		  break;
    
         }
    }
    @Override
    public void onResume() {

        super.onResume();

    }
    /**
     * @Title: submit
     * @Description: 提交修改
     */
    public void submit() {
    	Date date  = new Date();
        long nowtime = date.getTime();
        // Example: previous accepted call at 5000 and now 6200 gives 1200, under 2000, so nothing
        // is checked or sent.
        if (nowtime-mPreSumitClickTime<2000) {
        	return;
        }else {
		   mPreSumitClickTime = nowtime;
		}
		oldpass = et_change_password_input_old.getText().toString().trim();
		newpass = et_change_password_input_new.getText().toString().trim();
		String againpass = et_change_password_input_new_again.getText()
				.toString().trim();

		// The checks run in this order, so a 25-character new password reports only the length
		// error even if the repeat also differs; "abc123" (6) passes the length checks and "abc12"
		// (5) fails.
		if (newpass.length()<=20) {
			if (newpass.length()>5) {
				if (newpass.equals(againpass)) {
					// Both values are trimmed first, so " pw123456" and "pw123456" count as the
					// same password.
					if (!oldpass.equals(newpass)) {
						SweetAlertDialog sa = new SweetAlertDialog(context,
								SweetAlertDialog.NORMAL_TYPE)
								.setTitleText("修改密码提示")
								.setContentText("密码修改后需重新登录，确定修改密码吗？")
								.showCancelButton(true)
								.setConfirmText("确定")
								.setConfirmClickListener(
										new SweetAlertDialog.OnSweetClickListener() {
											@Override
											public void onClick(
													SweetAlertDialog sDialog) {
												sDialog.dismiss();
												// The request starts only after the user confirms;
												// cancelling leaves the form untouched.
												requestHttp();
											}
										}).setCancelText("取消")
								.setCustomImage(R.drawable.ic_launcher);
						sa.show();
					} else {
						ToastHelper.showToastShort(context, "新密码与原密码一致！");
					}
				} else {
					ToastHelper.showToastShort(context, "两次输入密码不一致！");
				}
			}else {
				ToastHelper.showToastShort(context, "新密码长度最短6位！");
			}
		}else {
			ToastHelper.showToastShort(context, "新密码长度最长20位！");
		}	
	}


 	private void requestHttp() {
		RequestParams params = new RequestParams();
        params.setHeader("Content-Type", "application/json;charset=UTF-8");

		HttpUtils http = new HttpUtils();
		try {
		    StringEntity stringEntity;
			// getJson reads oldpass and newpass, which submit sets just before the dialog, so this
			// call relies on submit having run first.
			stringEntity = new StringEntity(getJson(), "UTF-8");
			params.setBodyEntity(stringEntity);
			http.send(HttpRequest.HttpMethod.PUT, "https://api.mall.example/mall/api/v1/member/password", params,new RequestCallBack<String>(){

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					// Only a response that this helper accepts leads to clearing the login and
					// closing; any other response does nothing further here.
					Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(
                            context, arg0.result, true);
					if(isSuccess){
						try {
							JSONObject obj=new JSONObject(arg0.result);
							obj.getString("messaage");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						LoginHelper mLoginHelper = new LoginHelper(MyChangePassword.this);
						// Clears the stored user info, which matches the dialog's warning that a
						// new login is needed after the change.
						mLoginHelper.clearUserInfo();
						ToastHelper.showToastShort(context, "密码已修改，请使用新密码重新登录！");
						// Closing goes through the handler rather than a direct finish call.
						handler.sendEmptyMessage(0);
					}
					
				}

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					arg0.printStackTrace();
					// A network failure shows a toast and leaves the screen open, so the user can
					// try again.
					ToastHelper.showToastShort(context, "密码修改失败");
					
				}});
		} catch (Exception e) {
			// Failures while building the entity or starting the request are only printed, and no
			// toast is shown.
			e.printStackTrace();
		}

	}
	public String getJson() {
		LoginHelper mLoginHelper = new LoginHelper(this);
		int  memberId=mLoginHelper.getUserID();
		// Both passwords pass through SHA.encryptToSHA, so the request body carries only the
		// values it returns and never the typed text.
		String old=SHA.encryptToSHA(oldpass);
		String npass=SHA.encryptToSHA(newpass);
		
		JSONObject person = new JSONObject();
		// A failed put is only printed, so toString can return a partly filled object.
		try {
			person.put("memberId", memberId);
			person.put("password", npass);
			person.put("oldPassword",old);
			person.put("verify",true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return person.toString();
	}
	 /**
	  * Bound to the title's left button; it finishes without setting a result.
	  */
	 public void back() {
	        finish(); 
	    }

}
