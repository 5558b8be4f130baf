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
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.Ui;
import com.bradetec.kingmo.activity.MainActivity;
import com.bradetec.kingmo.fragment.denglu.LoginBindPhoneFragment;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.kingmo.wxapi.WXEntryActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.MallServer;

/** A WeChat sign-in answer reaches the app, which logs in through member/wxlogin (a new WeChat user becomes a member) and asks to bind a phone. */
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

    /**
     * WeChat is a stand-in: no client answers by itself, so the test hands WXEntryActivity the answer WeChat would send
     * for the WeChat user "who" (its token and profile in the store).
     */
    private WXEntryActivity weChatAnswers(Activity login, String who, String nickname) {
        JsonObject weChat = server.store().getAsJsonObject("account").getAsJsonObject("wechat");
        weChat.getAsJsonObject("token").addProperty("access_token", "wx-access-" + who);
        weChat.getAsJsonObject("token").addProperty("refresh_token", "wx-refresh-" + who);
        weChat.getAsJsonObject("token").addProperty("openid", "wx-open-" + who);
        weChat.getAsJsonObject("user").addProperty("openid", "wx-open-" + who);
        weChat.getAsJsonObject("user").addProperty("unionid", "wx-union-" + who);
        weChat.getAsJsonObject("user").addProperty("nickname", nickname);
        Intent answer = new Intent(login, WXEntryActivity.class);
        answer.putExtra("_wxapi_command_type", 1);
        answer.putExtra("_wxapi_baseresp_errcode", 0);
        answer.putExtra("_wxapi_sendauth_resp_token", "wx-code-" + who);
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
        Ui.settle(3000);
        return entry;
    }

    @Test
    public void weChatRefusingTheCodeEndsTheLoginWithAMessage() {
        MainActivity main = Ui.main();
        Activity login = AccountRun.loginPage(main);
        // WeChat answers a code it no longer takes with an error instead of a token
        JsonObject refused = new JsonObject();
        refused.addProperty("errcode", 40029);
        refused.addProperty("errmsg", "invalid code");
        server.store().getAsJsonObject("account").getAsJsonObject("wechat").add("token", refused);
        Intent answer = new Intent(login, WXEntryActivity.class);
        answer.putExtra("_wxapi_command_type", 1);
        answer.putExtra("_wxapi_baseresp_errcode", 0);
        answer.putExtra("_wxapi_sendauth_resp_token", "wx-code-used");
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
        Ui.until(entry::isFinishing, 5000);
        assertTrue(entry.isFinishing());
        assertEquals("微信登录失败！", AccountRun.toast());
        assertFalse(new LoginHelper(login).isLogin());
    }

    @Test
    public void weChatAnswerAsksToBindAPhone() {
        MainActivity main = Ui.main();
        Activity login = AccountRun.loginPage(main);
        // a WeChat user the store doesn't know yet becomes a new member that is asked to bind a phone
        int members = server.store().getAsJsonObject("account").getAsJsonArray("members").size();
        assertTrue(weChatAnswers(login, "zhou", "周小舟").isFinishing());
        JsonArray all = server.store().getAsJsonObject("account").getAsJsonArray("members");
        JsonObject made = all.get(members).getAsJsonObject();
        assertEquals("wx-union-zhou", made.get("unionid").getAsString());
        assertEquals("周小舟", made.get("nickname").getAsString());
        assertEquals("%E5%91%A8%E5%B0%8F%E8%88%9F", made.get("nicknameEncoded").getAsString());
        assertNotNull(AccountRun.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), login.getString(R.string.string_bind_phone)));
        Ui.click(AccountRun.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), login.getString(R.string.cancel)));
        // the store's WeChat member: member/wxlogin gets the WeChat profile (the app sends the nickname URL-encoded)
        assertTrue(weChatAnswers(login, "6003", "微信会员").isFinishing());
        assertEquals(members + 1, all.size());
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
        // home shows the WeChat nickname, decoded from the nicknameEncoded the member's info answers
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        Ui.settle(1500);
        assertEquals("微信会员", ((TextView) main.findViewById(R.id.tv_username)).getText().toString());
    }
}
