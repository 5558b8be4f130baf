/*
 * Resets the account password for the phone number given in the intent extras. When submitted, the
 * two trimmed inputs must be 6 to 16 characters and equal. The first input is then SHA-hashed and
 * sent with the phone in a PUT request. On success, the stored login is cleared, RESULT_SMSREC
 * from LoginFindPaw goes back to the caller, and the screen closes.
 */
package com.bradetec.kingmo.activity.old;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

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
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.weibo.helper.L;
import com.bradetec.kingmo.helper.common.ToastHelper;
import com.bradetec.kingmo.helper.http.ErrorCodeHelper;
import com.bradetec.library.utils.FastClickUtil;
import com.bradetec.library.utils.SHA;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

@Title(leftButtonBackgroundType = 2, leftButtonClicked = "back", middleText = "重置密码")
@Bottom(show = false)
public class NewPassword extends BaseActivity {

    /**
     * Typed as a plain View, so only its click listener and id are used.
     */
    View btn_next;
    private EditText et_change_password_input_one, et_change_password_input_two;

    // Bundle
    private String phone;
    private Bundle bundle;

    /**
     * Trimmed inputs captured by submit. getJson reads one, so it is only meaningful after submit
     * has filled these fields.
     */
    private String one;
    private String two;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_password);
        ActivityTitleManager.getInstance().init(NewPassword.this);
        ActivityTitleManager.getInstance().setTitle("重置密码");

        et_change_password_input_one = (EditText) findViewById(R.id.et_change_password_input_one);
        et_change_password_input_two = (EditText) findViewById(R.id.et_change_password_input_two);
        btn_next = findViewById(R.id.btn_next);

        setListener();
    }

    protected void setListener() {
        // The input fields get listeners too, but onClick only acts on btn_next, so taps on them
        // do nothing here.
        et_change_password_input_one.setOnClickListener(this);
        et_change_password_input_two.setOnClickListener(this);
        btn_next.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 在要统计的界面调用如下方法，参数为页面名
        MobclickAgent.onPageStart("NewPassword");
        MobclickAgent.onResume(this);

        // The phone extra is read again on each resume, before any submit can run, so getJson
        // always sees it.
        Intent intent = getIntent();
        bundle = intent.getExtras();
        phone = bundle.getString("phone");

        L.i("" + phone);
    }

    @Override
    public void onPause() {
        super.onPause();
        // 在要统计的界面调用如下方法，参数为页面名
        MobclickAgent.onPageEnd("NewPassword");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        if (!FastClickUtil.isFastClick()) {
            switch (v.getId()) {
                case R.id.btn_next:
                    submit();
                    break;
            }
        }
    }

    /* 监听手机返回键*/
    public void back() {
        finish();
    }

    public String getJson() {
        // Only the SHA digest of the trimmed first input goes into the request body.
        String shaPassword = SHA.encryptToSHA(one);

        JSONObject person = new JSONObject();
        try {
            person.put("phone", phone);
            person.put("password", shaPassword);
            person.put("verify", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return person.toString();
    }

    /**
     * 上次提交点击的时间
     */
    long mPreSumitClickTime = 0;

    public void submit() {
        long now = (new Date()).getTime();
        // Submits less than 2000 ms after the last accepted one are ignored, even when they would
        // fail validation.
        if (now - mPreSumitClickTime >= 2000) {
            // 更新点击时间
            mPreSumitClickTime = now;
            one = et_change_password_input_one.getText().toString().trim();
            two = et_change_password_input_two.getText().toString().trim();

            // The length check runs on trimmed text, so "  abc123  " counts as 6 characters and
            // passes.
            if (one.length() >= 6 && one.length() <= 16) {
                if (one == null || two == null) {
                    ToastHelper.showToastShort(getApplicationContext(), "密码不能为空");
                } else {
                    // Equality is checked only after the length is valid, so a short mismatched
                    // pair gets the length message.
                    if (one.equals(two)) {
                        // 请求http
                        requestHttp();
                    } else {
                        ToastHelper.showToastShort(getApplicationContext(), "两次输入的密码不一致");
                    }
                }
            } else {
                ToastHelper.showToastShort(getApplicationContext(), "请输入6~16位密码");
            }
        }
    }

    /**
     * 网络请求
     */
    private void requestHttp() {
        LoginHelper mLoginHelper = new LoginHelper(NewPassword.this);
        RequestParams params = new RequestParams();
        params.setHeader("Content-Type", "application/json;charset=UTF-8");

        HttpUtils http = new HttpUtils();
        try {
            params.setBodyEntity(new StringEntity(getJson(), "UTF-8"));
            http.send(HttpRequest.HttpMethod.PUT, "https://mall.example/shop/api/v1/member/password", params, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException exception, String message) {
                    exception.printStackTrace();
                    L.i("", exception.getExceptionCode() + "");
                    ToastHelper.showToastShort(getApplicationContext(), "网络异常，密码修改失败，请重试");
                }

                @Override
                public void onSuccess(ResponseInfo<String> response) {
                    // Only the success branch is handled here, and the screen stays open
                    // otherwise.
                    Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(NewPassword.this, response.result, true);
                    if (isSuccess) {
                        ToastHelper.showToastShort(getApplicationContext(), "密码修改成功，请使用新密码重新登录。");

                        // Stored user info is removed, so the next screen requires a fresh login
                        // with the new password, as the toast says.
                        mLoginHelper.clearUserInfo();

                        // The caller can recognise a completed reset through this result code.
                        NewPassword.this.setResult(LoginFindPaw.RESULT_SMSREC, null);
                        NewPassword.this.finish();
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        }
        return super.onKeyDown(keyCode, event);
    }
}
