/*
 * Tests the coupon list page and the coupon deep link against a points server started before and
 * stopped after each test. The list test opens page 21, narrows it with the type drop-down and
 * checks the intent a coupon tap starts. The link tests start SchemaActivity with a view intent
 * and check what the details page shows. The last test points the app at a server built from an
 * empty JSON object, so the coupon requests get no data.
 */
package com.bradetec.kingmo.points;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.PopupWindow;

import com.bradetec.kingmo.Ui;
import com.bradetec.kingmo.activity.FragmentNestActivity;
import com.bradetec.kingmo.activity.SchemaActivity;
import com.bradetec.kingmo.bean.BrowserViewPagerParamterInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import standin.MallServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Browse coupons (page 21), filter them by type, open one; the coupon deep link shows its details. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CouponsTest {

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
    public void page21ListsFiltersAndOpensCoupons() {
        Activity list = Ui.page(PointsRun.main(), 21);
        assertEquals(FragmentNestActivity.class, list.getClass());
        assertNotNull(PointsRun.text(list, "满100减20代金券"));
        assertNotNull(PointsRun.text(list, "9.9元抢50元餐券"));

        // type filter from coupon/type: only the 折扣券 stays
        Ui.click(list.findViewById(com.bradetec.kingmo.R.id.rl_type));
        // The type drop-down is found as the application's latest PopupWindow, and the type is
        // clicked by its text inside it.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Ui.click(PointsRun.text(pop.getContentView(), "折扣券"));
        assertNull(PointsRun.text(list, "满100减20代金券"));
        Ui.click(PointsRun.text(list, "服饰8折券"));

        // The tap's intent is read rather than followed. Its serializable "vp" extra must carry
        // type 3 and the single id 3102, compared as a list of Integer.
        Intent next = shadowOf(list).getNextStartedActivity();
        BrowserViewPagerParamterInfo vp = (BrowserViewPagerParamterInfo) next.getSerializableExtra("vp");
        assertEquals(3, vp.getType());
        assertEquals(Arrays.asList(3102), vp.getIds());
    }

    @Test
    public void couponLinkShowsTheCoupon() {
        Activity details = couponLink(3102);
        assertNotNull(PointsRun.text(details, "服饰8折券"));
        assertNotNull(PointsRun.text(details, "50 积分"));
        assertNotNull(PointsRun.text(details, "优衣库"));
    }

    @Test
    public void paidCouponLinkShowsItsShop() {
        Activity details = couponLink(3103);
        assertNotNull(PointsRun.text(details, "9.9元抢50元餐券"));
        assertNotNull(PointsRun.text(details, "味千拉面"));
        assertNotNull(PointsRun.text(details, "L3-012"));
    }

    @Test
    public void serverErrorShowsTheNoDataView() throws Exception {
        // a server that knows none of the coupon endpoints
        java.nio.file.Path empty = java.nio.file.Files.createTempFile("points", ".json");
        java.nio.file.Files.write(empty, "{}".getBytes("UTF-8"));
        // Reassigning the field means the @After stop applies to this server.
        server = MallServer.startForApp(empty.toString());
        Activity list = Ui.page(PointsRun.main(), 21);
        assertNull(PointsRun.text(list, "满100减20代金券"));
        assertNotNull(PointsRun.text(list, list.getString(com.bradetec.kingmo.R.string.my_message_serverconnectionerror)));
    }

    /** The coupon details that a com.bradetec.kingmo://coupon link opens. */
    private static Activity couponLink(int id) {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("com.bradetec.kingmo://coupon?id=" + id));
        // Robolectric builds and sets up the link activity, and Ui.current returns the page it
        // went on to start, which holds the details.
        return Ui.current(Robolectric.buildActivity(SchemaActivity.class, link).setup().get());
    }
}
