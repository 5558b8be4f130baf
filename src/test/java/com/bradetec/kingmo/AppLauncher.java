/*
 * A single Robolectric test used as a launcher rather than a check. It starts MallServer from the
 * seed files, builds the chosen activity, runs the looper and follows any started activity. It
 * then prints the visible view tree and saves a PNG of the screen. The system properties seed,
 * activity, wait and screen steer these steps.
 */
package com.bradetec.kingmo;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import standin.MallServer;

/**
 * Starts the app as Robolectric's host: the launcher activity of the manifest, or the one named by
 * -Dactivity=..., on the stand-in server (seeded from -Dseed=..., default: every file in src/test/resources/seed/),
 * prints the view tree with ids and texts and writes target/screen.png.
 * Run: mvn -q test -Dtest=AppLauncher [-Dactivity=com.bradetec.kingmo.activity.MainActivity]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void start() throws Exception {
        MallServer.startForApp(System.getProperty("seed", "src/test/resources/seed"));
        // Without -Dactivity, SplashActivity is started; the name must be a class on the test
        // classpath, or Class.forName throws.
        String name = System.getProperty("activity", "com.bradetec.kingmo.activity.SplashActivity");
        Intent intent = new Intent(Intent.ACTION_MAIN).setComponent(
                new ComponentName("com.bradetec.kingmo", name));
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // -Dwait gives how many milliseconds the main looper runs, 3000 by default.
        Ui.settle(Long.getLong("wait", 3000));
        // Follows the chain of requested starts, such as from splash to main, and returns the last
        // activity.
        Activity shown = Ui.current(activity);
        System.out.println("== activity: " + shown.getClass().getName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing dialog has its own window, so its decor view is dumped instead, while the
        // screenshot still draws only the activity's window.
        View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
                : shown.getWindow().getDecorView();
        if (root != shown.getWindow().getDecorView()) {
            System.out.println("== dialog over the activity:");
        }
        dump(root, 0);
        View screen = shown.getWindow().getDecorView();
        // Keeps the bitmap at least 1x1, since createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()),
                Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(System.getProperty("screen", "target/screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + System.getProperty("screen", "target/screen.png"));
    }

    private static void dump(View v, int depth) {
        // Gone views are skipped together with their children; invisible ones are still printed.
        if (v.getVisibility() == View.GONE) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < depth; i++) {
            sb.append("  ");
        }
        sb.append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            // getResourceEntryName throws for ids that are not resource entries, and such views
            // print without a name.
            try {
                sb.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (Exception ignored) {
            }
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(" \"").append(((TextView) v).getText()).append('"');
        }
        System.out.println(sb);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), depth + 1);
            }
        }
    }
}
