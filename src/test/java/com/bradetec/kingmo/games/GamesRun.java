package com.bradetec.kingmo.games;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;

import com.bradetec.kingmo.Ui;
import com.bradetec.kingmo.bean.UserInfoSimple;
import com.bradetec.kingmo.helper.LoginHelper;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import standin.MallServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** What the games tests share: the stand-in, the app's start, its page router, a member, the accelerometer. */
final class GamesRun {

    static final int MEMBER = 8801;
    private static final Sensor ACCELEROMETER = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private static final Sensor MAGNETIC = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);

    private GamesRun() {
    }

    static MallServer server() throws IOException {
        return MallServer.startForApp("src/test/resources/seed");
    }

    static JsonObject games(MallServer server) {
        return server.store().getAsJsonObject("games");
    }

    /** Whether the screen shows one of the prizes stored for the shake lottery. */
    static boolean lotteryPrizeShown(MallServer server, Activity a) {
        for (com.google.gson.JsonElement p : games(server).getAsJsonObject("beaconShake").getAsJsonArray("lottery")) {
            if (Ui.text(a, p.getAsJsonObject().get("awardName").getAsString()) != null) {
                return true;
            }
        }
        return false;
    }

    static void logIn(Activity a) {
        UserInfoSimple user = new Gson().fromJson("{\"id\": " + MEMBER + ", \"name\": \"13900000017\", \"phone\": \"13900000017\","
                + " \"nickname\": \"游戏会员\"}", UserInfoSimple.class);
        new LoginHelper(a).saveAllUserInfo(user);
        Ui.settle(300);
    }

    /** Lets the speaker play the app's raw sounds (MediaPlayer.create finds them). */
    static void speaker(int... raws) {
        Context c = RuntimeEnvironment.getApplication();
        for (int raw : raws) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + c.getPackageName() + "/" + raw),
                    new ShadowMediaPlayer.MediaInfo(800, 0));
        }
    }

    /** Gives the device an accelerometer (before the screen opens). */
    static void accelerometer() {
        ShadowSensorManager sm = Shadows.shadowOf((SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE));
        sm.addSensor(ACCELEROMETER);
    }

    /** Gives the device a compass (accelerometer and magnetic field sensor). */
    static void compass() {
        accelerometer();
        Shadows.shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE))
                .addSensor(MAGNETIC);
    }

    /**
     * The phone held still, tilted up from flat by tilt degrees (90 = upright) and turned so that its camera
     * faces heading degrees east of north: what its accelerometer and magnetometer read, a few times over.
     */
    static void hold(double tilt, double heading) {
        ShadowSensorManager sm = Shadows.shadowOf((SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE));
        double t = Math.toRadians(tilt);
        double h = Math.toRadians(heading);
        // world (east, north, up) into the phone's axes: first undo the heading, then the tilt
        float[] gravity = toPhone(new double[]{0, 0, 9.81}, t, h);
        float[] field = toPhone(new double[]{0, 20, -40}, t, h);
        for (int i = 0; i < 40; i++) {
            sm.sendSensorEventToListeners(SensorEventBuilder.newBuilder(ACCELEROMETER, gravity)
                    .setTimestamp(System.nanoTime()).build());
            sm.sendSensorEventToListeners(SensorEventBuilder.newBuilder(MAGNETIC, field)
                    .setTimestamp(System.nanoTime()).build());
        }
    }

    private static float[] toPhone(double[] w, double t, double h) {
        // rotate about the up axis by the heading (clockwise seen from above)
        double x = w[0] * Math.cos(h) - w[1] * Math.sin(h);
        double y = w[0] * Math.sin(h) + w[1] * Math.cos(h);
        double z = w[2];
        // then about the phone's x axis by the tilt
        return new float[]{(float) x, (float) (y * Math.cos(t) + z * Math.sin(t)), (float) (-y * Math.sin(t) + z * Math.cos(t))};
    }

    /** The phone at rest, then swung hard to one side and back, as the accelerometer reports it. */
    static void shake() {
        ShadowSensorManager sm = Shadows.shadowOf((SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE));
        float[][] readings = {{0f, 0f, 9.8f}, {0f, 0f, 9.8f}, {52f, 14f, 9.8f}, {-48f, -10f, 9.8f}};
        for (float[] r : readings) {
            SensorEvent e = SensorEventBuilder.newBuilder(ACCELEROMETER, r).setTimestamp(System.nanoTime()).build();
            sm.sendSensorEventToListeners(e);
            Ui.settle(150);
        }
    }

    /** The phone swung hard one way and back, and the user leaves the page at once, before the app's own second
     * after the shake, and later comes back: the sensor stays off while the page is away, and is on again after. */
    static void shakeThenLeaveAndComeBack(Activity shake) {
        SensorManager sm = (SensorManager) shake.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager sensors = Shadows.shadowOf(sm);
        // the phone swung hard one way and back, and the user leaves at once, before the app's own second after it
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(ACCELEROMETER, new float[]{52f, 14f, 9.8f})
                .setTimestamp(System.nanoTime()).build());
        Ui.settle(100);
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(ACCELEROMETER, new float[]{-48f, -10f, 9.8f})
                .setTimestamp(System.nanoTime()).build());
        assertTrue(sensors.getListeners().isEmpty()); // the shake was taken
        // the user leaves and later comes back, as the system pauses and resumes a page
        ReflectionHelpers.callInstanceMethod(Activity.class, shake, "performPause");
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertTrue(sensors.getListeners().isEmpty());
        ReflectionHelpers.callInstanceMethod(Activity.class, shake, "performResume",
                ReflectionHelpers.ClassParameter.from(boolean.class, false), ReflectionHelpers.ClassParameter.from(String.class, "back"));
        assertFalse(sensors.getListeners().isEmpty());
    }

    /** The first shown view of the given kind. */
    static <T extends View> T first(View root, Class<T> kind) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (kind.isInstance(root)) {
            return kind.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = first(((ViewGroup) root).getChildAt(i), kind);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
