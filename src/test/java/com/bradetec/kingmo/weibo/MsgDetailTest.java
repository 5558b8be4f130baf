/*
 * Exercises a post's detail page: its comment rows, liking from the detail and from the feed,
 * sending a comment, and deleting a comment or one's own post, plus what stays when the server is
 * stopped. Most actions are checked twice: on the screen, and in the server's stored lists through
 * WeiboRun.count, list and item. The ParcelledBroadcasts shadow is registered in @Config, so every
 * sendBroadcast passes its intent through a Parcel and receivers get copies of the extras, as on a
 * device. The like checks between the detail and the feed rows run under this shadow.
 */
package com.bradetec.kingmo.weibo;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradetec.kingmo.Ui;
import com.bradetec.weibo.R;
import com.bradetec.weibo.activity.MsgDetailActivity;
import com.bradetec.weibo.view.weiboview.WeiboEditText;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;

import standin.MallServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A post's detail with its comments, likes, a new comment, and deleting one's own post. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = MsgDetailTest.ParcelledBroadcasts.class)
public class MsgDetailTest {

    /** On a device a broadcast's receivers get a copy of its extras (it crosses the system parcelled), not the sender's objects. */
    @Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
    public static class ParcelledBroadcasts extends ShadowContextImpl {
        /**
         * Writing the intent out and reading it back gives a separate Intent with freshly
         * unparcelled extras. setDataPosition(0) is needed, or the read would start at the end of
         * the written data. The parcel is recycled only after super has taken the copy.
         */
        @Implementation
        @Override
        protected void sendBroadcast(Intent intent) {
            Parcel p = Parcel.obtain();
            intent.writeToParcel(p, 0);
            p.setDataPosition(0);
            super.sendBroadcast(Intent.CREATOR.createFromParcel(p));
            p.recycle();
        }
    }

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
     * Opens a new main activity and its feed, then the detail of the post with the given text.
     */
    private Activity detail(String text) {
        return detail(WeiboRun.openFeed(Ui.main()), text);
    }

    private Activity detail(Activity feed, String text) {
        // The row comes from the adapter, not the screen, so performClick runs the row's own click
        // listener rather than the list's item click.
        WeiboRun.row(feed, text).performClick();
        Activity detail = Ui.current(feed);
        assertEquals(MsgDetailActivity.class, detail.getClass());
        return detail;
    }

    /**
     * Stored likes by memberId on msgId: 1 after a like, 0 after it is taken back.
     */
    private int praises(int msgId, int memberId) {
        return WeiboRun.count(server, "weiboPraises", "msgId", msgId, "memberId", memberId);
    }

    @Test
    public void detailShowsCommentsTakesALikeAndAComment() throws Exception {
        Activity detail = detail("周末商场好热闹");
        assertNotNull(WeiboRun.row(detail, "确实人很多"));
        assertNotNull(WeiboRun.row(detail, "欢迎光临"));
        // the header row shows the post and who liked it
        assertNotNull(WeiboRun.row(detail, "周末商场好热闹"));

        ImageView like = (ImageView) detail.findViewById(R.id.imgLike);
        assertFalse(like.isSelected());
        Ui.click(detail.findViewById(R.id.bottomLike));
        assertTrue(like.isSelected());
        // Post 1101 is the one reading 周末商场好热闹; exactly one stored like by 5001 shows the tap
        // reached the server once.
        assertEquals(1, praises(1101, WeiboRun.ME));

        WeiboEditText input = (WeiboEditText) detail.findViewById(R.id.et_content);
        input.setText("我也去了");
        Ui.settle(600);
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        Ui.settle(1500);
        // Index 2 is the third stored comment; this relies on the store holding the two seeded
        // comments before this one.
        JsonObject last = WeiboRun.list(server, "weiboComments").get(2).getAsJsonObject();
        // The content is stored URL-encoded, so it is decoded as UTF-8 before comparing.
        assertEquals("我也去了", URLDecoder.decode(last.get("commentContent").getAsString(), "UTF-8"));
        assertEquals(1101, last.get("msgId").getAsInt());
        assertEquals(WeiboRun.ME, last.getAsJsonObject("memberInfo").get("id").getAsInt());
        // A successful send empties the input; aFailedCommentKeepsTheText checks that a failed one
        // does not.
        assertEquals("", input.getText().toString());

        // reloaded, the feed shows the post liked by me with both likes; a second tap takes mine back
        Ui.aMinuteLater();
        Activity feed = WeiboRun.openFeed(Ui.main());
        View row = WeiboRun.row(feed, "周末商场好热闹");
        assertTrue(row.findViewById(R.id.imgLike).isSelected());
        // Two likes: the seeded one plus mine.
        assertEquals("2", ((TextView) row.findViewById(R.id.txtLike)).getText().toString());
        Ui.click(row.findViewById(R.id.btnLike));
        assertFalse(row.findViewById(R.id.imgLike).isSelected());
        assertEquals(0, praises(1101, WeiboRun.ME));
        // A newly laid-out row must show the count back at 1.
        assertEquals("1", ((TextView) WeiboRun.row(feed, "周末商场好热闹").findViewById(R.id.txtLike)).getText().toString());
    }

    @Test
    public void aLikeFromTheFeedStaysAfterTheDetailAndATapTakesItBack() {
        Activity feed = WeiboRun.openFeed(Ui.main());
        Ui.click(WeiboRun.row(feed, "新品拿铁上市").findViewById(R.id.btnLike));
        // Post 1102 reads 新品拿铁上市; the feed's like button alone stores the like.
        assertEquals(1, praises(1102, WeiboRun.ME));

        // the detail shows the like; back in the feed the row still shows it, so a tap takes it back
        Activity detail = detail(feed, "新品拿铁上市");
        assertTrue(detail.findViewById(R.id.imgLike).isSelected());
        Ui.click(detail.findViewById(R.id.toolbar_left));
        // After returning, the feed row must still show the like and both likes; a second tap then
        // takes it away, from 2 down to 1.
        View row = WeiboRun.row(feed, "新品拿铁上市");
        assertTrue(row.findViewById(R.id.imgLike).isSelected());
        assertEquals("2", ((TextView) row.findViewById(R.id.txtLike)).getText().toString());
        Ui.click(row.findViewById(R.id.btnLike));
        assertEquals(0, praises(1102, WeiboRun.ME));
        row = WeiboRun.row(feed, "新品拿铁上市");
        assertFalse(row.findViewById(R.id.imgLike).isSelected());
        assertEquals("1", ((TextView) row.findViewById(R.id.txtLike)).getText().toString());
    }

    @Test
    public void onlyOwnPostsAndCommentsCanBeDeleted() {
        Activity feed = WeiboRun.openFeed(Ui.main());
        Activity others = detail(feed, "周末商场好热闹");
        assertEquals(View.GONE, others.findViewById(R.id.bottomDelete).getVisibility());
        // a long press on one's own comment asks, then deletes it; others' comments ask nothing
        android.app.Dialog shown = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Long presses go to rows actually laid out in the list, found by shownRow, not to
        // adapter-built copies.
        WeiboRun.shownRow(others, "欢迎光临").performLongClick();
        assertEquals(shown, org.robolectric.shadows.ShadowDialog.getLatestDialog());
        WeiboRun.shownRow(others, "确实人很多").performLongClick();
        WeiboRun.positive();
        // Comment 1201 is the one reading 确实人很多; confirming the dialog removes it from the store.
        assertNull(WeiboRun.item(server, "weiboComments", 1201));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());

        Activity mine = detail(feed, "今天买到了心仪的衣服");
        View delete = mine.findViewById(R.id.bottomDelete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        Ui.click(delete);
        WeiboRun.positive();
        // Post 1103 reads 今天买到了心仪的衣服; a confirmed delete removes it from the store and finishes
        // the detail.
        assertNull(WeiboRun.item(server, "weiboMsgs", 1103));
        assertTrue(mine.isFinishing());
    }

    @Test
    public void aFailedDeleteKeepsThePostShown() {
        Activity feed = WeiboRun.openFeed(Ui.main());
        Activity mine = detail(feed, "今天买到了心仪的衣服");
        // Stopped after the detail is open, so only the delete request fails.
        server.stop();
        Ui.click(mine.findViewById(R.id.bottomDelete));
        WeiboRun.positive();
        // Waits up to 3000 for the failure toast, because the failed request answers later.
        Ui.until(() -> "操作失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()), 3000);
        assertEquals("操作失败，请稍后再试", ShadowToast.getTextOfLatestToast());
        assertFalse(mine.isFinishing());
        assertNotNull(WeiboRun.row(feed, "今天买到了心仪的衣服"));
    }

    @Test
    public void aFailedCommentKeepsTheText() {
        Activity detail = detail("周末商场好热闹");
        WeiboEditText input = (WeiboEditText) detail.findViewById(R.id.et_content);
        input.setText("发不出去");
        // The server stops after typing but before sending, so the send fails and the typed text
        // must stay.
        server.stop();
        Ui.settle(600);
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        Ui.settle(1500);
        assertEquals("发不出去", input.getText().toString());
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }
}
