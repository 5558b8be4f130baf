package com.bradetec.kingmo.games;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.bradetec.ar.sdk.view.MyAnimationDrawable;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.Ui;
import com.bradetec.kingmo.activity.CatchAwardActivity;
import com.bradetec.kingmo.activity.MainActivity;
import com.bradetec.kingmo.activity.old.Login;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import standin.MallServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** AR catch the prize (page 59): permissions, login, the camera, the game's resource pack from the server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ArCatchTest {

    private MallServer server;

    @Before
    public void start() throws Exception {
        server = GamesRun.server();
        // no pack left on the phone by another test
        delete(new File(MyAnimationDrawable.SDCARD_PATH));
    }

    private static void delete(File f) {
        File[] in = f.listFiles();
        for (int i = 0; in != null && i < in.length; i++) {
            delete(in[i]);
        }
        f.delete();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void page59AsksForCameraAndBluetoothThenLogin() {
        MainActivity main = Ui.main();
        assertSame(main, Ui.page(main, 59));
        assertEquals("权限获取失败", ShadowToast.getTextOfLatestToast());

        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.BLUETOOTH);
        assertEquals(Login.class, Ui.page(main, 59).getClass());
    }

    @Test
    public void theCameraOpensAndAPackTheServerLacksFailsToDownload() {
        GamesRun.games(server).getAsJsonObject("arcatch").remove("pack");
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.BLUETOOTH, Manifest.permission.RECORD_AUDIO);
        MainActivity main = Ui.main();
        GamesRun.logIn(main);
        Activity ar = Ui.page(main, 59);
        assertEquals(CatchAwardActivity.class, ar.getClass());

        // the camera's surface comes up: the camera opens and the pack named by the server is downloaded
        SurfaceView view = (SurfaceView) ar.findViewById(R.id.cameraview);
        ShadowSurfaceView.FakeSurfaceHolder holder = Shadows.shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback c : holder.getCallbacks()) {
            c.surfaceCreated(holder);
        }
        Ui.settle(2500);
        // the server holds no pack at that address: the download fails and a tap retries
        assertEquals("下载资源包失败,点击空白区域重试", ShadowToast.getTextOfLatestToast());

        // once the server has the pack, the retry fetches it and the next tap starts the game
        GamesRun.games(server).getAsJsonObject("arcatch").addProperty("pack", "src/test/resources/seed/award_show.zip");
        ar.findViewById(R.id.ar_view).performClick();
        Ui.settle(2500);
        assertTrue(new File(MyAnimationDrawable.SDCARD_PATH + "/ar-award/1.0/award_show/award-show.txt").isFile());
        ar.findViewById(R.id.ar_view).performClick();
        Ui.settle(300);
        assertEquals("开始游戏", ShadowToast.getTextOfLatestToast());
    }

    private static float after(Activity a, int id) {
        String t = ((TextView) a.findViewById(id)).getText().toString();
        return Float.parseFloat(t.replaceAll("^[^-0-9]*", ""));
    }

    @Test
    public void nearTheBeaconThePrizeIsFoundByPointingThePhoneAndCaught() throws Exception {
        GamesRun.compass();
        Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.BLUETOOTH, Manifest.permission.RECORD_AUDIO);
        MainActivity main = Ui.main();
        GamesRun.logIn(main);
        Activity ar = Ui.page(main, 59);
        SurfaceView view = (SurfaceView) ar.findViewById(R.id.cameraview);
        ShadowSurfaceView.FakeSurfaceHolder holder = Shadows.shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback c : holder.getCallbacks()) {
            c.surfaceCreated(holder);
        }
        GamesRun.hold(80, 0);
        Ui.settle(2000);
        // the server's pack was fetched and unpacked where the game reads its frames
        assertTrue(new File(MyAnimationDrawable.SDCARD_PATH + "/ar-award/1.0/award_show/award-show.txt").isFile());

        // walking up to the prize's beacon (1 m signal -59 dBm) starts the game
        byte[] record = new byte[30];
        byte[] head = {0x02, 0x01, 0x06, 0x1a, (byte) 0xff, 0x4c, 0x00, 0x02, 0x15};
        System.arraycopy(head, 0, record, 0, head.length);
        record[29] = (byte) -59;
        BluetoothDevice beacon = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback().onLeScan(beacon, -80, record);
        Ui.settle(300);
        assertNull(Ui.text(ar, "开始游戏"));
        for (int i = 0; i < 5; i++) {
            Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback().onLeScan(beacon, -52, record);
        }
        Ui.settle(300);
        assertEquals("开始游戏", ShadowToast.getTextOfLatestToast());

        // the user leaves the app and comes back: the camera's surface comes up again, the prize stays put
        float ud = after(ar, R.id.tv_px);
        float lr = after(ar, R.id.tv_pz);
        for (SurfaceHolder.Callback c : holder.getCallbacks()) {
            c.surfaceDestroyed(holder);
            c.surfaceCreated(holder);
        }
        Ui.settle(2000);
        assertEquals(ud, after(ar, R.id.tv_px), 0f);
        assertEquals(lr, after(ar, R.id.tv_pz), 0f);

        // point the phone where the prize is and tap it, until it stops running away
        for (int round = 0; round < 3 && !"抓到了！".equals(ShadowToast.getTextOfLatestToast()); round++) {
            Ui.settle(2500);
            GamesRun.hold(-after(ar, R.id.tv_px), after(ar, R.id.tv_pz));
            assertEquals(after(ar, R.id.tv_pz), after(ar, R.id.tv_z), 3f);
            Ui.settle(300);
            ar.findViewById(R.id.iv_catch).performClick();
            Ui.settle(300);
        }
        assertEquals("抓到了！", ShadowToast.getTextOfLatestToast());
        Ui.settle(3000);
        assertTrue(GamesRun.lotteryPrizeShown(server, ar));
    }
}
