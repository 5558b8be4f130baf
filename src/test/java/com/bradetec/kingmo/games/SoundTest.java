package com.bradetec.kingmo.games;

import android.Manifest;
import android.app.Activity;
import android.widget.EditText;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.Ui;
import com.bradetec.kingmo.activity.MainActivity;
import com.bradetec.kingmo.view.RippleLayout;
import com.bradetec.library.utils.ACache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.MallServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Jobs 53 (listen for an audio code, home listen) and 54 (send and receive tags by sound, page 51). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SoundTest {

    private MallServer server;

    @Before
    public void start() throws Exception {
        server = GamesRun.server();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void homeListenListensOnlyWhileThePageIsShown() {
        MainActivity main = GamesRun.main();
        // the home page's menu item "听一听"
        main.openListen();
        Activity listen = Ui.current(main);
        assertNotNull(GamesRun.text(listen, "听一听"));
        assertEquals("1", ACache.get(main).getAsString("ListenActivity"));

        new android.app.Instrumentation().callActivityOnPause(listen);
        assertEquals("0", ACache.get(main).getAsString("ListenActivity"));
    }

    @Test
    public void page51ChecksTheTagThenSendsAndReceives() {
        Activity page = GamesRun.page(GamesRun.main(), 51);
        EditText tag = (EditText) page.findViewById(R.id.et);
        RippleLayout send = (RippleLayout) page.findViewById(R.id.ripple_send);

        page.findViewById(R.id.send_centerImage).performClick();
        assertEquals("请输入tag", ShadowToast.getTextOfLatestToast());
        tag.setText("99999999999");
        page.findViewById(R.id.send_centerImage).performClick();
        assertEquals("超出数字范围，请缩减", ShadowToast.getTextOfLatestToast());
        assertFalse(send.isRippleAnimationRunning());

        tag.setText("65536");
        page.findViewById(R.id.send_centerImage).performClick();
        Ui.settle(500);
        assertTrue(send.isRippleAnimationRunning());
        page.findViewById(R.id.send_centerImage).performClick();
        assertFalse(send.isRippleAnimationRunning());

        RippleLayout receive = (RippleLayout) page.findViewById(R.id.ripple_receive);
        page.findViewById(R.id.receive_centerImage).performClick();
        Ui.settle(500);
        assertTrue(receive.isRippleAnimationRunning());
        page.findViewById(R.id.receive_centerImage).performClick();
        assertFalse(receive.isRippleAnimationRunning());
    }
}
