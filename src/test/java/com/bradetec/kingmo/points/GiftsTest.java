/*
 * Drives the points mall against a MallServer started from the shared seed before each test and
 * stopped after it. Screens are reached three ways: the page router (page 22), a deep link handed
 * to SchemaActivity, and the helper that nests a fragment in a host activity. Each test then
 * checks visible text found through PointsRun.text. The gift-set test also reads the server's
 * points store afterwards to confirm the cart entry that its tap made.
 */
package com.bradetec.kingmo.points;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.PopupWindow;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.Ui;
import com.bradetec.kingmo.activity.SchemaActivity;
import com.bradetec.kingmo.fragment.jifen.ZuHeDuiDetailFragment;
import com.bradetec.kingmo.helper.ActivityStartHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import standin.MallServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** The points mall (page 22) lists gifts by type, a gift opens its details; a gift set shows its gifts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GiftsTest {

    private MallServer server;

    @Before
    public void start() throws Exception {
        server = PointsRun.server();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void page22ListsGiftsByTypeAndOpensOne() {
        // Both seed gifts must show on the unfiltered list before a type is picked.
        Activity mall = Ui.page(PointsRun.main(), 22);
        assertNotNull(PointsRun.text(mall, "保温杯"));
        assertNotNull(PointsRun.text(mall, "蓝牙耳机"));

        // The type selector opens a PopupWindow, not an activity, so its content comes from the
        // application shadow's latest popup; picking 数码 must hide the cup.
        Ui.click(mall.findViewById(R.id.rl_type));
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Ui.click(PointsRun.text(pop.getContentView(), "数码"));
        assertNull(PointsRun.text(mall, "保温杯"));

        // PointsRun.near climbs from the earphones' title to the nearest ancestor holding iv_icon,
        // so the click lands on that row's image and not on another gift's.
        Ui.click(PointsRun.near(PointsRun.text(mall, "蓝牙耳机"), R.id.iv_icon));
        Activity details = Ui.current(mall);
        assertNotNull(PointsRun.text(details, "蓝牙耳机"));
        assertNotNull(PointsRun.text(details, "2000 积分"));
    }

    @Test
    public void giftLinkShowsTheGift() {
        // The gift id travels in the link's query; SchemaActivity routes it, and Ui.current
        // follows to the details screen it starts.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("com.bradetec.kingmo://gift?id=5101"));
        Activity details = Ui.current(Robolectric.buildActivity(SchemaActivity.class, link).setup().get());
        assertNotNull(PointsRun.text(details, "保温杯"));
        assertNotNull(PointsRun.text(details, "300 积分"));
    }

    @Test
    public void giftSetShowsItsGiftsAndGoesIntoTheCart() {
        Activity main = PointsRun.main();
        // The member is saved before the mall opens.
        PointsRun.logIn(main, server);
        Activity mall = Ui.page(main, 22);
        // as the mall's gift-set row opens it
        Bundle bundle = new Bundle();
        bundle.putInt("id", 5901);
        // The set id 5901 goes under the extra key "bundle", the same key the flash-sale test
        // reads its id from.
        ActivityStartHelper.goActivityWhickNestSomefragment(mall, ZuHeDuiDetailFragment.class, null, "bundle", bundle);
        Activity suit = Ui.current(mall);
        assertNotNull(PointsRun.text(suit, "居家两件套"));
        assertNotNull(PointsRun.text(suit, "环保购物袋"));

        // Adding the set must raise a confirmation dialog and leave the set's id under suit in the
        // store's first cart item.
        Ui.click(suit.findViewById(R.id.tv_suit_addcart));
        assertNotNull(PointsRun.dialogText("已加入购物车"));
        assertEquals(5901, PointsRun.points(server).getAsJsonArray("cartItems").get(0).getAsJsonObject()
                .getAsJsonObject("suit").get("id").getAsInt());
    }
}
