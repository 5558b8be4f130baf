package com.bradetec.kingmo;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradetec.kingmo.activity.MainActivity;
import com.bradetec.kingmo.bean.CustomActionParam;
import com.bradetec.kingmo.helper.UmengCustomClickHelper;
import com.lidroid.xutils.HttpUtils;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/** Test helpers: let the main looper run while HTTP answers arrive, follow started activities, find and tap views. */
public final class Ui {

    private Ui() {
    }

    /** Runs the main looper for about the given time, so that posted HTTP callbacks and delays run. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Runs the main looper until the app shows what the test waits for, or about the given time has passed. */
    public static void until(BooleanSupplier shown, long millis) {
        for (long waited = 0; waited < millis && !shown.getAsBoolean(); waited += 100) {
            settle(100);
        }
    }

    /** A minute passes for the app's HTTP client: the GET answers it keeps for a minute (as xUtils does) are gone. */
    public static void aMinuteLater() {
        new HttpUtils().configHttpCacheSize(0).configHttpCacheSize(1024 * 100);
    }

    /** Starts the activity that the given one asked for last, if any; otherwise answers the given one. */
    public static Activity current(Activity from) {
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        if (next == null || next.getComponent() == null) {
            return from;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, next).setup();
            settle(1500);
            return current(c.get());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The app's main screen after its start (behind the splash's check), with the home page's own starts set aside. */
    public static MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(1500);
        while (Shadows.shadowOf(main).getNextStartedActivity() != null) {
            // the home page's own starts (welcome pager, update check) are not followed
        }
        return main;
    }

    /** Opens in-app page n the way home icons, messages and pushes do (custom action type 3). */
    public static Activity page(Activity from, int n) {
        new UmengCustomClickHelper().dealWithCustomAction(from, new CustomActionParam(3, String.valueOf(n)));
        return current(from);
    }

    /** The first shown view whose text contains the given text, or null. */
    public static TextView text(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView found = text(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static TextView text(Activity a, String text) {
        return text(a.getWindow().getDecorView(), text);
    }

    /** The first view of the given class in the tree, or null. */
    public static <T extends View> T find(View root, Class<T> cls) {
        if (cls.isInstance(root)) {
            return cls.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                T found = find(g.getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the view (or its nearest clickable parent) after the app's fast-click window. */
    public static void click(View v) {
        settle(600);
        View target = v;
        while (!target.hasOnClickListeners() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        target.performClick();
        settle(1200);
    }
}
