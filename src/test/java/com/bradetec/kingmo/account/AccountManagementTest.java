/*
 * Goes from the logged-in home page through settings to account management and checks both rows.
 * The payment row must start an intent whose browser_info holds the edit-card-password page and
 * its title, and the login row must lead to LoginFindPaw. Each test starts a fresh MallServer
 * before it and stops it after.
 */
package com.bradetec.kingmo.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.Ui;
import com.bradetec.kingmo.activity.AccountManagementActivity;
import com.bradetec.kingmo.activity.MainActivity;
import com.bradetec.kingmo.activity.old.LoginFindPaw;
import com.bradetec.kingmo.bean.BrowserParamterInfo;
import com.bradetec.kingmo.helper.TemplatePagesHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import standin.MallServer;

/** Account management from the settings: the login password goes to the SMS reset, the payment one to its page. */
@RunWith(RobolectricTestRunner.class)
public class AccountManagementTest {

    private MallServer server;

    @Before
    public void start() throws Exception {
        // AccountRun.server grants storage permissions before starting MallServer from the seed
        // files.
        server = AccountRun.server();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void opensThePasswordPages() {
        MainActivity main = AccountRun.loggedIn(AccountRun.PHONE);
        Ui.click(main.findViewById(R.id.iv_config));
        Activity config = Ui.current(main);
        Ui.click(config.findViewById(R.id.ll_zhanghao));
        Activity account = Ui.current(config);
        assertTrue(account instanceof AccountManagementActivity);
        Ui.click(account.findViewById(R.id.ll_pay));
        // The payment page's intent is only read, not started, so just its extras are checked.
        Intent pay = Shadows.shadowOf(account).getNextStartedActivity();
        BrowserParamterInfo info = (BrowserParamterInfo) pay.getSerializableExtra("browser_info");
        assertNotNull(info.getUrl());
        assertEquals(new TemplatePagesHelper(account).getLocalpathOrUrl_EditCardPwd(), info.getUrl());
        assertEquals(account.getString(R.string.string_changzhifu), info.getTitle());
        Ui.click(account.findViewById(R.id.ll_login));
        // Ui.current starts the intent the login row requested and returns the new activity.
        assertTrue(Ui.current(account) instanceof LoginFindPaw);
    }
}
