/*
 * Covers the publish page opened from the feed's toolbar: choosing a tag, a shop from
 * ShopListActivity and an @ person from AtListActivity, then sending. The new post is read both
 * from the server store and from the top of the feed's 最新 list. publishPage stores the feed in the
 * field feed, so newestTop can read that list after publishing. Other tests check how a mention is
 * inserted and removed by backspace, that an empty post is refused, and that a stopped server
 * leaves the page unfinished.
 */
package com.bradetec.kingmo.weibo;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradetec.kingmo.Ui;
import com.bradetec.weibo.R;
import com.bradetec.weibo.activity.AtListActivity;
import com.bradetec.weibo.activity.PublishImagesAndVideosActivity;
import com.bradetec.weibo.activity.ShopListActivity;
import com.bradetec.weibo.view.weiboview.WeiboEditText;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.util.ArrayList;

import standin.MallServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Publishing from the feed with a tag, a shop and an @ person; an empty post is refused. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PublishTest {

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
     * Set by publishPage; it is null until a test calls that method.
     */
    private Activity feed;

    private Activity publishPage() {
        feed = WeiboRun.openFeed(Ui.main());
        Ui.click(feed.findViewById(R.id.toolbar_right));
        Activity publish = Ui.current(feed);
        assertEquals(PublishImagesAndVideosActivity.class, publish.getClass());
        return publish;
    }

    @Test
    public void postWithTagShopAndMention() throws Exception {
        Activity publish = publishPage();
        // The seed offers three tags; position 1, the second, is chosen here and later checked as
        // tag 302, 美食.
        GridView tags = (GridView) publish.findViewById(R.id.gv_tags);
        assertEquals(3, tags.getAdapter().getCount());
        Ui.click(tags.getAdapter().getView(1, null, tags));

        Ui.click(publish.findViewById(R.id.ll_select_shop));
        Activity shops = Ui.current(publish);
        assertEquals(ShopListActivity.class, shops.getClass());
        Ui.click(WeiboRun.row(shops, "优衣库"));
        // Picking a row finishes the shop list and hands the shop's name back to the publish page.
        assertTrue(shops.isFinishing());
        assertEquals("优衣库", ((TextView) publish.findViewById(R.id.tv_shop_name)).getText().toString());

        WeiboEditText input = (WeiboEditText) publish.findViewById(R.id.et_content);
        input.setText("周五一起喝咖啡 ");
        // Appending @ alone opens AtListActivity; the chosen name is then written in after it.
        input.getText().append("@");
        Activity at = Ui.current(publish);
        assertEquals(AtListActivity.class, at.getClass());
        Ui.click(WeiboRun.row(at, "星巴克店长"));
        assertTrue(input.getText().toString().contains("@星巴克店长"));

        // a minute after the feed was read, so that it reads its list anew when told to refresh
        Ui.aMinuteLater();
        Ui.click(publish.findViewById(R.id.toolbar_right));
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        JsonArray msgs = WeiboRun.list(server, "weiboMsgs");
        // The newest post is the last entry of the stored list.
        JsonObject posted = msgs.get(msgs.size() - 1).getAsJsonObject();
        // the feed, refreshed, shows it at the top of 最新
        ListView newest = WeiboRun.lists(feed.getWindow().getDecorView(), new ArrayList<ListView>()).get(0);
        // getHeaderViewsCount is the adapter position of the first post row; with one header, that
        // is position 1.
        View top = newest.getAdapter().getView(newest.getHeaderViewsCount(), null, newest);
        assertNotNull(Ui.text(top, "周五一起喝咖啡"));
        assertTrue(URLDecoder.decode(posted.get("content").getAsString(), "UTF-8").startsWith("周五一起喝咖啡"));
        // 302, 7002 and 6001 are the seeded ids of the chosen tag, the shop 优衣库 and the member
        // 星巴克店长.
        assertEquals(302, posted.get("tagId").getAsInt());
        assertEquals("美食", posted.getAsJsonObject("tagInfo").get("tag").getAsString());
        assertEquals(7002, posted.get("relationShopId").getAsInt());
        assertEquals(6001, posted.getAsJsonArray("atList").get(0).getAsJsonObject().get("atTargetId").getAsInt());
        assertEquals(WeiboRun.ME, posted.getAsJsonObject("memberInfo").get("id").getAsInt());
        assertTrue(publish.isFinishing());
    }

    private View newestTop() {
        ListView newest = WeiboRun.lists(feed.getWindow().getDecorView(), new ArrayList<ListView>()).get(0);
        return newest.getAdapter().getView(newest.getHeaderViewsCount(), null, newest);
    }

    @Test
    public void aSecondPostAlsoShowsAtTheTopOfTheFeed() {
        Activity publish = publishPage();
        // Runs twice to show that the feed refreshes after a second post too, not only after the
        // first.
        for (final String text : new String[]{"第一条动态", "第二条动态"}) {
            ((TextView) publish.findViewById(R.id.et_content)).setText(text);
            Ui.aMinuteLater();
            Ui.click(publish.findViewById(R.id.toolbar_right));
            assertTrue(publish.isFinishing());
            // Waits up to 3000 for the refreshed list, since the refresh arrives after the publish
            // page finishes.
            Ui.until(() -> Ui.text(newestTop(), text) != null, 3000);
            assertNotNull(Ui.text(newestTop(), text));
            // Reopens the publish page from the feed for the next round, because the old one is
            // finishing.
            Ui.click(feed.findViewById(R.id.toolbar_right));
            publish = Ui.current(feed);
        }
    }

    @Test
    public void backspacingThroughTypedTextAndAMentionLeavesOnlyTheTextBefore() {
        Activity publish = publishPage();
        WeiboEditText input = (WeiboEditText) publish.findViewById(R.id.et_content);
        input.setText("周五一起喝咖啡 ");
        input.getText().append("@");
        Activity at = Ui.current(publish);
        Ui.click(WeiboRun.row(at, "星巴克店长"));
        // A mention is inserted as @name followed by a space.
        assertEquals("周五一起喝咖啡 @星巴克店长 ", input.getText().toString());

        // typed after the mention, then taken back key by key, the last key reaching into the mention
        for (String c : new String[]{"明", "天", "见"}) {
            input.getText().append(c);
        }
        // Four deletes: three for 明天见, and the fourth hits the space that ends the mention, which
        // removes the whole @星巴克店长 with it.
        for (int i = 0; i < 4; i++) {
            int end = input.getText().length();
            input.getText().delete(end - 1, end);
        }
        assertEquals("周五一起喝咖啡 ", input.getText().toString());
        assertEquals(0, input.getAtItemList().size());
    }

    @Test
    public void emptyPostIsRefusedAndAServerErrorKeepsThePage() {
        Activity publish = publishPage();
        // The stored count is taken before the click and compared after it, showing the refused
        // post stored nothing.
        int before = WeiboRun.list(server, "weiboMsgs").size();
        Ui.click(publish.findViewById(R.id.toolbar_right));
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        assertEquals(before, WeiboRun.list(server, "weiboMsgs").size());

        ((TextView) publish.findViewById(R.id.et_content)).setText("服务器关了");
        // With text present but the server stopped, publishing fails and the page must not finish.
        server.stop();
        Ui.click(publish.findViewById(R.id.toolbar_right));
        assertFalse(publish.isFinishing());
    }
}
