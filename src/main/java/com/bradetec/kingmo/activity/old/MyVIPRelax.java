/*
 * Screen where the user types a VIP card number. A TextWatcher inserts a space after every four
 * digits as they are typed and removes a trailing space when deleting. A submit tap passes a
 * fast-click check and a two-second window, strips the spaces and shows a toast if nothing was
 * entered. If the logged-in user has no phone number, a dialog offers to open MyChangePhone with
 * the card number in the shared bundle. getVipPhone reads a VipCard JSON, adds its phone to the
 * same bundle and opens MyVIPVerify.
 */
package com.bradetec.kingmo.activity.old;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.activity.old.ui.manager.ActivityTitleManager;
import com.bradetec.kingmo.bean.UserInfoSimple;
import com.bradetec.kingmo.bean.VipCard;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.kingmo.helper.common.JSONTools;
import com.bradetec.weibo.helper.L;
import com.bradetec.kingmo.helper.common.ToastHelper;
import com.bradetec.library.utils.FastClickUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

public class MyVIPRelax extends BaseActivity {

    private EditText et_relax_number;
    private TextView btn_relax;
    /**
     * Shared extras for the next screen; it collects "vipNumber" on submit and "phone" from either
     * the bind dialog or getVipPhone.
     */
    private Bundle bundle = new Bundle();

    SweetAlertDialog sa;
    /**
     * Time of the last accepted submit tap, used to ignore a new one within 2000 ms.
     */
    private long mPreSumitClickTime = 0;
    private String vipNumber;
    private String userPhone;
    private String vipPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.relax_vip);
        ActivityTitleManager.getInstance().init(this);
        et_relax_number = (EditText) findViewById(R.id.et_relax_number);
        et_relax_number.addTextChangedListener(new MyTextWatcher(et_relax_number));
        btn_relax = (TextView) findViewById(R.id.btn_relax);

        LoginHelper mLoginHelper = new LoginHelper(this);
        UserInfoSimple info = mLoginHelper.getUserInfo();
        // Read once at creation; an empty or null value triggers the bind-phone dialog on submit.
        userPhone = info.getPhone();

        setListener();
    }

    private void setListener() {
        btn_relax.setOnClickListener(this);
    }

    public class MyTextWatcher implements TextWatcher {

        private String TAG = "MyTextWatcher";
        private EditText numberEditText;
        int beforeLen = 0;// 改变前内容的长度
        int afterLen = 0;// 改变后内容的长度

        public MyTextWatcher(EditText numberEditText) {
            this.numberEditText = numberEditText;
        }

        /**
         * 删除掉所有空格
         */
        public String removeAllSpace(String input) {
            return input.replace(" ", "");
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Remembers the length before the edit so afterTextChanged can tell typing apart from
            // deleting.
            beforeLen = s.length();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String txt = numberEditText.getText().toString();
            afterLen = txt.length();
            if (afterLen > beforeLen) {// 添加字符
                if ((txt.length() % 5 == 0) && (txt.length() > 0)) {
                    numberEditText.setText(new StringBuffer(txt).insert(txt.length() - 1, " ").toString());
                    numberEditText.setSelection(numberEditText.getText().length());// 将光标移到最后
                }
            } else {// 删除字符
                // Deleting: "1234 5" minus "5" leaves "1234 ", which ends in a space, so that
                // space is removed too and the text becomes "1234".
                if (afterLen > 0) {
                    if (txt.lastIndexOf(" ") == txt.length() - 1) {
                        numberEditText.setText(new StringBuffer(txt).delete(afterLen - 1, afterLen).toString());
                        numberEditText.setSelection(numberEditText.getText().length());// 将光标移到最后
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (!FastClickUtil.isFastClick()) {
            switch (v.getId()) {
                case R.id.btn_relax:
                    long mNowClickTime = new Date().getTime();
                    // A second throttle on top of FastClickUtil: submit taps less than two seconds
                    // after the last accepted one do nothing.
                    if (mNowClickTime - mPreSumitClickTime >= 2000) {
                        mPreSumitClickTime = mNowClickTime;
                        L.i("btn_relax", "btn_relax");
                        boolean hasNumber = true;
                        // Spaces added by the watcher are removed, so only the digits are stored.
                        vipNumber = et_relax_number.getText().toString().trim().replace(" ", "");

                        if (vipNumber.equals("")) {
                            ToastHelper.showToastShort(this, "请输入VIP卡号");
                            hasNumber = false;
                        } else {
                            bundle.putString("vipNumber", vipNumber);
                        }

                        if (hasNumber) {
                            if (userPhone == null || userPhone.equals("")) {// 没绑定手机号给提示绑定 点击确定按钮 跳到手机绑定
                                sa = new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE).setTitleText(
                                        "未绑定手机号码").setContentText("请先绑定手机号后在进行该操作，是否绑定手机号码？").showCancelButton(true).setCancelText(
                                        "取消").setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismiss();
                                    }
                                }).setConfirmText("绑定手机号").setConfirmClickListener(
                                        new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                sDialog.dismiss();
                                                // An empty "phone" extra is passed so the phone
                                                // screen starts without a number.
                                                bundle.putString("phone", "");
                                                ActivityStartHelper.startActivity(MyVIPRelax.this, MyChangePhone.class, bundle,
                                                        null);
                                            }
                                        });
                                sa.show();
                            }
                        }
                    }
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("RelaxVIP");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("RelaxVIP");
        MobclickAgent.onPause(this);
    }

    public void back() {
        finish();
    }

    /**
     * 获得VIP手机号码
     */
    private void getVipPhone(String result) {
        // Expects JSON with an item holding the phone. The phone is added to the bundle that
        // already has the card number, and this screen closes once MyVIPVerify is started.
        VipCard vipCard = JSONTools.fromJSONString(result, VipCard.class);
        vipPhone = vipCard.getItem().getPhone();
        bundle.putString("phone", vipPhone);

        ActivityStartHelper.startActivity(this, MyVIPVerify.class, bundle, null);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the activity first, then the default handling still runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        }
        return super.onKeyDown(keyCode, event);
    }
}
