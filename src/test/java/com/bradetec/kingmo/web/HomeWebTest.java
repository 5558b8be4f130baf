/*
 * Starts MainActivity against a MallServer seeded from WebRun.SEED and checks, through the
 * server's store and Robolectric shadows, what the home page and its dialogs do. Each test gets
 * its own server from start() and stop(). The dialog tests change fields of the store's online and
 * version objects before Ui.main(), so the checks made at start-up read the changed values. The
 * update test follows the OK click to the DownService intent, then runs that service by hand and
 * polls for the downloaded file.
 */
package com.bradetec.kingmo.web;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.Ui;
import com.bradetec.kingmo.activity.FragmentNestActivity;
import com.bradetec.kingmo.activity.MainActivity;
import com.bradetec.kingmo.activity.old.AboutActivity;
import com.bradetec.kingmo.bean.BrowserParamterInfo;
import com.bradetec.kingmo.helper.TemplatesHelper;
import com.bradetec.kingmo.service.DownService;
import com.bradetec.kingmo.view.AdBannerScroller;
import com.bradetec.kingmo.view.WelcomeScroller;
import com.bradetec.library.helper.SharedPreferencesHelper;
import com.bradetec.library.utils.ACache;
import com.bradetec.library.utils.MD5;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.MallServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The home page's web part: ads with click reports, welcome pager, templates, online and update checks. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeWebTest {

    private MallServer server;

    @Before
    public void start() throws Exception {
        server = WebRun.server(WebRun.SEED);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void homeShowsAdsAndReportsTheClickedOne() {
        // a first start: no version seen yet (the preference helper outlives one test's application)
        SharedPreferencesHelper.getInstance(RuntimeEnvironment.getApplication()).setInt("LastVersionCode", 0);
        MainActivity main = Ui.main();
        // the first start shows the welcome pager and unpacks the offline templates
        assertNotNull(Ui.find(main.getWindow().getDecorView(), WelcomeScroller.class));
        // The template check looks for one known file in the unpacked folder rather than listing
        // them all.
        assertTrue(new File(new TemplatesHelper(main).getLocalFilePath(), "faq_list.html").isFile());

        AdBannerScroller banner = (AdBannerScroller) main.findViewById(R.id.rl_home_header).findViewById(R.id.adBannerView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        ViewPager pager = Ui.find(banner, ViewPager.class);
        assertEquals(4, pager.getAdapter().getCount()); // two ads, each end padded with the other
        // Ad views carry their ad id as a tag, so 9101 picks that ad directly.
        View first = pager.findViewWithTag(9101);
        Ui.click(first);

        // Only the clicked ad gains a clicked flag in the store and the other gets none, which
        // shows the report names one ad.
        assertTrue(WebRun.item(server, "homeAds", 9101).get("clicked").getAsBoolean());
        assertFalse(WebRun.item(server, "homeAds", 9102).has("clicked"));
        Intent opened = Shadows.shadowOf(main).getNextStartedActivity();
        // The ad opens its web page in FragmentNestActivity with a BrowserParamterInfo extra that
        // carries the URL.
        assertEquals(FragmentNestActivity.class.getName(), opened.getComponent().getClassName());
        BrowserParamterInfo page = (BrowserParamterInfo) opened.getSerializableExtra("browser_info");
        assertEquals("http://m.mall.example/active/#/info/4101", page.getUrl());

        // a later start goes straight to the home page, without the welcome pager
        MainActivity again = Ui.main();
        assertNull(Ui.find(again.getWindow().getDecorView(), WelcomeScroller.class));
    }

    @Test
    public void appTakenOfflineByTheServerSaysSo() {
        // Setting online to false before the app starts makes the start-up check show the
        // stopped-service dialog.
        WebRun.web(server).getAsJsonObject("online").addProperty("online", false);
        Ui.main();
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        assertTrue(d.isShowing());
        assertNotNull(Ui.text(d.getWindow().getDecorView(), "已停止服务"));
    }

    @Test
    public void newVersionIsOfferedAndDownloaded() throws Exception {
        // With versionCode 2 on the server, start-up offers an update, and versionName is the text
        // the dialog shows.
        WebRun.web(server).getAsJsonObject("version").addProperty("versionCode", 2);
        WebRun.web(server).getAsJsonObject("version").addProperty("versionName", "1.1");
        MainActivity main = Ui.main();
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(Ui.text(d.getWindow().getDecorView(), "发现新版本 1.1"));
        Ui.click(Ui.text(d.getWindow().getDecorView(), main.getString(R.string.ok)));

        Intent service = Shadows.shadowOf(main).getNextStartedService();
        assertEquals(DownService.class.getName(), service.getComponent().getClassName());
        // The download URL is read back from ACache under updatehelper_apkurl once the OK click
        // has run.
        String apkUrl = ACache.get(main).getAsString("updatehelper_apkurl");
        assertEquals(server.base() + "/app/apk/kingmo.apk", apkUrl);

        // the service downloads the package in the background (its install step is left out here)
        File apk = new File(DownService.savePath + MD5.getMD5(apkUrl));
        // Deleting any file left by an earlier run keeps the poll below from passing on old bytes.
        apk.delete();
        // Robolectric only records started services, so the service is built from the captured
        // intent and given one start command.
        Robolectric.buildService(DownService.class, service).create().startCommand(0, 1);
        // Polls at most 50 times at 100 ms, about 5 s, until the file exists and holds at least 14
        // bytes, the length of KINGMO-APK-1.1.
        for (int i = 0; i < 50 && (!apk.isFile() || apk.length() < 14); i++) {
            Thread.sleep(100);
        }
        assertEquals("KINGMO-APK-1.1", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void checkingByHandWithNoNewVersionSaysSo() {
        // AboutActivity is built on its own, without MainActivity, and with the seed's version
        // data the manual check finds nothing newer.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        Ui.click(about.findViewById(R.id.bt_updata));
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
    }
}
