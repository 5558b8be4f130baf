package com.bradetec.kingmo.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.Ui;
import com.bradetec.kingmo.fragment.denglu.LoginBindPhoneFragment;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.kingmo.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.MallServer;

/** Job 9 (part): a WeChat sign-in answer reaches the app, which logs in through member/wxlogin and asks to bind a phone. */
@RunWith(RobolectricTestRunner.class)
public class WeChatTest {

    private MallServer server;

    @Before
    public void start() throws Exception {
        server = AccountRun.server();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void weChatAnswerAsksToBindAPhone() {
        Activity login = AccountRun.loginPage(Ui.main());
        // WeChat is a stand-in: no client answers by itself, so the test hands WXEntryActivity the answer WeChat would send
        Intent answer = new Intent(login, WXEntryActivity.class);
        answer.putExtra("_wxapi_command_type", 1);
        answer.putExtra("_wxapi_baseresp_errcode", 0);
        answer.putExtra("_wxapi_sendauth_resp_token", "wx-code-1");
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
        Ui.settle(3000);
        assertTrue(entry.isFinishing());
        // member/wxlogin got the WeChat profile (the app sends the nickname URL-encoded)
        assertEquals("app_weixin", AccountRun.member(server, 6003).get("nameType").getAsString());
        assertFalse(new LoginHelper(login).isLogin());
        Ui.click(AccountRun.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), login.getString(R.string.ok)));
        Activity bind = Ui.current(login);
        Fragment shown = null;
        for (Fragment f : ((FragmentActivity) bind).getSupportFragmentManager().getFragments()) {
            shown = f instanceof LoginBindPhoneFragment ? f : shown;
        }
        assertNotNull(shown);
        // bind a phone: an empty code is refused, the right one binds the phone and logs the WeChat member in
        ((TextInputLayout) bind.findViewById(R.id.til_sms_phone)).getEditText().setText("13800006003");
        Ui.click(bind.findViewById(R.id.btn_count_down));
        Ui.click(bind.findViewById(R.id.btn_bind));
        assertEquals(bind.getString(R.string.input_code_null), AccountRun.toast());
        ((TextInputLayout) bind.findViewById(R.id.til_sms_authcode)).getEditText().setText(server.smsCode("13800006003"));
        Ui.click(bind.findViewById(R.id.btn_bind));
        Ui.settle(1500);
        assertEquals("13800006003", AccountRun.member(server, 6003).get("phone").getAsString());
        assertFalse(AccountRun.member(server, 6003).get("needBindPhone").getAsBoolean());
        assertEquals(6003, new LoginHelper(login).getUserID());
        assertTrue(bind.isFinishing());
    }
}
