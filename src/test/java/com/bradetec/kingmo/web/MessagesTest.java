/*
 * Checks the message page opened as page 1. After WebRun.logIn it must list only this member's
 * messages, and clicking one must start the page it points at and change its status in the
 * server's news list. The second test skips the login and expects page 1 to open Login instead.
 */
package com.bradetec.kingmo.web;

import android.app.Activity;
import android.content.Intent;

import com.bradetec.kingmo.Ui;
import com.bradetec.kingmo.activity.MainActivity;
import com.bradetec.kingmo.activity.old.Login;
import com.bradetec.kingmo.bean.FragmentNestParamterInfo;
import com.bradetec.kingmo.fragment.HuoDongFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import standin.MallServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** The message centre (page 1): the member's messages, marked read when opened. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MessagesTest {

    private MallServer server;

    @Before
    public void start() throws Exception {
        server = WebRun.server(WebRun.SEED);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void memberSeesOwnMessagesAndOpeningOneMarksItRead() {
        MainActivity main = Ui.main();
        WebRun.logIn(main);
        Activity messages = Ui.page(main, 1);
        assertNotNull(Ui.text(messages, "您的会员积分已到账 200 分"));
        assertNotNull(Ui.text(messages, "圣诞嘉年华 12 月 20 日开幕"));
        // A message held in the seed that must not show for this member.
        assertNull(Ui.text(messages, "欢迎加入会员"));

        // a message that points at a page opens it (page 13: the mall's activities) and is marked read
        Ui.click(Ui.text(messages, "圣诞嘉年华 12 月 20 日开幕"));
        Intent opened = Shadows.shadowOf(messages).getNextStartedActivity();
        FragmentNestParamterInfo info = (FragmentNestParamterInfo) opened.getSerializableExtra("info");
        assertEquals(HuoDongFragment.class.getName(), info.getFragmentName());
        // Status 1 marks 6102 as read; the check reads the server store, not the screen.
        assertEquals(1, WebRun.item(server, "news", 6102).get("status").getAsInt());
        // The update leaves no newsIds field on the stored item.
        assertFalse(WebRun.item(server, "news", 6102).has("newsIds"));
        // The message that was not opened keeps status 0, so only the clicked one is marked.
        assertEquals(0, WebRun.item(server, "news", 6101).get("status").getAsInt());
    }

    @Test
    public void messagesNeedALogin() {
        MainActivity main = Ui.main();
        assertEquals(Login.class, Ui.page(main, 1).getClass());
    }
}
