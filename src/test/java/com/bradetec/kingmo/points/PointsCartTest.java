/*
 * Exercises the points cart. cartWithCupAndBag logs in the seed member, adds the cup from its mall
 * row and the bag from its details screen, then follows the dialog into the cart. Each test then
 * presses redeem and reads the outcome from dialogs, toasts, the next started activity and the
 * server's points store. Some tests edit the store beforehand to lower or remove the card's
 * credit. A MallServer is started before each test and stopped after it.
 */
package com.bradetec.kingmo.points;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.Ui;
import com.bradetec.kingmo.bean.BrowserParamterInfo;
import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.MallServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Gifts go into the points cart, which checks quantities, card and credit before the pick-up page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PointsCartTest {

    private MallServer server;

    @Before
    public void start() throws Exception {
        server = PointsRun.server();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Uses both add routes, add_gif_cart on the list row and add_gift_to_cart on the details
     * screen, so one cart holds a gift from each. The 去购物车结算 choice in the dialog opens the cart.
     */
    private Activity cartWithCupAndBag() {
        Activity main = PointsRun.main();
        PointsRun.logIn(main, server);
        Activity mall = Ui.page(main, 22);
        Ui.click(PointsRun.near(PointsRun.text(mall, "保温杯"), R.id.add_gif_cart));

        Ui.click(PointsRun.near(PointsRun.text(mall, "环保购物袋"), R.id.iv_icon));
        Activity details = Ui.current(mall);
        Ui.click(details.findViewById(R.id.add_gift_to_cart));
        Ui.click(PointsRun.dialogText("去购物车结算"));
        Activity cart = Ui.current(details);
        assertNotNull(PointsRun.text(cart, "保温杯"));
        assertNotNull(PointsRun.text(cart, "环保购物袋"));
        return cart;
    }

    @Test
    public void cartChecksTheLeastCountThenOpensThePickUpPage() {
        Activity cart = cartWithCupAndBag();
        // items is the live store array, so later reads of it see the counts the cart changes;
        // each entry's cartId must equal the member id.
        JsonArray items = PointsRun.points(server).getAsJsonArray("cartItems");
        assertEquals(2, items.size());
        assertEquals(PointsRun.MEMBER, items.get(0).getAsJsonObject().get("cartId").getAsInt());

        // the bag is to be had two at a time
        Ui.click(cart.findViewById(R.id.btn_bottom_duihuan));
        assertNotNull(PointsRun.dialogText("至少兑换2件"));
        // The least-count dialog is dismissed so that the next dialogText call reads the dialog
        // that follows, not this one.
        ShadowDialog.getLatestDialog().dismiss();

        // The plus and minus controls are found from the bag's title; their parents must show the
        // + and − signs.
        View plus = PointsRun.near(PointsRun.text(cart, "环保购物袋"), R.id.iv_jia);
        assertNotNull(PointsRun.text((View) plus.getParent(), "+"));
        assertNotNull(PointsRun.text((View) PointsRun.near(plus, R.id.iv_jian).getParent(), "−"));
        // One tap raises the bag, the store's second item, from 1 to 2, which meets the least
        // count.
        Ui.click(plus);
        assertEquals(2, items.get(1).getAsJsonObject().get("count").getAsInt());
        Ui.click(cart.findViewById(R.id.btn_bottom_duihuan));
        // After 继续 the cart must start the browser page for gift_pick_up.
        Ui.click(PointsRun.dialogText("继续"));

        Intent pick = shadowOf(cart).getNextStartedActivity();
        BrowserParamterInfo page = (BrowserParamterInfo) pick.getSerializableExtra("browser_info");
        assertTrue(page.getUrl(), page.getUrl().contains("gift_pick_up"));
    }

    @Test
    public void aGiftTheServerCannotTakeSaysTheAddFailed() {
        Activity main = PointsRun.main();
        PointsRun.logIn(main, server);
        Activity mall = Ui.page(main, 22);
        // The server stops only after the mall has loaded, so the row is there but the add request
        // fails and a toast reports it.
        server.stop();
        Ui.click(PointsRun.near(PointsRun.text(mall, "保温杯"), R.id.add_gif_cart));
        assertEquals("抱歉,添加失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tooFewCreditsStopTheRedeem() {
        // Credit is lowered to "350" before the cart is built; with the bag at its least count the
        // redeem must stop at 积分不足 and start no activity.
        PointsRun.points(server).getAsJsonArray("balances").get(0).getAsJsonObject()
                .getAsJsonObject("accounts").addProperty("credit", "350");
        Activity cart = cartWithCupAndBag();
        Ui.click(PointsRun.near(PointsRun.text(cart, "环保购物袋"), R.id.iv_jia));
        Ui.click(cart.findViewById(R.id.btn_bottom_duihuan));
        assertNotNull(PointsRun.dialogText("积分不足"));
        assertEquals(null, shadowOf(cart).getNextStartedActivity());
    }

    @Test
    public void aCardWithoutCreditSaysTooFewCredits() {
        // With the credit key removed altogether, the cart must refuse exactly as it does for too
        // little credit.
        PointsRun.points(server).getAsJsonArray("balances").get(0).getAsJsonObject()
                .getAsJsonObject("accounts").remove("credit");
        Activity cart = cartWithCupAndBag();
        Ui.click(PointsRun.near(PointsRun.text(cart, "环保购物袋"), R.id.iv_jia));
        Ui.click(cart.findViewById(R.id.btn_bottom_duihuan));
        assertNotNull(PointsRun.dialogText("积分不足"));
        assertEquals(null, shadowOf(cart).getNextStartedActivity());
    }
}
