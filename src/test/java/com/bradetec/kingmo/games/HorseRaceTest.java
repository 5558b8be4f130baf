package com.bradetec.kingmo.games;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.Ui;
import com.bradetec.kingmo.activity.MainActivity;
import com.bradetec.kingmo.activity.old.ScanCodeActivity;
import com.bradetec.kingmo.fragment.racing.HorseGameActivity;
import com.bradetec.kingmo.helper.ShakeDetector;
import com.bradetec.kingmo.view.HorseResultDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;

import standin.MallServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The horse race (page 48): scan the group's code, wait for the start, shake to run, see the rank. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HorseRaceTest {

    private MallServer server;

    @Before
    public void start() throws Exception {
        server = GamesRun.server();
        GamesRun.accelerometer();
        GamesRun.speaker(R.raw.horse_cry);
        // The scan button opens the camera scanner, so the permission is granted before any test
        // taps it.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void stop() {
        // Runs in teardown, so it happens whether or not the test failed.
        ShakeDetector.destroy();
        server.stop();
    }

    private JsonObject group() {
        // The first group in the stored horse data; it is edited in place, and the tests rely on
        // the app seeing those changes on its next request.
        return GamesRun.games(server).getAsJsonObject("horse").getAsJsonArray("groups").get(0).getAsJsonObject();
    }

    /** Page 48, log in, tap the scan button and enter the group's code on the scanner. */
    private Activity scan(String code) {
        MainActivity main = Ui.main();
        GamesRun.logIn(main);
        Activity race = Ui.page(main, 48);
        // logIn's phone 13900000017 is shown masked as 139****0017, which proves the member was
        // picked up.
        assertNotNull(Ui.text(race, "139****0017"));
        race.findViewById(R.id.scan_btn).performClick();
        Ui.settle(800);
        Activity scanner = Ui.current(race);
        assertEquals(ScanCodeActivity.class, scanner.getClass());
        // The scanner's first visible EditText takes the code instead of a camera read.
        GamesRun.first(scanner.getWindow().getDecorView(), EditText.class).setText(code);
        Ui.text(scanner, "确定").performClick();
        // 1.5 s lets the scanner submit the code and the race page act on the answer.
        Ui.settle(1500);
        return race;
    }

    @Test
    public void shakingThroughTheRaceReportsTheShakesAndShowsTheRank() {
        Activity race = scan("G2026A");
        // A known code moves on from the race page to the game, which waits for other players.
        Activity game = Ui.current(race);
        assertEquals(HorseGameActivity.class, game.getClass());
        assertNotNull(Ui.text(game, "等待其他选手加入"));

        // State 2 with two participants starts the race: the timer row must show and the gray
        // cover must be gone.
        group().addProperty("state", 2);
        group().addProperty("participantNum", 2);
        // the app's GET cache (xUtils) keeps a status answer for 60 s: let that minute pass
        Ui.aMinuteLater();
        Ui.settle(2000);
        assertEquals(View.VISIBLE, game.findViewById(R.id.time_ll).getVisibility());
        assertEquals(View.GONE, game.findViewById(R.id.gray_rl).getVisibility());
        // Each shake() is four readings settled 150 ms apart, so three shakes take about 1.8 s of
        // looper time.
        for (int i = 0; i < 3; i++) {
            GamesRun.shake();
        }
        Ui.settle(1500);
        JsonObject racer = group().getAsJsonArray("racers").get(0).getAsJsonObject();
        // Checks for at least three rather than exactly three; the racer's JSON becomes the
        // failure message.
        assertTrue(racer.toString(), racer.get("shakeCount").getAsInt() >= 3);

        // Group status 3 plus a matchRank is what the next report gets back, and the dialog must
        // then show the rank's description.
        racer.addProperty("groupStatus", 3);
        racer.add("matchRank", JsonParser.parseString(
                "{\"order\": 1, \"prizeInfo\": \"电影票两张\", \"elapsedTime\": 12, \"description\": \"第 1 名！获得电影票两张\"}"));
        GamesRun.shake();
        Ui.settle(1500);
        Dialog result = ShadowDialog.getLatestDialog();
        assertTrue(result.isShowing());
        assertNotNull(Ui.text(result.getWindow().getDecorView(), "第 1 名！获得电影票两张"));
    }

    @Test
    public void theRankStaysShownWhenTheNetworkDropsAndReturns() {
        Activity game = Ui.current(scan("G2026A"));
        assertEquals(HorseGameActivity.class, game.getClass());
        group().addProperty("state", 2);
        Ui.aMinuteLater();
        // Polls for up to 5 s instead of using a fixed settle, and ends as soon as the timer row
        // shows.
        Ui.until(() -> game.findViewById(R.id.time_ll).getVisibility() == View.VISIBLE, 5000);
        JsonObject racer = group().getAsJsonArray("racers").get(0).getAsJsonObject();
        racer.addProperty("groupStatus", 3);
        racer.add("matchRank", JsonParser.parseString(
                "{\"order\": 1, \"prizeInfo\": \"电影票两张\", \"elapsedTime\": 12, \"description\": \"第 1 名！获得电影票两张\"}"));
        GamesRun.shake();
        Ui.until(() -> ShadowDialog.getLatestDialog() instanceof HorseResultDialog, 5000);
        Dialog result = ShadowDialog.getLatestDialog();
        assertNotNull(Ui.text(result.getWindow().getDecorView(), "第 1 名！获得电影票两张"));

        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same NetworkInfo can be put back after the drop.
        NetworkInfo connected = cm.getActiveNetworkInfo();
        ShadowConnectivityManager net = Shadows.shadowOf(cm);
        net.setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling the main looper after each broadcast lets the receiver run before the network
        // changes again; after the drop and the return, the dialog must still be showing.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        net.setActiveNetworkInfo(connected);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(result.isShowing());
    }

    @Test
    public void anUnknownGroupCodeJoinsNoRace() {
        Activity race = scan("NO-SUCH-GROUP");
        // No game activity starts for the unknown code, so the race page is still the current one.
        assertSame(race, Ui.current(race));
    }

    @Test
    public void losingTheNetworkDuringTheRaceIsShown() {
        Activity game = Ui.current(scan("G2026A"));
        assertEquals(HorseGameActivity.class, game.getClass());
        Context app = RuntimeEnvironment.getApplication();
        // The network is dropped and not restored; half a second later the latest dialog must be
        // showing the network text.
        Shadows.shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Ui.settle(500);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertNotNull(Ui.text(d.getWindow().getDecorView(), "请检查您的网络"));
    }
}
