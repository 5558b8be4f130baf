package com.bradetec.kingmo.games;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.ListView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.Ui;
import com.bradetec.kingmo.activity.MainActivity;
import com.bradetec.kingmo.activity.old.Login;
import com.bradetec.kingmo.helper.MallHelper;
import com.bradetec.library.utils.ACache;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiManager;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import standin.MallServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** One-key mall wifi (page 14, home wifi), with the branch list when no mall is chosen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MallWifiTest {

    /**
     * The mall network the app looks for: the no-network toast names it, and the saved
     * configuration holds it in quotes.
     */
    private static final String SSID = "MALL-FREE-WIFI";

    private MallServer server;
    private Context app;
    private WifiManager wifi;

    @Before
    public void start() throws Exception {
        server = GamesRun.server();
        JsonArray malls = server.store().getAsJsonArray("malls");
        JsonObject props = malls.get(0).getAsJsonObject().getAsJsonObject("mallProperties");
        // Hosts in the reserved .invalid domain, which public DNS never resolves, set on the first
        // mall before any page reads its properties.
        props.addProperty("wifiPortalAddress", "portal.mall.invalid");
        props.addProperty("xrSmsAddress", "sms.mall.invalid");
        app = RuntimeEnvironment.getApplication();
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
    }

    @After
    public void stop() {
        server.stop();
    }

    private static ScanResult near(String ssid) {
        // Only SSID is filled in; these tests read no other scan field.
        ScanResult r = new ScanResult();
        r.SSID = ssid;
        return r;
    }

    /**
     * Kept from openWifi so a test can route page 14 again from the same main activity.
     */
    private MainActivity main;

    private Activity openWifi() {
        main = Ui.main();
        // Logged out, page 14 routes to Login; the second route after logIn opens the wifi page,
        // whose one-key button text must be present.
        assertEquals(Login.class, Ui.page(main, 14).getClass());
        GamesRun.logIn(main);
        Activity page = Ui.page(main, 14);
        Ui.settle(500);
        assertNotNull(Ui.text(page, "一键连接"));
        return page;
    }

    @Test
    public void oneKeyJoinsTheMallNetworkAndLogsInWithTheSmsCode() {
        ShadowWifiManager radio = Shadows.shadowOf(wifi);
        // Set before the page opens, so the first scan the app reads already lists the mall
        // network.
        radio.setScanResults(Collections.singletonList(near(SSID)));
        Activity page = openWifi();
        page.findViewById(R.id.btn_wifi_connect).performClick();
        Ui.settle(300);

        // the app asked the radio to join the open mall network; the radio joins it
        int netId = radio.getLastEnabledNetwork().first;
        // WifiConfiguration keeps an SSID in double quotes, so MALL-FREE-WIFI is saved as
        // "MALL-FREE-WIFI".
        assertEquals("\"" + SSID + "\"", wifi.getConfiguredNetworks().get(0).SSID);
        radio.setConnectionInfo(new WifiInfo.Builder().setSsid(SSID.getBytes(StandardCharsets.UTF_8))
                .setNetworkId(netId).build());
        // Connection info plus a CONNECTED wifi NetworkInfo make the device look joined; the 7.5 s
        // settle gives the app time to notice the link and open the SMS page.
        Shadows.shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
        Ui.settle(7500);

        // no phone verified on this mall's wifi yet: the SMS page opens
        Activity sms = Ui.current(page);
        assertNotNull(Ui.text(sms, "WiFi短信验证"));
        EditText phone = ((android.support.design.widget.TextInputLayout) sms.findViewById(R.id.til_sms_phone)).getEditText();
        // Seven digits instead of eleven, so asking for a code gives the phone error; Next with
        // the code field still empty then gives the empty-code error.
        phone.setText("1390000");
        Ui.settle(600);
        sms.findViewById(R.id.btn_count_down).performClick();
        assertEquals(app.getString(R.string.input_phone_error), ShadowToast.getTextOfLatestToast());
        Ui.settle(600);
        sms.findViewById(R.id.btn_next).performClick();
        assertEquals(app.getString(R.string.input_code_null), ShadowToast.getTextOfLatestToast());

        // the mall's SMS host sends a code to the phone; its portal refuses a wrong code and lets the right one in
        phone.setText("13900000017");
        Ui.settle(600);
        // With the full number, the code request goes through and reports success within the 2.5 s
        // settle.
        sms.findViewById(R.id.btn_count_down).performClick();
        Ui.settle(2500);
        assertEquals(app.getString(R.string.input_code_send_success), ShadowToast.getTextOfLatestToast());
        EditText code = ((android.support.design.widget.TextInputLayout) sms.findViewById(R.id.til_sms_authcode)).getEditText();
        code.setText("000000");
        sms.findViewById(R.id.btn_next).performClick();
        Ui.settle(1000);
        assertEquals(app.getString(R.string.input_checkcode_fail), ShadowToast.getTextOfLatestToast());
        code.setText(server.smsCode("13900000017"));
        sms.findViewById(R.id.btn_next).performClick();
        Ui.settle(1000);
        assertTrue(sms.isFinishing());
        // back on the wifi page the saved phone and code log this phone in to the mall's wifi
        assertEquals(app.getString(R.string.fragment_wifi_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noMallNetworkNearbyIsToldAndAnUnknownMallOpensTheBranchList() {
        // another branch in another city
        JsonArray malls = server.store().getAsJsonArray("malls");
        // The first mall now sorts under city letter B, and the added Shanghai branch (id 2, no
        // WLAN) sorts under S.
        malls.get(0).getAsJsonObject().getAsJsonObject("city").addProperty("acronym", "B");
        malls.add(JsonParser.parseString("{\"id\": 2, \"name\": \"金茂购物中心上海店\", \"pointX\": 121.47, \"pointY\": 31.23,"
                + " \"city\": {\"id\": 2, \"name\": \"上海\", \"acronym\": \"S\"}, \"mallProperties\": {\"supportWlan\": false}}"));
        // Only an unrelated network is nearby, so one-key reports that the mall SSID was not
        // found.
        Shadows.shadowOf(wifi).setScanResults(Collections.singletonList(near("CoffeeShop")));
        Activity page = openWifi();
        page.findViewById(R.id.btn_wifi_connect).performClick();
        Ui.settle(300);
        assertEquals("附近没有找到商场WiFi：" + SSID, ShadowToast.getTextOfLatestToast());

        // no mall chosen yet
        ACache.get(app).remove("selected_mall_info");
        Activity wifiPage = Ui.page(main, 14);
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(Ui.text(d.getWindow().getDecorView(), "请先选择所在的商场"));
        Ui.text(d.getWindow().getDecorView(), app.getString(R.string.ok)).performClick();
        Ui.settle(1500);
        Activity branches = Ui.current(wifiPage);
        assertNotNull(Ui.text(branches, "上海"));
        // The branch name's parent is the list row and the row's parent is the ListView;
        // indexOfChild equals the adapter position only while the list shows from its first row.
        android.view.View row = (android.view.View) Ui.text(branches, "金茂购物中心上海店").getParent();
        ListView city = (ListView) row.getParent();
        city.performItemClick(row, city.indexOfChild(row), 0);
        Ui.settle(500);
        assertTrue(branches.isFinishing());
        // Picking the row closes the list and saves mall 2 as the current mall.
        assertEquals(2, MallHelper.getMall(app).getId());
    }
}
