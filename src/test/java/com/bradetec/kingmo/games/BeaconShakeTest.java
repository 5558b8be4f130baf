package com.bradetec.kingmo.games;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.view.View;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.Ui;
import com.bradetec.kingmo.activity.MainActivity;
import com.bradetec.kingmo.activity.old.Login;
import com.bradetec.kingmo.helper.bluetooth.BluetoothLEController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import standin.MallServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** The iBeacon shake lottery (page 49): the nearest configured beacon decides what a shake gives. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BeaconShakeTest {

    /**
     * Each two-character pair is parsed as hex into one of the 16 bytes at offsets 9 to 24 of
     * every advertisement built by beacon().
     */
    private static final String UUID = "fda50693a4e24fb1afcfc6eb07647825";

    private MallServer server;
    /**
     * Held so beacon() can reach the LE scan callback that the open page registered through the
     * default adapter.
     */
    private ShadowBluetoothAdapter bluetooth;

    @Before
    public void start() throws Exception {
        server = GamesRun.server();
        GamesRun.accelerometer();
        GamesRun.speaker(R.raw.shake2);
        bluetooth = Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter());
        bluetooth.setEnabled(true);
        // the scanner of an earlier test's screen is not this one's
        java.lang.reflect.Field f = BluetoothLEController.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    @After
    public void stop() {
        server.stop();
    }

    private Activity open() {
        MainActivity main = Ui.main();
        // A logged-out visit to page 49 lands on Login; only after logIn does the same route open
        // the shake page, which must show 12 prizes left.
        assertEquals(Login.class, Ui.page(main, 49).getClass());
        GamesRun.logIn(main);
        Activity shake = Ui.page(main, 49);
        assertNotNull(Ui.text(shake, "今日剩余奖品 12 份"));
        return shake;
    }

    /** A beacon's advertisement as the radio hands it over: flags, then Apple's iBeacon frame. */
    private void beacon(int minor, int rssi) {
        byte[] record = new byte[30];
        byte[] head = {0x02, 0x01, 0x06, 0x1a, (byte) 0xff, 0x4c, 0x00, 0x02, 0x15};
        System.arraycopy(head, 0, record, 0, head.length);
        for (int i = 0; i < 16; i++) {
            record[9 + i] = (byte) Integer.parseInt(UUID.substring(2 * i, 2 * i + 2), 16);
        }
        record[25] = 0;
        record[26] = 10;
        record[27] = 0;
        // minor goes into byte 28 and also ends the device address, so minor 1 and minor 2 are two
        // devices (…:01 and …:02) that the page can tell apart.
        record[28] = (byte) minor;
        record[29] = (byte) 0xc5;
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:0" + minor);
        // Delivered as though the radio had just seen it; settle(200) lets the page take the
        // result in before the next advertisement.
        bluetooth.getSingleLeScanCallback().onLeScan(device, rssi, record);
        Ui.settle(200);
    }

    @Test
    public void nearTheLotteryBeaconEachOfAMembersDrawsWinsAPrizeThenTheLotteryRefuses() {
        Activity shake = open();
        // a member's three shakes each draw a stored prize, the fourth is refused; of 6 of each prize, 9 are left
        // whatever was drawn, shown once the app's minute-long GET cache has passed
        View result = shake.findViewById(R.id.shake_ret);
        // Four rounds: draws 0 to 2 must show a stored prize and draw 3 must not, which is what
        // comparing with draw < 3 checks.
        for (int draw = 0; draw < 4; draw++) {
            Ui.aMinuteLater();
            // Beacon 1 at -55 is stronger than beacon 2 at -85, so the lottery beacon counts as
            // the nearest.
            beacon(2, -85);
            beacon(1, -55);
            long shaken = System.currentTimeMillis();
            GamesRun.shake();
            // the popup shows the draw's answer; the app takes the next shake 3.5 s after this one
            for (int i = 0; i < 150 && (result.getVisibility() != View.VISIBLE
                    || System.currentTimeMillis() - shaken < 3600); i++) {
                Ui.settle(100);
            }
            assertEquals(draw < 3, GamesRun.lotteryPrizeShown(server, shake));
        }
        assertNotNull(Ui.text(shake, "今日抽奖次数已用完"));
        // Three won draws take the count from 12 to 9; the count arrives with a later request, so
        // this waits up to 5 s for it.
        Ui.until(() -> Ui.text(shake, "今日剩余奖品 9 份") != null, 5000);
        assertNotNull(Ui.text(shake, "今日剩余奖品 9 份"));
    }

    @Test
    public void nearTheShopBeaconAShakeShowsTheShopAndFarFromAllTheRules() {
        Activity shake = open();
        GamesRun.shake();
        Ui.settle(2500);
        // No beacon has been heard yet, so this first shake finds no activity area.
        assertNotNull(Ui.text(shake, "您当前不在活动区域"));

        beacon(1, -90);
        // Here beacon 2 is the stronger one (-50 against -90), so the shake must show the shop
        // beacon's text and image and no Bluetooth-zone text.
        beacon(2, -50);
        Ui.settle(2500);
        GamesRun.shake();
        Ui.settle(2500);
        assertNotNull(Ui.text(shake, "二楼咖啡店新品试饮"));
        assertEquals(View.VISIBLE, shake.findViewById(R.id.shake_ret_img).getVisibility());
        assertNull(Ui.text(shake, "蓝牙专区"));
    }

    @Test
    public void leavingThePageRightAfterAShakeKeepsTheSensorOffUntilThePageIsBack() {
        Activity shake = open();
        GamesRun.shakeThenLeaveAndComeBack(shake);
    }
}
