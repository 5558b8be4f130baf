package com.bradetec.kingmo.points;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.Ui;
import com.bradetec.kingmo.activity.SchemaActivity;
import com.bradetec.kingmo.view.passwordview.GridPasswordView;
import com.google.gson.JsonElement;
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Job 16: a till's wallet link shows the order of its sn; the member's six pay-password digits pay it once out of the wallet,
 * a wrong password, a short wallet and a paid order are refused.
 */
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

    private Activity payPage(String link, String sn, String amount) {
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(link + sn));
        Activity pay = Ui.current(Robolectric.buildActivity(SchemaActivity.class, open).setup().get());
        assertNotNull(PointsRun.text(pay, sn));
        assertNotNull(PointsRun.text(pay, amount));
        return pay;
    }

    private JsonObject order(String sn) {
        for (JsonElement o : PointsRun.points(server).getAsJsonArray("scanOrders")) {
            if (o.getAsJsonObject().get("sn").getAsString().equals(sn)) {
                return o.getAsJsonObject();
            }
        }
        return null;
    }

    /** Types the six digits on the pay page and answers the toast the app then shows. */
    private static String typed(Activity pay, String password) {
        int toasts = ShadowToast.shownToastCount();
        ((GridPasswordView) pay.findViewById(R.id.gpv_passwordType)).setPassword(password);
        for (int i = 0; i < 50 && ShadowToast.shownToastCount() == toasts; i++) {
            Ui.settle(100);
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void walletLinkPaysTheOrderWithThePassword() {
        PointsRun.logIn(PointsRun.main(), server);
        Activity pay = payPage("kingmo://wallet?", "P20261217002", "126.40");
        assertNotNull(PointsRun.text(pay, "待支付"));
        assertEquals("支付密码错误", typed(pay, "000000"));
        assertEquals(1, order("P20261217002").get("status").getAsInt());
        assertEquals("支付成功", typed(pay, "123456"));
        assertEquals(2, order("P20261217002").get("status").getAsInt());
        assertEquals(PointsRun.MEMBER, order("P20261217002").get("memberId").getAsInt());
        assertEquals(1, order("P20261217001").get("status").getAsInt());
        assertTrue(pay.isFinishing());
        // MyAccount (page 3) shows the wallet less the 126.40: 412.80 - 126.40
        Activity account = Ui.page(PointsRun.main(), 3);
        for (int i = 0; i < 30 && PointsRun.text(account, "￥286.40") == null; i++) {
            Ui.settle(100);
        }
        assertNotNull(PointsRun.text(account, "￥286.40"));
        // 500.00 is more than the wallet holds
        assertEquals("余额不足", typed(payPage("kingmo://wallet?", "P20261217003", "500.00"), "123456"));
        assertEquals(1, order("P20261217003").get("status").getAsInt());
    }

    @Test
    public void aPaidOrderIsNotPaidAgain() {
        PointsRun.logIn(PointsRun.main(), server);
        // an sn the till never gave finds no order
        Activity none = Ui.current(Robolectric.buildActivity(SchemaActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("com.bradetec.kingmo://payewallet?P20269999999"))).setup().get());
        Ui.settle(500);
        assertNull(PointsRun.text(none, "P2026"));
        assertNull(PointsRun.text(none, "待支付"));
        // the same order open twice: paid on the first page, the second is refused
        Activity first = payPage("com.bradetec.kingmo://payewallet?", "P20261217001", "58.00");
        Activity second = payPage("kingmo://wallet?", "P20261217001", "58.00");
        assertNotNull(PointsRun.text(second, "待支付"));
        ((GridPasswordView) first.findViewById(R.id.gpv_passwordType)).setPassword("123456");
        Ui.settle(1500);
        assertEquals(2, order("P20261217001").get("status").getAsInt());
        ((GridPasswordView) second.findViewById(R.id.gpv_passwordType)).setPassword("123456");
        Ui.settle(1500);
        assertEquals("已支付", ShadowToast.getTextOfLatestToast());
        assertFalse(second.isFinishing());
    }
}
