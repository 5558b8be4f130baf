/*
 * Checks the three ways the app opens a screen by calling each helper from a running MainActivity
 * and then building the activity it asked to start. setUp starts the mall server on the seed data,
 * brings MainActivity up and lets its start-up callbacks run. It then clears the starts recorded
 * so far, so follow sees only the activity the test itself triggered. follow turns the last
 * recorded start intent into a set-up activity, and hosted reads the first fragment it holds.
 * tearDown stops the server after each test.
 */
package com.bradetec.kingmo.base;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.bradetec.kingmo.Ui;
import com.bradetec.kingmo.activity.FragmentNestActivity;
import com.bradetec.kingmo.activity.MainActivity;
import com.bradetec.kingmo.activity.old.NormalActivity;
import com.bradetec.kingmo.activity.old.ui.MoreActivity;
import com.bradetec.kingmo.bean.CustomActionParam;
import com.bradetec.kingmo.fragment.HuoDongFragment;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.kingmo.helper.NormalActivityOpener;
import com.bradetec.kingmo.helper.UmengCustomClickHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import standin.MallServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The three routes every job is opened by: a nested fragment, a page number, an old page. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    private MallServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = MallServer.startForApp("src/test/resources/seed");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.settle(1000);
        // Without this, getNextStartedActivity in follow could hand back an activity the main
        // screen started on its own while settling.
        Shadows.shadowOf(main).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Robolectric only records start intents, so the target class is loaded by name and built with
     * the same intent, letting its extras reach onCreate. A class that cannot be found becomes an
     * AssertionError, so the test fails with the cause attached.
     */
    private Activity follow() {
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            Activity a = Robolectric.buildActivity(cls, next).setup().get();
            Ui.settle(500);
            return a;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static Fragment hosted(Activity activity) {
        // Assumes the activity is a FragmentActivity that has already added a fragment; otherwise
        // the cast or get(0) throws.
        return ((FragmentActivity) activity).getSupportFragmentManager().getFragments().get(0);
    }

    @Test
    public void fragmentOpensInTheNestHost() {
        ActivityStartHelper.goActivityWhickNestSomefragment(main, HuoDongFragment.class, null);
        Activity host = follow();
        assertEquals(FragmentNestActivity.class, host.getClass());
        assertTrue(hosted(host) instanceof HuoDongFragment);
    }

    @Test
    public void pageNumberRoutesToItsScreen() {
        // Custom action type 3 carries a page number as its value; page 13 is expected to land on
        // HuoDongFragment.
        new UmengCustomClickHelper().dealWithCustomAction(main, new CustomActionParam(3, "13"));
        assertTrue(hosted(follow()) instanceof HuoDongFragment);
    }

    @Test
    public void oldPageOpensInNormalActivity() {
        NormalActivityOpener.startNormalActivity(main, MoreActivity.class);
        Activity host = follow();
        assertEquals(NormalActivity.class, host.getClass());
        // The old page is expected to be placed into NormalActivity's ii_middle container, so at
        // least one child there shows it arrived.
        android.view.ViewGroup middle = host.findViewById(com.bradetec.kingmo.R.id.ii_middle);
        assertTrue(middle.getChildCount() > 0);
    }
}
