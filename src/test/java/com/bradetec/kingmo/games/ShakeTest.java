/*
 * Robolectric tests of the shake page, opened as page 19 after sign-in. A simulated accelerometer
 * shake starts a draw, and the prize shown must match one of the awards the server holds in its
 * "shake" games data. The remaining-tries line counts down until the daily limit message appears.
 * Each test gets a fresh server and sensor setup in start, and stop shuts the server down.
 */
package com.bradetec.kingmo.games;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.Ui;
import com.bradetec.kingmo.activity.MainActivity;
import com.google.gson.JsonElement;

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
import static org.junit.Assert.assertTrue;

/** Shake the phone on page 19 (home shake) for a prize. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShakeTest {

    /**
     * Kept so stop can shut it down and storedPrize can read the awards it answers with.
     */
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
    public void eachShakeDrawsAStoredPrizeAndCountsTheTimesDown() {
        MainActivity main = Ui.main();
        GamesRun.logIn(main);
        Activity shake = Ui.page(main, 19);
        // No prize text is on the page before the first shake, so any later prize comes from a
        // draw.
        assertNull(Ui.text(shake, "优惠券"));

        // a new member has three shakes, a minute apart (the page reads the times left anew): each draws one of
        // the stored prizes and counts one down
        for (int left = 2; left >= 0; left--) {
            // The minute step comes before each shake, so even the first draw in the loop is
            // spaced from the page opening.
            Ui.aMinuteLater();
            GamesRun.shake();
            // 2500 ms lets the draw's request answer and the result panel appear before it is
            // read.
            Ui.settle(2500);
            assertTrue(storedPrize(((TextView) shake.findViewById(R.id.shake_ret_text)).getText().toString()));
            assertEquals(View.VISIBLE, shake.findViewById(R.id.bottom_ll).getVisibility());
            // After the third shake left is 0 and no count line is expected; the checks after the
            // loop cover that case.
            if (left > 0) {
                assertNotNull(Ui.text(shake, "还可以摇 " + left + " 次"));
            }
            // The extra wait lets the result panel finish before the clock moves on for the next
            // shake.
            Ui.settle(1500);
        }
        // the last one shows no times left and no other try; then a shake wins nothing more
        assertNull(Ui.text(shake, "还可以摇"));
        assertEquals(View.GONE, shake.findViewById(R.id.cancel_rel).getVisibility());
        Ui.aMinuteLater();
        GamesRun.shake();
        Ui.settle(2500);
        assertNotNull(Ui.text(shake, "今天的摇奖次数已用完"));
        assertEquals(View.GONE, shake.findViewById(R.id.bottom_ll).getVisibility());
    }

    private boolean storedPrize(String shown) {
        // Compares the shown text with each award's awardDescription, in the games data the server
        // currently returns; false when none is equal.
        for (JsonElement a : GamesRun.games(server).getAsJsonObject("shake").getAsJsonArray("awards")) {
            if (a.getAsJsonObject().get("awardDescription").getAsString().equals(shown)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aStillPhoneDrawsNothingAndAServerErrorWinsNothing() {
        MainActivity main = Ui.main();
        GamesRun.logIn(main);
        Activity shake = Ui.page(main, 19);
        Ui.settle(4000);
        // Four seconds with no shake must not bring up a win message.
        assertNull(Ui.text(shake, "恭喜"));

        // With the awards list taken out of the shake data, the next draw has no prize to give and
        // the page shows its nothing-won text.
        GamesRun.games(server).getAsJsonObject("shake").remove("awards");
        GamesRun.shake();
        Ui.settle(2500);
        assertNotNull(Ui.text(shake, "什么也没摇到"));
    }

    @Test
    public void leavingThePageRightAfterAShakeKeepsTheSensorOffUntilThePageIsBack() {
        MainActivity main = Ui.main();
        GamesRun.logIn(main);
        Activity shake = Ui.page(main, 19);
        // The helper performs the shake, the leaving and the checks; this test only brings the
        // page up.
        GamesRun.shakeThenLeaveAndComeBack(shake);
    }
}
