/*
 * Opens a user page from a post's avatar and checks the follow button, the stored follow records,
 * and the fans and focus lists. follows counts stored weiboFollows entries for one pair of
 * members, so each click is checked against the server as well as the button's text. The second
 * test opens the page of member 5001 itself, where the follow button is hidden.
 */
package com.bradetec.kingmo.weibo;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.bradetec.kingmo.Ui;
import com.bradetec.weibo.R;
import com.bradetec.weibo.activity.FocusListActivity;
import com.bradetec.weibo.activity.UserActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.MallServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** A user's page from a post's avatar, follow and unfollow, and the fans and focus lists. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class UserPageTest {

    private MallServer server;

    @Before
    public void start() throws Exception {
        server = WeiboRun.server();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * The avatar click is followed with WeiboRun.next, so a link intent is resolved like an
     * explicit one.
     */
    private Activity userOf(String post) {
        Activity feed = WeiboRun.openFeed(Ui.main());
        WeiboRun.row(feed, post).findViewById(R.id.imgPhoto).performClick();
        Activity user = WeiboRun.next(feed);
        assertEquals(UserActivity.class, user.getClass());
        return user;
    }

    private int follows(int member, int followMember) {
        return WeiboRun.count(server, "weiboFollows", "memberId", member, "followMemberId", followMember);
    }

    @Test
    public void followThenSeeTheFansListThenUnfollow() {
        Activity user = userOf("周末商场好热闹");
        assertEquals("阿杰", ((TextView) user.findViewById(R.id.tv_name)).getText().toString());
        TextView focus = (TextView) user.findViewById(R.id.focus_text);
        assertEquals("关注", focus.getText().toString());

        Ui.click(user.findViewById(R.id.ll_follow));
        // 5002 is 阿杰, author of 周末商场好热闹; after the click there is one stored record from 5001 to
        // 5002.
        assertEquals(1, follows(WeiboRun.ME, 5002));
        assertEquals("取消关注", focus.getText().toString());

        Ui.click(user.findViewById(R.id.fans_linear));
        Activity fans = Ui.current(user);
        assertEquals(FocusListActivity.class, fans.getClass());
        // 小美 is member 5001's nickname from WeiboRun.logIn, so the new follower shows in the fans
        // list.
        assertNotNull(WeiboRun.row(fans, "小美"));

        // A second click on the same button unfollows: the record is gone and the text goes back
        // to 关注.
        Ui.click(user.findViewById(R.id.ll_follow));
        assertEquals(0, follows(WeiboRun.ME, 5002));
        assertEquals("关注", focus.getText().toString());
    }

    @Test
    public void ownPageHasNoFollowButtonAndListsWhoIsFollowed() {
        Activity me = userOf("今天买到了心仪的衣服");
        assertEquals(View.GONE, me.findViewById(R.id.ll_follow).getVisibility());

        Ui.click(me.findViewById(R.id.focus_linear));
        Activity focusList = Ui.current(me);
        assertEquals(FocusListActivity.class, focusList.getClass());
        // The focus list of 5001 must include 星巴克店长 from the seed.
        assertNotNull(WeiboRun.row(focusList, "星巴克店长"));
    }
}
