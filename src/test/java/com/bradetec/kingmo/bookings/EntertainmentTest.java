/*
 * Logs a member in, opens in-app page 18 and checks that it hosts YuLeFragment with a grid of five
 * venue icons. Tapping the second icon opens a screen hosting JiuBaFragment that shows the bar
 * from the seed data. The server started by Bookings.start is stopped after the test.
 */
package com.bradetec.kingmo.bookings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.AdapterView;

import com.bradetec.kingmo.fragment.YuLeFragment;
import com.bradetec.kingmo.fragment.jiuba.JiuBaFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.MallServer;

/** The entertainment hub (page 18) shows the venues' icons and opens them. */
@RunWith(RobolectricTestRunner.class)
public class EntertainmentTest {

    private MallServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void hubOpensAVenue() throws Exception {
        server = Bookings.start(true);
        Activity hub = Bookings.page(18);
        assertTrue(Bookings.fragment(hub) instanceof YuLeFragment);
        AdapterView<?> grid = Bookings.list(hub);
        assertEquals(5, grid.getAdapter().getCount());
        // Index 1 is the second icon; the test expects it to open the bar page.
        Bookings.click(Bookings.rows(grid).get(1));
        Activity bar = Bookings.next(hub);
        assertTrue(Bookings.fragment(bar) instanceof JiuBaFragment);
        assertTrue(Bookings.texts(bar), Bookings.texts(bar).contains("蓝调酒吧"));
    }
}
