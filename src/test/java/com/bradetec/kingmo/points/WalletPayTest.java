package com.bradetec.kingmo.points;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.Ui;
import com.bradetec.kingmo.activity.SchemaActivity;
import com.bradetec.kingmo.view.passwordview.GridPasswordView;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.MallServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Job 16: a till's wallet link shows the order; six password digits pay it, a paid order is refused. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WalletPayTest {

    private MallServer server;

    @Before
    public void start() throws Exception {
        server = PointsRun.server();
    }

    @After
    public void stop() {
        server.stop();
    }

    private Activity payPage() {
        Activity main = PointsRun.main();
        PointsRun.logIn(main, server);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("kingmo://wallet?P20261217001"));
        Activity pay = Ui.current(Robolectric.buildActivity(SchemaActivity.class, link).setup().get());
        assertNotNull(PointsRun.text(pay, "P20261217001"));
        assertNotNull(PointsRun.text(pay, "58.00"));
        return pay;
    }

    @Test
    public void walletLinkPaysTheOrderWithThePassword() {
        Activity pay = payPage();
        assertNotNull(PointsRun.text(pay, "待支付"));
        ((GridPasswordView) pay.findViewById(R.id.gpv_passwordType)).setPassword("123456");
        Ui.settle(1500);
        JsonObject sent = PointsRun.points(server).getAsJsonArray("scanPays").get(0).getAsJsonObject();
        assertEquals("P20261217001", sent.get("sn").getAsString());
        assertEquals(PointsRun.MEMBER, sent.get("memberId").getAsInt());
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertTrue(pay.isFinishing());
    }

    @Test
    public void aPaidOrderIsNotPaidAgain() {
        PointsRun.points(server).getAsJsonObject("scanOrder").addProperty("status", 2);
        Activity pay = payPage();
        assertNotNull(PointsRun.text(pay, "已支付"));
        ((GridPasswordView) pay.findViewById(R.id.gpv_passwordType)).setPassword("123456");
        Ui.settle(500);
        assertEquals("已支付", ShadowToast.getTextOfLatestToast());
        assertEquals(0, PointsRun.points(server).getAsJsonArray("scanPays").size());
    }
}
