/*
 * Drives the weibo feed through the home page's dynamic entry, against a MallServer started from
 * the weibo seed before each test and stopped after it. The first test logs member 5001 in with
 * WeiboRun.logIn and accepts the agreement. It then checks one post row's counts and picture grid,
 * visits the tabs, checks each shown list's row count and enters the feed a second time. The other
 * tests cover a visitor who is not logged in, a logout before publishing, and a feed opened with
 * the server already stopped. Screens are found through Ui.current, and rows through WeiboRun.row,
 * which lays out adapter rows instead of reading on-screen children.
 */
package com.bradetec.kingmo.weibo;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.Ui;
import com.bradetec.kingmo.activity.FragmentAgreementActivity;
import com.bradetec.kingmo.activity.MainActivity;
import com.bradetec.kingmo.activity.old.Login;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.weibo.activity.ImagePagerActivity;
import com.bradetec.weibo.activity.Shouye;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import standin.MallServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** The home "dynamic" entry, the agreement on first entry, and the four feeds of Shouye. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FeedTest {

    private MallServer server;

    @Before
    public void start() throws Exception {
        server = WeiboRun.server();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void firstEntryAsksForTheAgreementThenShowsTheFourFeeds() {
        MainActivity main = Ui.main();
        WeiboRun.logIn(main);
        WeiboRun.dynamicEntry(main).performClick();
        // The agreement page comes first because the first-weibo flag is still set;
        // WeiboRun.openFeed sets it beforehand to skip this page.
        Activity agreement = Ui.current(main);
        assertEquals(FragmentAgreementActivity.class, agreement.getClass());

        agreement.findViewById(R.id.agree_rel).performClick();
        Activity feed = Ui.current(agreement);
        assertEquals(Shouye.class, feed.getClass());
        // Accepting clears the first-weibo flag, which is why the last click of this test opens
        // Shouye directly.
        assertFalse(new LoginHelper(main).isFirstWeibo());
        // three pictures show in the grid; a tap opens them full screen at that picture
        android.view.View row = WeiboRun.row(feed, "周末商场好热闹");
        // its likes and comments are counted from the stored ones
        assertEquals("1", ((TextView) row.findViewById(com.bradetec.weibo.R.id.txtLike)).getText().toString());
        assertEquals("2", ((TextView) row.findViewById(com.bradetec.weibo.R.id.txtComment)).getText().toString());
        // With three pictures the fourth image slot is hidden.
        assertEquals(android.view.View.GONE, row.findViewById(com.bradetec.weibo.R.id.img04).getVisibility());
        row.findViewById(com.bradetec.weibo.R.id.img02).performClick();
        android.content.Intent pictures = org.robolectric.Shadows.shadowOf(feed).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), pictures.getComponent().getClassName());
        // The index is zero-based, so tapping img02 passes 1.
        assertEquals(1, pictures.getIntExtra("image_index", -1));
        assertEquals(3, pictures.getStringArrayListExtra("image_urls").size());

        // 最新 热门 关注 店长说: each tab loads its own list when shown
        for (String tab : new String[]{"热门", "关注", "店长说"}) {
            Ui.click(Ui.text(feed, tab));
        }
        // WeiboRun.lists collects only visible, shown ListViews in view-tree order, and counts[i]
        // below is matched to the i-th of them.
        List<ListView> lists = WeiboRun.lists(feed.getWindow().getDecorView(), new ArrayList<ListView>());
        assertEquals(4, lists.size());
        int[] counts = {3, 2, 1, 1};
        for (int i = 0; i < 4; i++) {
            ListView list = lists.get(i);
            // Header and footer rows are subtracted so that only post rows count; for example, an
            // adapter of 5 with one header and one footer gives 3.
            assertEquals(counts[i], list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        }

        // the second time the feed opens at once
        WeiboRun.dynamicEntry(main).performClick();
        assertEquals(Shouye.class, Ui.current(main).getClass());
    }

    @Test
    public void feedNeedsABoundCardAndPublishingNeedsALogin() {
        MainActivity main = Ui.main();
        // not logged in: the home entry opens nothing
        WeiboRun.dynamicEntry(main).performClick();
        // The settle runs before the check, so a delayed start would still be seen.
        Ui.settle(500);
        assertEquals(main, Ui.current(main));

        // logged out while in the feed: 发布 goes to the login page
        Activity feed = WeiboRun.openFeed(main);
        // Clearing the stored user after the feed is already open tests the login check made when
        // publishing, not the one made on entry.
        new LoginHelper(feed).clearUserInfo();
        Ui.click(feed.findViewById(com.bradetec.weibo.R.id.toolbar_right));
        assertEquals(Login.class, Ui.current(feed).getClass());
    }

    @Test
    public void feedWithoutServerShowsNoRows() {
        // Stopped before the app starts, so the feed's requests fail; the page must still open,
        // with none of the seeded rows.
        server.stop();
        MainActivity main = Ui.main();
        Activity feed = WeiboRun.openFeed(main);
        assertEquals(Shouye.class, feed.getClass());
        assertNull(WeiboRun.row(feed, "周末商场好热闹"));
    }
}
