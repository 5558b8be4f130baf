/*
 * Covers password login from the home page and its refusals. A good login stores the member so
 * that LoginHelper reports it and closes the login page. Bad or empty input leaves the page open
 * with a toast. A stopped server yields the app's connection-error string. Each test starts its
 * own MallServer and stops it afterwards.
 */
package com.bradetec.kingmo.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bradetec.kingmo.Ui;
import com.bradetec.kingmo.activity.MainActivity;
import com.bradetec.kingmo.activity.old.Login;
import com.bradetec.kingmo.helper.LoginHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.MallServer;

/** Log in with phone and password from the home page, and its rules. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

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
    public void logsInWithPhoneAndPassword() {
        MainActivity main = Ui.main();
        Activity login = AccountRun.loginPage(main);
        assertTrue(login instanceof Login);
        AccountRun.logIn(login, AccountRun.PHONE, AccountRun.PASSWORD);
        LoginHelper helper = new LoginHelper(main);
        assertTrue(helper.isLogin());
        assertEquals(6001, helper.getUserID());
        assertEquals("小金", helper.getUserInfo().getNickname());
        assertTrue(login.isFinishing());
    }

    @Test
    public void refusesWrongPasswordAndEmptyFields() {
        Activity login = AccountRun.loginPage(Ui.main());
        // The four bad attempts reuse one login page; each toast is read right after its attempt,
        // which pairs every message with the input that caused it.
        AccountRun.logIn(login, AccountRun.PHONE, "wrong-pass");
        assertEquals("密码错误", AccountRun.toast());
        AccountRun.logIn(login, "13800009999", AccountRun.PASSWORD);
        assertEquals("用户不存在", AccountRun.toast());
        AccountRun.logIn(login, "", AccountRun.PASSWORD);
        assertEquals("请输入手机号码", AccountRun.toast());
        AccountRun.logIn(login, AccountRun.PHONE, "");
        assertEquals("请输入密码", AccountRun.toast());
        // After four failures nothing is stored and the page stays open for another try.
        assertFalse(new LoginHelper(login).isLogin());
        assertFalse(login.isFinishing());
    }

    @Test
    public void tellsWhenTheServerFails() {
        Activity login = AccountRun.loginPage(Ui.main());
        // Stopping the server before the attempt makes the login request fail; the @After stop
        // then runs on a server that is already stopped.
        server.stop();
        AccountRun.logIn(login, AccountRun.PHONE, AccountRun.PASSWORD);
        assertEquals(login.getString(com.bradetec.kingmo.R.string.my_message_serverconnectionerror_login), AccountRun.toast());
        assertFalse(new LoginHelper(login).isLogin());
    }
}
