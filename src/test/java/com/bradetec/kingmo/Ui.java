package com.bradetec.kingmo;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/** Test helpers: let the main looper run while HTTP answers arrive, and follow started activities. */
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
}
