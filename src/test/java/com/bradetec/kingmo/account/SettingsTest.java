/*
 * Opens settings from the home page's gear without logging in. It checks the about page's version
 * and hotline text, and checks that clearing the cache deletes files. The cache test plants one
 * file under AdStartupHelper.AD_PATH and one under ConfigCommon.SDCARD_PATH/img. It confirms with
 * the dialog's 确定 button and expects the success toast with both files gone.
 */
package com.bradetec.kingmo.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.bradetec.kingmo.ConfigCommon;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.Ui;
import com.bradetec.kingmo.activity.ConfigActivity;
import com.bradetec.kingmo.activity.MainActivity;
import com.bradetec.kingmo.activity.old.AboutActivity;
import com.bradetec.kingmo.helper.AdStartupHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import standin.MallServer;

/** The settings page (from the home page's gear) with its about page and its cache clearing. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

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
     * Shared start for both tests; the instanceof check fails early if the gear opens some other
     * page.
     */
    private Activity settings() {
        MainActivity main = Ui.main();
        Ui.click(main.findViewById(R.id.iv_config));
        Activity config = Ui.current(main);
        assertTrue(config instanceof ConfigActivity);
        return config;
    }

    @Test
    public void showsTheAboutPage() {
        Activity config = settings();
        Ui.click(config.findViewById(R.id.ll_about));
        Activity about = Ui.current(config);
        assertTrue(about instanceof AboutActivity);
        assertEquals("Android 1.0版", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        assertEquals("400-000-0000", ((TextView) about.findViewById(R.id.tv_hotline_value)).getText().toString());
    }

    @Test
    public void clearsTheCache() throws Exception {
        File ad = new File(AdStartupHelper.AD_PATH, "old.jpg");
        File saved = new File(ConfigCommon.SDCARD_PATH, "img/saved.jpg");
        // mkdirs creates the parent folders so createNewFile can succeed. The assertTrue stops the
        // test if either file already existed, because createNewFile returns false in that case.
        ad.getParentFile().mkdirs();
        saved.getParentFile().mkdirs();
        assertTrue(ad.createNewFile() && saved.createNewFile());
        Activity config = settings();
        Ui.click(config.findViewById(R.id.ll_cache));
        Dialog ask = ShadowDialog.getLatestDialog();
        Ui.click(AccountRun.text(ask.getWindow().getDecorView(), "确定"));
        // Waits 1500 ms for the clearing to finish before the toast and the files are checked.
        Ui.settle(1500);
        assertEquals(config.getString(R.string.fragment_more_qingchuhuancun_success), AccountRun.toast());
        assertFalse(ad.exists());
        assertFalse(saved.exists());
    }
}
