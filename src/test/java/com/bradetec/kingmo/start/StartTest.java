/*
 * Checks the app's start-up against a MallServer started from the seed before each test.
 * SplashActivity must raise a signature warning. MainActivity must fill its icon grid from the
 * store's home data, or leave the grid without an adapter once home is removed. A flash sale added
 * to the store must show a countdown strip that opens it. The layout test pages through the
 * welcome pager, opens each entry point with a real touch and walks every screen it reaches. Along
 * the way it gathers problems as text lines: controls of 0 px, controls lying off screen, and
 * controls a touch at their centre doesn't reach.
 */
package com.bradetec.kingmo.start;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.Ui;
import com.bradetec.kingmo.activity.MainActivity;
import com.bradetec.kingmo.activity.SplashActivity;
import com.bradetec.kingmo.view.SuspendButtonLayout;
import com.bradetec.kingmo.view.WelcomeScroller;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import standin.MallServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/**
 * The launcher's signature check refuses this build; the home page shows the stand-in's data, and each way in from it
 * fits a phone.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private MallServer server;

    @Before
    public void setUp() throws Exception {
        server = MallServer.startForApp("src/test/resources/seed");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void splashRefusesBuildNotSignedByTheMaker() {
        // Building the activity is enough; the latest alert dialog's message view must mention
        // 签名异常.
        Robolectric.buildActivity(SplashActivity.class).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        TextView message = dialog.findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains("签名异常"));
    }

    @Test
    public void homeShowsTheIconsTheServerSends() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The two-second settle lets the home request return before the grid is read.
        Ui.settle(2000);
        GridView icons = main.findViewById(R.id.gv_home_item_inner);
        assertEquals(server.store().getAsJsonObject("home").getAsJsonArray("iconObjects").size(),
                icons.getAdapter().getCount());
        // each icon shows its own image from the stand-in (one plain colour each), so no two look alike
        Set<Integer> colours = new HashSet<>();
        // Only laid-out children are sampled, one pixel at (0,0) each; the set reaches the adapter
        // count only if every icon's top-left pixel differs.
        for (int i = 0; i < icons.getChildCount(); i++) {
            Drawable shown = ((ImageView) icons.getChildAt(i).findViewById(R.id.iv_home_inner_icon)).getDrawable();
            colours.add(((BitmapDrawable) shown).getBitmap().getPixel(0, 0));
        }
        assertEquals(icons.getAdapter().getCount(), colours.size());
    }

    @Test
    public void homeStaysEmptyWhenTheServerAnswersAnError() {
        // With home removed from the store, the grid must never receive an adapter.
        server.store().remove("home");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.settle(2000);
        GridView icons = main.findViewById(R.id.gv_home_item_inner);
        assertEquals(null, icons.getAdapter());
    }

    @Test
    public void homeShowsTheFlashSaleWithItsCountdown() {
        // Times are in epoch seconds. The sale started 60 s ago and ends 2 h 30 s from now, so
        // 7230 s remain, whose hour part shows as "02".
        long now = System.currentTimeMillis() / 1000;
        JsonObject sale = JsonParser.parseString("{\"secKill\": {\"id\": 8801, \"name\": \"整点秒杀\", "
                + "\"subjectIcon\": \"/upload/seckill.png\", \"startTime\": " + (now - 60) + ", \"endTime\": "
                + (now + 2 * 3600 + 30) + ", \"goodsSkus\": [{\"id\": 1}]}}").getAsJsonObject();
        server.store().getAsJsonObject("home").add("secKill", sale);
        MainActivity main = Ui.main();
        View strip = main.findViewById(R.id.seckill_linear);
        assertEquals(View.VISIBLE, strip.getVisibility());
        // While the countdown strip shows, rl_home_seckill must be gone.
        assertEquals(View.GONE, main.findViewById(R.id.rl_home_seckill).getVisibility());
        assertEquals("距结束还有", ((TextView) strip.findViewById(R.id.tv_timer_hint)).getText().toString());
        assertEquals("02", ((TextView) strip.findViewById(R.id.tv_timer_hour)).getText().toString());
        Ui.click(strip);
        Intent opened = Shadows.shadowOf(main).getNextStartedActivity();
        // The opened screen gets the sale id 8801 in its "bundle" extra.
        assertEquals(8801, opened.getBundleExtra("bundle").getInt("id"));
    }

    /**
     * On a phone of 360 x 740 dp, each way in from the home screen is taken by a touch, and on each screen it opens
     * every control shows (no 0 px), lies on the screen (or in something that scrolls) and takes a touch at its centre.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h740dp-xhdpi")
    public void eachWayInFromTheStartFitsThePhone() {
        MainActivity main = Ui.main();
        View home = main.getWindow().getDecorView();
        // The pager's first child holds the pages. Each pass touches the page at x = 0 and waits
        // up to 3000 ms for the pager to go or another page to slide in; the loop ends once no
        // WelcomeScroller remains.
        while (Ui.find(home, WelcomeScroller.class) != null) {
            ViewGroup pager = (ViewGroup) Ui.find(home, WelcomeScroller.class).getChildAt(0);
            View page = shownPage(pager);
            touch(page);
            Ui.until(() -> Ui.find(home, WelcomeScroller.class) == null || page != shownPage(pager), 3000);
        }
        // Faults are collected rather than asserted one by one, so the final assert lists every
        // problem found.
        List<String> faults = new ArrayList<>();
        check(main, "the home screen", faults);
        for (int id : new int[] {R.id.iv_config, R.id.rl_login, R.id.icon_area_ll, R.id.iv_search, R.id.iv_wifi,
                R.id.use_the_card}) {
            Activity opened = open(main, main.findViewById(id), faults);
            // On the settings screen the hotline row must raise a dialog; check inspects that
            // dialog, and dismissing it stops it from masking later screens.
            if (id == R.id.iv_config) {
                touch(opened.findViewById(R.id.ll_hotline));
                Ui.until(() -> ShadowDialog.getLatestDialog() != null, 3000);
                check(opened, "the hotline dialog", faults);
                ShadowDialog.getLatestDialog().dismiss();
            }
            // Register and find-password are each opened from the login screen, not from home.
            if (id == R.id.rl_login) {
                open(opened, opened.findViewById(R.id.tv_login_free_register), faults);
                open(opened, opened.findViewById(R.id.tv_login_find_password1), faults);
            }
        }
        // Only the laid-out children of each grid are opened, each from the home activity.
        for (int grid : new int[] {R.id.gv_home_item_inner, R.id.gv_home_item_bottom}) {
            ViewGroup icons = main.findViewById(grid);
            for (int i = 0; i < icons.getChildCount(); i++) {
                open(main, icons.getChildAt(i), faults);
            }
        }
        open(main, ((SuspendButtonLayout) main.findViewById(R.id.rl_suspend_button)).getImageMain(), faults);
        assertEquals("", String.join("\n", faults));
    }

    /** Touches the view at its centre, as a finger does, checks the screen that the touch opened and answers it. */
    private static Activity open(Activity from, View v, List<String> faults) {
        // peekNextStartedActivity waits for a start without consuming it, so Ui.current can still
        // follow it; assertNotSame stops the test when the touch starts nothing.
        touch(v);
        Ui.until(() -> Shadows.shadowOf(from).peekNextStartedActivity() != null, 3000);
        Activity opened = Ui.current(from);
        assertNotSame("a touch on " + name(v) + " opens nothing", from, opened);
        check(opened, "the screen that " + name(v) + " opens", faults);
        return opened;
    }

    private static void touch(View v) {
        // Settling first lets pending layout run before positions are read.
        Ui.settle(600);
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        // The point is the view's centre on screen: a view at (40, 100) of 80 x 48 px is touched
        // at (80, 124).
        float x = at[0] + v.getWidth() / 2f;
        float y = at[1] + v.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View root = v.getRootView();
        // Down and up at the same point, 50 ms apart, go through the root view, so the normal hit
        // test and click handling decide who gets them.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Each shown control of the screen (or of the dialog over it): its size, its place and whether a touch gets it. */
    private static void check(Activity a, String screen, List<String> faults) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog is used only while it is showing; otherwise the activity's own decor view is
        // checked.
        View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : a.getWindow().getDecorView();
        check(root, root, false, screen, faults);
    }

    private static void check(View root, View v, boolean scrolls, String screen, List<String> faults) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only views with click listeners and EditTexts are measured; any other view is only
        // walked into.
        if (v.hasOnClickListeners() || v instanceof EditText) {
            int[] at = new int[2];
            v.getLocationOnScreen(at);
            if (v.getWidth() == 0 || v.getHeight() == 0) {
                // A 0-px control counts as a fault only when it has something to show, so empty
                // placeholders pass.
                if (shows(v)) {
                    faults.add(screen + ": " + name(v) + " is 0 px");
                }
            } else if (!scrolls && (at[0] < 0 || at[1] < 0 || at[0] + v.getWidth() > root.getWidth()
                    || at[1] + v.getHeight() > root.getHeight())) {
                // Bounds are compared with the root's size; below a scrolling ancestor, placement
                // and reach are not checked, since scrolling can bring the control into view.
                faults.add(screen + ": " + name(v) + " lies off the screen");
            } else if (!scrolls && !within(v, reached(root, at[0] + v.getWidth() / 2, at[1] + v.getHeight() / 2))) {
                // The view hit at the control's centre must be the control or a view inside it; a
                // view drawn over it fails here.
                faults.add(screen + ": a touch on " + name(v) + " doesn't reach it");
            }
        }
        if (v instanceof ViewGroup) {
            // The flag is inherited, so every descendant of a ScrollView, a list or any class
            // named ViewPager is exempt.
            boolean inside = scrolls || v instanceof ScrollView || v instanceof HorizontalScrollView
                    || v instanceof AbsListView || v.getClass().getName().contains("ViewPager");
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                check(root, ((ViewGroup) v).getChildAt(i), inside, screen, faults);
            }
        }
    }

    /** A control that has something to show: a word, a picture, or a part that does. */
    private static boolean shows(View v) {
        if (v instanceof TextView) {
            // A TextView counts when it has text or a background, an ImageView when it has a
            // drawable, and a group when any visible child shows something.
            return ((TextView) v).getText().length() > 0 || v.getBackground() != null;
        }
        if (v instanceof ImageView) {
            return ((ImageView) v).getDrawable() != null;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View child = ((ViewGroup) v).getChildAt(i);
                if (child.getVisibility() == View.VISIBLE && shows(child)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The view that a touch at the point goes to: the top one there that takes touches, as Android hands them on. */
    private static View reached(View v, int x, int y) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        // Coordinates are on screen, and the right and bottom edges are excluded.
        if (v.getVisibility() != View.VISIBLE || x < at[0] || y < at[1] || x >= at[0] + v.getWidth()
                || y >= at[1] + v.getHeight()) {
            return null;
        }
        if (v instanceof ViewGroup) {
            // Children are searched last to first, since later children draw on top and take
            // touches first.
            for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
                View got = reached(((ViewGroup) v).getChildAt(i), x, y);
                if (got != null) {
                    return got;
                }
            }
        }
        // A group whose children miss returns itself only if it is clickable; otherwise null lets
        // the caller try earlier siblings.
        return v.isClickable() || v.isLongClickable() ? v : null;
    }

    private static boolean within(View control, View got) {
        // Walks up from the hit view through its parents; a null hit gives false.
        for (View p = got; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            if (p == control) {
                return true;
            }
        }
        return false;
    }

    private static View shownPage(ViewGroup pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            int[] at = new int[2];
            pager.getChildAt(i).getLocationOnScreen(at);
            // The page whose left edge sits at screen x = 0 is the shown one; a pager with none
            // fails the test.
            if (at[0] == 0) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("the welcome pager shows no page");
    }

    private static String name(View v) {
        // Views without an id borrow their parent's name, so a TextView with no id inside
        // LinearLayout #row reads "TextView in LinearLayout #row".
        String id = v.getId() != View.NO_ID ? " #" + v.getResources().getResourceEntryName(v.getId())
                : v.getParent() instanceof ViewGroup ? " in " + name((View) v.getParent()) : "";
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        return v.getClass().getSimpleName() + id + text;
    }
}
