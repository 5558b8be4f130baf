/*
 * Covers the three SMS-code flows reached from the login page: quick login, registration and
 * password reset. sendCode types a phone, taps the countdown button so the MallServer issues a
 * code, then types either the code the server holds for that phone or 000000. Each flow first
 * checks a wrong code or a broken rule on the same page, then goes on with correct input. Success
 * is judged from the member LoginHelper has stored and from the member record in server.store().
 */
package com.bradetec.kingmo.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.Ui;
import com.bradetec.kingmo.activity.MainActivity;
import com.bradetec.kingmo.activity.old.LoginFindPaw;
import com.bradetec.kingmo.activity.old.LoginQuick;
import com.bradetec.kingmo.activity.old.NewPassword;
import com.bradetec.kingmo.activity.old.Register;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.library.utils.SHA;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.MallServer;

/** Quick login by SMS code, register, reset a forgotten password (all from the login page). */
@RunWith(RobolectricTestRunner.class)
public class SmsTest {

    private MallServer server;

    @Before
    public void start() throws Exception {
        server = AccountRun.server();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Types the phone, taps "send code" and types the code the stand-in sent (or a wrong one). */
    private void sendCode(Activity a, int phoneField, String phone, boolean right) {
        // smsCode(phone) is read only after the countdown tap, so it returns the code that tap
        // requested; the wrong-code cases rely on 000000 not being the issued code.
        AccountRun.type(a, phoneField, phone);
        Ui.click(a.findViewById(R.id.btn_count_down));
        AccountRun.type(a, R.id.et_sms_quick, right ? server.smsCode(phone) : "000000");
    }

    @Test
    public void quickLoginBySmsCode() {
        MainActivity main = Ui.main();
        Activity login = AccountRun.loginPage(main);
        Ui.click(login.findViewById(R.id.btn_login_quick));
        Activity quick = Ui.current(login);
        assertTrue(quick instanceof LoginQuick);
        // The wrong code must leave nobody logged in; the same page is then reused with the right
        // code.
        sendCode(quick, R.id.tv_sms_phone, "13800006004", false);
        Ui.click(quick.findViewById(R.id.btn_action));
        assertEquals("验证码不正确", AccountRun.toast());
        assertFalse(new LoginHelper(main).isLogin());
        sendCode(quick, R.id.tv_sms_phone, "13800006004", true);
        Ui.settle(2000);
        Ui.click(quick.findViewById(R.id.btn_action));
        Ui.settle(1500);
        assertTrue(quick.isFinishing());
        // Phone 13800006004 belongs to member 6004, whose served nickname the next line checks.
        assertEquals(6004, new LoginHelper(main).getUserID());
        assertEquals("老会员", new LoginHelper(main).getUserInfo().getNickname());
        // Quick login also closes the login page it was opened from.
        assertTrue(login.isFinishing());
    }

    @Test
    public void aFailedCodeRequestLeavesThePhoneEditable() {
        MainActivity main = Ui.main();
        Activity login = AccountRun.loginPage(main);
        Ui.click(login.findViewById(R.id.btn_login_quick));
        Activity quick = Ui.current(login);
        // Stopping the server before the code request makes it fail. The phone field must then
        // stay enabled so another number can be tried.
        server.stop();
        AccountRun.type(quick, R.id.tv_sms_phone, "13800006004");
        Ui.click(quick.findViewById(R.id.btn_count_down));
        assertEquals("短信验证码发送失败", AccountRun.toast());
        assertTrue(quick.findViewById(R.id.tv_sms_phone).isEnabled());
    }

    @Test
    public void registersANewMember() {
        MainActivity main = Ui.main();
        Activity login = AccountRun.loginPage(main);
        Ui.click(login.findViewById(R.id.tv_login_free_register));
        Activity register = Ui.current(login);
        assertTrue(register instanceof Register);
        // a phone already registered is refused after the code check
        sendCode(register, R.id.et_login_phone, AccountRun.PHONE, true);
        AccountRun.type(register, R.id.et_login_password, "newpass1");
        ((CheckBox) register.findViewById(R.id.cb_register)).setChecked(true);
        Ui.click(register.findViewById(R.id.btn_register));
        assertEquals("您输入的手机号码已经被注册,不能重复注册", AccountRun.toast());
        // too short a password
        Ui.settle(2000);
        AccountRun.type(register, R.id.et_login_password, "123");
        Ui.click(register.findViewById(R.id.btn_register));
        // "123" has 3 characters, under the 6 the message names.
        assertEquals("密码长度需超过6个字符", AccountRun.toast());
        // a new phone registers and is logged in
        register.findViewById(R.id.et_login_phone).setEnabled(true);
        Ui.settle(2000);
        sendCode(register, R.id.et_login_phone, "13800006009", true);
        AccountRun.type(register, R.id.et_login_password, "newpass1");
        Ui.settle(2000);
        Ui.click(register.findViewById(R.id.btn_register));
        Ui.settle(1500);
        assertTrue(register.isFinishing());
        LoginHelper helper = new LoginHelper(main);
        assertTrue(helper.isLogin());
        assertEquals("13800006009", helper.getUserInfo().getPhone());
        // The server keeps SHA.encryptToSHA of the typed password, so the test compares digests
        // instead of plain text.
        assertEquals(SHA.encryptToSHA("newpass1"), AccountRun.member(server, helper.getUserID()).get("password").getAsString());
    }

    @Test
    public void resetsAForgottenPassword() {
        MainActivity main = Ui.main();
        Activity login = AccountRun.loginPage(main);
        Ui.click(login.findViewById(R.id.tv_login_find_password1));
        Activity find = Ui.current(login);
        assertTrue(find instanceof LoginFindPaw);
        // A wrong code is typed first, so the reset must stop at the code check.
        sendCode(find, R.id.et_login_phone, "13800006002", false);
        Ui.click(find.findViewById(R.id.btn_action));
        assertEquals("验证码错误", AccountRun.toast());
        AccountRun.type(find, R.id.et_sms_quick, server.smsCode("13800006002"));
        Ui.settle(2000);
        Ui.click(find.findViewById(R.id.btn_action));
        Activity next = Ui.current(find);
        assertTrue(next instanceof NewPassword);
        AccountRun.type(next, R.id.et_change_password_input_one, "fresh123");
        // fresh123 and fresh124 differ only in the last character, which is enough for the
        // mismatch toast.
        AccountRun.type(next, R.id.et_change_password_input_two, "fresh124");
        Ui.click(next.findViewById(R.id.btn_next));
        assertEquals("两次输入的密码不一致", AccountRun.toast());
        AccountRun.type(next, R.id.et_change_password_input_two, "fresh123");
        Ui.settle(2000);
        Ui.click(next.findViewById(R.id.btn_next));
        assertTrue(next.isFinishing());
        // Member 6002 owns phone 13800006002; its stored digest must now be that of fresh123.
        assertEquals(SHA.encryptToSHA("fresh123"), AccountRun.member(server, 6002).get("password").getAsString());
        // the old password no longer logs in, the new one does
        AccountRun.logIn(login, "13800006002", AccountRun.PASSWORD);
        assertEquals("密码错误", AccountRun.toast());
        AccountRun.logIn(login, "13800006002", "fresh123");
        assertEquals(6002, new LoginHelper(main).getUserID());
    }
}
