package com.bradetec.kingmo.games;

import android.Manifest;
import android.app.Activity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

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

import standin.MallServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/** Job 49: AR catch the prize (page 59): permissions, login, the camera and the game's resource pack. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ArCatchTest {

    private MallServer server;

    @Before
    public void start() throws Exception {
        server = GamesRun.server();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void page59AsksForCameraAndBluetoothThenLogin() {
        MainActivity main = GamesRun.main();
        assertSame(main, GamesRun.page(main, 59));
        assertEquals("权限获取失败", ShadowToast.getTextOfLatestToast());

        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.BLUETOOTH);
        assertEquals(Login.class, GamesRun.page(main, 59).getClass());
    }

    @Test
    public void theCameraOpensAndTheResourcePackIsFetched() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.BLUETOOTH, Manifest.permission.RECORD_AUDIO);
        MainActivity main = GamesRun.main();
        GamesRun.logIn(main);
        Activity ar = GamesRun.page(main, 59);
        assertEquals(CatchAwardActivity.class, ar.getClass());

        // the camera's surface comes up: the camera opens and the pack named by the server is downloaded
        SurfaceView view = (SurfaceView) ar.findViewById(R.id.cameraview);
        ShadowSurfaceView.FakeSurfaceHolder holder = Shadows.shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback c : holder.getCallbacks()) {
            c.surfaceCreated(holder);
        }
        Ui.settle(2500);
        // the stand-in holds no pack at that address: the download fails and a tap retries
        assertEquals("下载资源包失败,点击空白区域重试", ShadowToast.getTextOfLatestToast());
    }
}
