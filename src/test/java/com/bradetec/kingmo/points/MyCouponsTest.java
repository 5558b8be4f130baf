/*
 * Checks two coupon screens against a MallServer started before each test from the shared seed.
 * For a guest, page 4 must answer with Login. After login, the same page number sent as a custom
 * action must start a browser page whose URL names user_coupon_list. MyCouponMenu is built twice,
 * once with the server up and once after it is stopped, and both builds must show the 折扣券 type.
 */
package com.bradetec.kingmo.points;

import android.app.Activity;
import android.content.Intent;

import com.bradetec.kingmo.Ui;
import com.bradetec.kingmo.activity.old.Login;
import com.bradetec.kingmo.activity.old.MyCouponMenu;
import com.bradetec.kingmo.bean.BrowserParamterInfo;
import com.bradetec.kingmo.bean.CustomActionParam;
import com.bradetec.kingmo.helper.UmengCustomClickHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.MallServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My coupons (page 4) is the offline page user_coupon_list, for members only; the older coupon menu keeps its list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MyCouponsTest {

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
    public void page4AsksForLoginThenOpensTheCouponPage() {
        Activity main = PointsRun.main();
        // No member has been saved yet, so the router answers page 4 with the Login activity
        // itself.
        assertEquals(Login.class, Ui.page(main, 4).getClass());

        PointsRun.logIn(main, server);
        // Action type 3 with argument "4" goes through the custom-action helper; the started
        // intent's browser_info extra carries the URL that is checked.
        new UmengCustomClickHelper().dealWithCustomAction(main, new CustomActionParam(3, "4"));
        Intent web = shadowOf(main).getNextStartedActivity();
        BrowserParamterInfo info = (BrowserParamterInfo) web.getSerializableExtra("browser_info");
        assertTrue(info.getUrl(), info.getUrl().contains("user_coupon_list"));
    }

    @Test
    public void couponMenuShowsTheKeptTypesWhenTheServerIsDown() {
        Activity first = Robolectric.buildActivity(MyCouponMenu.class).setup().get();
        // The list arrives asynchronously, so the test polls for it for up to 10000 ms.
        Ui.until(() -> PointsRun.text(first, "折扣券") != null, 10000);
        assertNotNull(PointsRun.text(first, "折扣券"));

        // Once the server is stopped, the second menu gets no answer from it, yet it must still
        // show the same type.
        server.stop();
        Activity offline = Robolectric.buildActivity(MyCouponMenu.class).setup().get();
        Ui.until(() -> PointsRun.text(offline, "折扣券") != null, 10000);
        assertNotNull(PointsRun.text(offline, "折扣券"));
    }
}
