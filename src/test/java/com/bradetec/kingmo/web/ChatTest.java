/*
 * Drives the chat page through the real UI against a MallServer seeded from WebRun.SEED, then
 * checks both what the server stored and what the screen shows. Each test gets a fresh server in
 * start() and opens page 12 as a logged-in member through openChat(), which also keeps the
 * activity in the chat field so stop() can pause and finish it before stopping the server. send()
 * types into the reply box, clicks send and waits, and lastSent() reads the newest entry of the
 * store's kf list with its contents URL-decoded.
 */
package com.bradetec.kingmo.web;

import android.app.Activity;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.Ui;
import com.bradetec.kingmo.activity.MainActivity;
import com.bradetec.kingmo.activity.old.ConversationActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.URLDecoder;

import standin.MallServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** Customer-service chat (page 12): messages go to the service, common questions answer at once. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ChatTest {

    private MallServer server;
    /**
     * Null until openChat() runs; stop() pauses and finishes it only when it was set.
     */
    private Activity chat;

    @Before
    public void start() throws Exception {
        server = WebRun.server(WebRun.SEED);
    }

    @After
    public void stop() {
        if (chat != null) {
            // leaving the screen stops its 10 s polling thread
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(chat);
            chat.finish();
        }
        server.stop();
    }

    private Activity openChat() {
        MainActivity main = Ui.main();
        WebRun.logIn(main);
        chat = Ui.page(main, 12);
        // Page 12 must land on ConversationActivity, so a login page or any other screen fails
        // here rather than later at a missing view.
        assertEquals(ConversationActivity.class, chat.getClass());
        return chat;
    }

    private static void send(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.umeng_fb_reply_content)).setText(text);
        Ui.click(chat.findViewById(R.id.umeng_fb_send));
        // The 2000 ms settle gives the send and the history sync time to reach the server and the
        // screen before the assertions read either.
        Ui.settle(2000);
    }

    private JsonObject lastSent() throws Exception {
        JsonArray kf = WebRun.web(server).getAsJsonArray("kf");
        // The newest message is the last element, so an empty kf list would give index -1 here and
        // throw.
        JsonObject last = kf.get(kf.size() - 1).getAsJsonObject();
        // The contents are stored URL-encoded, so they are decoded as UTF-8 and put back on the
        // returned object, letting the tests compare them with the typed text.
        last.addProperty("contents", URLDecoder.decode(last.get("contents").getAsString(), "UTF-8"));
        return last;
    }

    @Test
    public void aQuestionReachesTheServiceAndMatchingAnswersShow() throws Exception {
        Activity chat = openChat();
        send(chat, "停车");
        JsonObject sent = lastSent();
        assertEquals("停车", sent.get("contents").getAsString());
        assertEquals("member", sent.get("source").getAsString());
        // memberId is stored as a string, so the member number is compared in that form.
        assertEquals(String.valueOf(WebRun.MEMBER), sent.get("memberId").getAsString());

        // the synced history shows the service's greeting and the member's question, then the common answers
        assertNotNull(Ui.text(chat, "您好，有什么可以帮您？"));
        assertNotNull(Ui.text(chat, "停车怎么收费"));
        assertNotNull(Ui.text(chat, "会员每日免费停车 2 小时"));
        // A common question that does not match the typed word must not appear.
        assertNull(Ui.text(chat, "会员卡怎么办理"));
    }

    @Test
    public void aQuestionWithNoCommonAnswerGetsTheDefaultReply() throws Exception {
        Activity chat = openChat();
        send(chat, "洗手间在哪");
        assertEquals("洗手间在哪", lastSent().get("contents").getAsString());
        assertNotNull(Ui.text(chat, "客服暂时不在线"));
    }

    @Test
    public void aMessageWithAPlusSignShowsAsTyped() throws Exception {
        Activity chat = openChat();
        // URLDecoder turns a bare '+' into a space, so this text passes only if the '+' was
        // percent-encoded on the way out and also shows unchanged on screen.
        send(chat, "会员卡+停车券");
        assertEquals("会员卡+停车券", lastSent().get("contents").getAsString());
        assertNotNull(Ui.text(chat, "会员卡+停车券"));
    }

    @Test
    public void anEmptyMessageIsNotSent() {
        Activity chat = openChat();
        // Counting the kf entries first keeps the check independent of how many the seed holds.
        int before = WebRun.web(server).getAsJsonArray("kf").size();
        // Only spaces, which the page has to treat as an empty message.
        send(chat, "   ");
        assertEquals(before, WebRun.web(server).getAsJsonArray("kf").size());
    }
}
