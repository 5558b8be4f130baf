package com.bradetec.kingmo.bookings;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.bradetec.kingmo.fragment.MineCantingFragment;
import com.bradetec.kingmo.helper.ActivityStartHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.MallServer;

/** Job 31: my dining, opened from the Mine page: my table bookings and my dish orders. */
@RunWith(RobolectricTestRunner.class)
public class MyDiningTest {

    private MallServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void myBookingsAndOrders() throws Exception {
        server = Bookings.start(true);
        Activity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // as TabMineFragment's "my dining" entry does
        ActivityStartHelper.goActivityWhickNestSomefragment(host, MineCantingFragment.class, null);
        Activity mine = Bookings.next(host);
        assertTrue(Bookings.fragment(mine) instanceof MineCantingFragment);
        Bookings.click(mine, "btn_tab2");
        String shown = Bookings.texts(mine);
        assertTrue(shown, shown.contains("粤香楼") && shown.contains("已确认"));
        Bookings.click(mine, "btn_tab3");
        shown = Bookings.texts(mine);
        assertTrue(shown, shown.contains("粤香楼") && shown.contains("96"));
    }
}
