package com.bradetec.kingmo.points;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.Ui;
import com.bradetec.kingmo.account.AccountRun;
import com.bradetec.kingmo.activity.MainActivity;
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
 * A till's wallet link shows the order of its sn; the member (logged in through the login page) pays it once out of
 * the wallet with the six pay-password digits, and MyAccount and Mine show what is left; a wrong password, a short wallet
 * and a paid order are refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WalletPayTest {

    /** The account seed's carded member (13800006001), whose card holds the pay password 123456. */
    private static final int MEMBER = 6001;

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
        Ui.until(() -> ShadowToast.shownToastCount() != toasts, 5000);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The view showing the text once the page's member info has come, or null. */
    private static TextView shown(Activity page, String text) {
        Ui.until(() -> PointsRun.text(page, text) != null, 3000);
        return PointsRun.text(page, text);
    }

    @Test
    public void walletLinkPaysTwoOrdersWithThePassword() {
        MainActivity main = AccountRun.loggedIn(AccountRun.PHONE);
        Activity pay = payPage("kingmo://wallet?", "P20261217001", "58.00");
        assertNotNull(PointsRun.text(pay, "待支付"));
        assertEquals("支付密码错误", typed(pay, "000000"));
        assertEquals(1, order("P20261217001").get("status").getAsInt());
        assertEquals("支付成功", typed(pay, "123456"));
        assertEquals(2, order("P20261217001").get("status").getAsInt());
        assertEquals(MEMBER, order("P20261217001").get("memberId").getAsInt());
        assertEquals(1, order("P20261217002").get("status").getAsInt());
        assertTrue(pay.isFinishing());
        assertEquals("支付成功", typed(payPage("com.bradetec.kingmo://payewallet?", "P20261217004", "12.35"), "123456"));
        // 500.00 is more than the wallet holds
        assertEquals("余额不足", typed(payPage("kingmo://wallet?", "P20261217003", "500.00"), "123456"));
        assertEquals(1, order("P20261217003").get("status").getAsInt());
        // a minute later MyAccount (page 3) and Mine show the wallet less both orders: 88.50 - 58.00 - 12.35
        Ui.aMinuteLater();
        assertNotNull(shown(Ui.page(main, 3), "￥18.15"));
        Ui.click(main.findViewById(R.id.rl_icon));
        assertEquals("18.15", shown(Ui.current(main), "18.15").getText().toString());
    }

    @Test
    public void aPaidOrderIsNotPaidAgain() {
        AccountRun.loggedIn(AccountRun.PHONE);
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
        assertEquals("支付成功", typed(first, "123456"));
        assertEquals(2, order("P20261217001").get("status").getAsInt());
        assertEquals("已支付", typed(second, "123456"));
        assertFalse(second.isFinishing());
    }
}
