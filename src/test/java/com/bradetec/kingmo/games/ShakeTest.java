package com.bradetec.kingmo.games;

import android.app.Activity;
import android.view.View;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.Ui;
import com.bradetec.kingmo.activity.MainActivity;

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

/** Job 50: shake the phone on page 19 (home shake) for a prize. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShakeTest {

    private MallServer server;

    @Before
    public void start() throws Exception {
        server = GamesRun.server();
        GamesRun.accelerometer();
        GamesRun.speaker(R.raw.shake2);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void shakingWinsThePrizeAndShowsTheTimesLeft() {
        MainActivity main = Ui.main();
        GamesRun.logIn(main);
        Activity shake = Ui.page(main, 19);
        assertNull(Ui.text(shake, "优惠券"));

        GamesRun.shake();
        Ui.settle(2500);
        assertNotNull(Ui.text(shake, "恭喜摇到满100减20优惠券"));
        assertNotNull(Ui.text(shake, "还可以摇 2 次"));
        assertEquals(View.VISIBLE, shake.findViewById(R.id.bottom_ll).getVisibility());
    }

    @Test
    public void aStillPhoneDrawsNothingAndAServerErrorWinsNothing() {
        MainActivity main = Ui.main();
        GamesRun.logIn(main);
        Activity shake = Ui.page(main, 19);
        Ui.settle(4000);
        assertNull(Ui.text(shake, "恭喜"));

        GamesRun.games(server).getAsJsonObject("shake").remove("award");
        GamesRun.shake();
        Ui.settle(2500);
        assertNotNull(Ui.text(shake, "什么也没摇到"));
    }
}
