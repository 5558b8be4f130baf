/*
 * Checks the in-app browser screens and the deep links against a server from WebRun.SEED.
 * webView() waits and then takes the browser's WebView. Robolectric's shadow of that view records
 * the loaded URLs and the registered JavaScript interfaces, so the tests call the
 * BradeTecAndroidClient bridge object directly instead of running page script. The first test
 * follows a template page through a title change, a redirect to another template with parameters,
 * and a close. The others hand VIEW intents to SchemaActivity and MainActivity and read the
 * intents those start.
 */
package com.bradetec.kingmo.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.Ui;
import com.bradetec.kingmo.activity.FragmentNestActivity;
import com.bradetec.kingmo.activity.MainActivity;
import com.bradetec.kingmo.activity.SchemaActivity;
import com.bradetec.kingmo.activity.old.BrowserActivity;
import com.bradetec.kingmo.bean.BrowserParamterInfo;
import com.bradetec.kingmo.bean.FragmentNestParamterInfo;
import com.bradetec.kingmo.fragment.details.CouponDetailsFragment;
import com.bradetec.kingmo.helper.TemplatesHelper;
import com.bradetec.kingmo.javascript.BrowserJSInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.MallServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Offline template pages in the browser fragment, the BradeTecAndroidClient bridge, and the app's deep links. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WebPagesTest {

    private MallServer server;

    @Before
    public void start() throws Exception {
        server = WebRun.server(WebRun.SEED);
    }

    @After
    public void stop() {
        server.stop();
    }

    private static WebView webView(Activity page) {
        // The settle lets the page create and load its WebView before the lookup.
        Ui.settle(500);
        return (WebView) page.findViewById(R.id.wv_browser);
    }

    @Test
    public void templatePageOpensAndTalksToTheAppThroughTheBridge() throws Exception {
        MainActivity main = Ui.main();
        // The templates sit under this folder, so the expected URLs are built from it.
        String local = new TemplatesHelper(main).getLocalContentPath();

        // page 11 (home icon "cinema") opens the user_cinema template from the unpacked package
        Activity page = Ui.page(main, 11);
        WebView web = webView(page);
        String url = ((BrowserParamterInfo) page.getIntent().getSerializableExtra("browser_info")).getUrl();
        // The URL is the path of the unpacked file, not a server address.
        assertEquals(local + "/user_cinema.html", url);
        // after loading it, the browser asks the page to refresh its data through the page's publicjs
        assertEquals("javascript:publicjs.refreshData()", Shadows.shadowOf(web).getLastLoadedUrl());
        // the local html provider serves the unpacked file behind that address
        assertTrue(new String(Files.readAllBytes(new File(Uri.parse(url).getPath()).toPath()), StandardCharsets.UTF_8)
                .contains("<title>我的电影</title>"));

        BrowserJSInterface bridge = (BrowserJSInterface) Shadows.shadowOf(web).getJavascriptInterface("BradeTecAndroidClient");
        // The bridge is called as page script would call it, and the settle gives the new title
        // time to reach the screen.
        bridge.setPageTitle("影院排片");
        Ui.settle(300);
        assertNotNull(Ui.text(page, "影院排片"));

        // the page opens another template with parameters, which that page reads back
        bridge.redirectLocalHtml("faq_list.html", "{\"from\":\"cinema\"}");
        // The redirect starts a new activity, which Ui.current takes from the previous page.
        Activity next = Ui.current(page);
        WebView nextWeb = webView(next);
        assertEquals(local + "/faq_list.html",
                ((BrowserParamterInfo) next.getIntent().getSerializableExtra("browser_info")).getUrl());
        BrowserJSInterface nextBridge = (BrowserJSInterface) Shadows.shadowOf(nextWeb).getJavascriptInterface("BradeTecAndroidClient");
        // The JSON given to redirectLocalHtml comes back unchanged from the new page's bridge.
        assertEquals("{\"from\":\"cinema\"}", nextBridge.getLocalHtmlParams());

        nextBridge.closeCurrentPage();
        // closeCurrentPage finishes the activity that hosts the bridge.
        assertTrue(next.isFinishing());
    }

    @Test
    public void deepLinksOpenTheirPages() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("com.bradetec.kingmo://coupon?id=3101"));
        SchemaActivity schema = Robolectric.buildActivity(SchemaActivity.class, link).setup().get();
        Intent opened = Shadows.shadowOf(schema).getNextStartedActivity();
        assertEquals(FragmentNestActivity.class.getName(), opened.getComponent().getClassName());
        FragmentNestParamterInfo info = (FragmentNestParamterInfo) opened.getSerializableExtra("info");
        assertEquals(CouponDetailsFragment.class.getName(), info.getFragmentName());
        // The coupon id from the query arrives as an int in the bundle extra.
        assertEquals(3101, opened.getBundleExtra("bundle").getInt("id"));
        // SchemaActivity finishes itself after starting the page.
        assertTrue(schema.isFinishing());

        // a web link handed to the main screen opens the shop page in the old browser
        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://m.mall.example/app?action=openapp&params=%7B%22typeid%22%3A2%2C%22detailid%22%3A25%7D"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, web).setup().get();
        Intent browser = Shadows.shadowOf(main).getNextStartedActivity();
        // The main screen can start other activities as it launches, so started intents are taken
        // until the BrowserActivity one; null means none was found.
        while (browser != null && !BrowserActivity.class.getName().equals(browser.getComponent().getClassName())) {
            browser = Shadows.shadowOf(main).getNextStartedActivity();
        }
        assertNotNull(browser);
        assertEquals("https://m.mall.example/shop/#/info/25", browser.getStringExtra("url"));
        // The old browser is built from that intent to show it loads the same URL into its
        // WebView.
        BrowserActivity old = Robolectric.buildActivity(BrowserActivity.class, browser).setup().get();
        WebView oldWeb = (WebView) old.findViewById(R.id.jiayouWebview);
        assertEquals("https://m.mall.example/shop/#/info/25", Shadows.shadowOf(oldWeb).getLastLoadedUrl());
    }

    @Test
    public void aBadDeepLinkOpensNothing() {
        // An unknown host with an id that is not a number.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("com.bradetec.kingmo://restaurant?id=abc"));
        SchemaActivity schema = Robolectric.buildActivity(SchemaActivity.class, link).setup().get();
        // Nothing is started, yet the activity still finishes.
        assertNull(Shadows.shadowOf(schema).getNextStartedActivity());
        assertTrue(schema.isFinishing());
    }
}
