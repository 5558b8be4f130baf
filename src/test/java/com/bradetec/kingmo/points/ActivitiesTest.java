/*
 * Checks two activity list pages against a fresh points server for each test, started in start and
 * stopped in stop. Page 13 must show the mall's activities but not the members' one. Page 44 first
 * resolves to Login and, after PointsRun.logIn, shows only the life activity.
 */
package com.bradetec.kingmo.points;

import android.app.Activity;

import com.bradetec.kingmo.Ui;
import com.bradetec.kingmo.activity.old.Login;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.MallServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** The mall's activities (page 13) and, for members, the life activities (page 44). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ActivitiesTest {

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
    public void page13ListsTheMallActivities() {
        Activity list = Ui.page(PointsRun.main(), 13);
        assertNotNull(PointsRun.text(list, "圣诞嘉年华"));
        assertNotNull(PointsRun.text(list, "优衣库新品发布"));
        assertNull(PointsRun.text(list, "亲子烘焙课堂"));
    }

    @Test
    public void page44NeedsLoginThenListsLifeActivities() {
        Activity main = PointsRun.main();
        // Comparing the class of the activity page 44 opens shows that a signed-out user is sent
        // to Login.
        assertEquals(Login.class, Ui.page(main, 44).getClass());

        PointsRun.logIn(main, server);
        Activity list = Ui.page(main, 44);
        assertNotNull(PointsRun.text(list, "亲子烘焙课堂"));
        assertNull(PointsRun.text(list, "圣诞嘉年华"));
    }
}
