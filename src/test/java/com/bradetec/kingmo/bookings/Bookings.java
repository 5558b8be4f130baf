package com.bradetec.kingmo.bookings;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bradetec.kingmo.Ui;
import com.bradetec.kingmo.bean.CustomActionParam;
import com.bradetec.kingmo.bean.UserInfoSimple;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.kingmo.helper.MallHelper;
import com.bradetec.kingmo.helper.UmengCustomClickHelper;
import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.MallServer;

/** What the bookings tests share: the stand-in on the app's seed, a member who has logged in, the mall's venue shops. */
final class Bookings {

    static final int MEMBER = 7;

    private Bookings() {
    }

    static MallServer start(boolean loggedIn) throws Exception {
        MallServer server = MallServer.startForApp("src/test/resources/seed");
        Context app = RuntimeEnvironment.getApplication();
        // the mall (and its venue shops) as the app gets it at its start
        MallHelper.requestMall(app);
        Ui.settle(500);
        if (loggedIn) {
            // as Login stores the member after member/login
            new LoginHelper(app).saveAllUserInfo(new Gson().fromJson("{\"id\":" + MEMBER
                    + ",\"name\":\"zhangsan\",\"nickname\":\"张三\",\"phone\":\"13800138000\"}", UserInfoSimple.class));
        }
        return server;
    }

    /** Opens in-app page n as the home icons, messages and pushes do (UmengCustomClickHelper, type 3). */
    static Activity page(int n) {
        Activity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        new UmengCustomClickHelper().dealWithCustomAction(host, new CustomActionParam(3, String.valueOf(n)));
        return next(host);
    }

    /** The activity the given one started last (set up, callbacks settled), or the given one. */
    static Activity next(Activity from) {
        Activity a = Ui.current(from);
        Ui.settle(1500);
        return a;
    }

    static Fragment fragment(Activity a) {
        List<Fragment> all = ((FragmentActivity) a).getSupportFragmentManager().getFragments();
        return all.isEmpty() ? null : all.get(0);
    }

    /** Lets callbacks run until the screen shows the text (or the time is up); answers what it shows. */
    static String waitFor(Activity a, String text, long millis) {
        long end = System.currentTimeMillis() + millis;
        String shown = texts(a);
        while (!shown.contains(text) && System.currentTimeMillis() < end) {
            Ui.settle(300);
            shown = texts(a);
        }
        return shown;
    }

    static View view(Activity a, String idName) {
        int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
        return a.getWindow().getDecorView().findViewById(id);
    }

    static View view(View root, String idName) {
        int id = root.getResources().getIdentifier(idName, "id", "com.bradetec.kingmo");
        return root.findViewById(id);
    }

    static void click(View v) {
        v.performClick();
        Ui.settle(1200);
    }

    static void click(Activity a, String idName) {
        click(view(a, idName));
    }

    static void type(Activity a, String idName, String text) {
        ((TextView) view(a, idName)).setText(text);
    }

    /** Every text shown under the view (for checking what a screen shows). */
    static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    static String texts(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) v;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                collect(list.getAdapter().getView(i, null, list), sb);
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /** The rows an adapter view shows, made as the list makes them. */
    static List<View> rows(AdapterView<?> list) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(list.getAdapter().getView(i, null, list));
        }
        return rows;
    }

    /** The first list (or grid) under the view that shows rows. */
    static AdapterView<?> list(View v) {
        if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null
                && ((AdapterView<?>) v).getAdapter().getCount() > 0) {
            return (AdapterView<?>) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                AdapterView<?> got = list(((ViewGroup) v).getChildAt(i));
                if (got != null) {
                    return got;
                }
            }
        }
        return null;
    }

    static AdapterView<?> list(Activity a) {
        return list(a.getWindow().getDecorView());
    }

    /** Presses the positive button of the dialog shown last (the app's pickers and confirm dialogs). */
    static void pressPositive() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        click(view(d.getWindow().getDecorView(), "positiveButton"));
    }

    /** Turns the year wheel of the date/time picker shown last on by the given number of years. */
    static void turnYear(int years) {
        android.widget.NumberPicker year = firstWheel(org.robolectric.shadows.ShadowDialog.getLatestDialog()
                .getWindow().getDecorView());
        year.setValue(year.getValue() + years);
    }

    private static android.widget.NumberPicker firstWheel(View v) {
        if (v instanceof android.widget.NumberPicker) {
            return (android.widget.NumberPicker) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                android.widget.NumberPicker got = firstWheel(((ViewGroup) v).getChildAt(i));
                if (got != null) {
                    return got;
                }
            }
        }
        return null;
    }

    /** Presses the button with the given text on the dialog shown last. */
    static void pressDialogButton(String text) {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        View b = withText(d.getWindow().getDecorView(), text);
        click(b);
    }

    static View withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View got = withText(((ViewGroup) v).getChildAt(i), text);
                if (got != null) {
                    return got;
                }
            }
        }
        return null;
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String string(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }
}
