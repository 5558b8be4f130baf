package com.bradetec.kingmo.weibo;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bradetec.kingmo.Ui;
import com.bradetec.kingmo.activity.MainActivity;
import com.bradetec.kingmo.bean.UserInfoSimple;
import com.bradetec.kingmo.helper.LoginHelper;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import standin.MallServer;

/** What the feed tests share: the stand-in on this part's seed, the app's start, the logged-in member, screen lookups. */
final class WeiboRun {

    static final String SEED = "src/test/resources/seed/weibo.json";
    static final int ME = 5001;

    private WeiboRun() {
    }

    static MallServer server() throws IOException {
        return MallServer.startForApp(SEED);
    }

    /** Leaves member 5001 (with a bound member card) logged in, the way the login page does. */
    static void logIn(Activity a) {
        JsonObject member = new JsonObject();
        member.addProperty("id", ME);
        member.addProperty("name", "13800005001");
        member.addProperty("nickname", "小美");
        member.addProperty("nicknameEncoded", "%E5%B0%8F%E7%BE%8E");
        member.addProperty("bindCrmVipcard", true);
        new LoginHelper(a).saveAllUserInfo(new Gson().fromJson(member, UserInfoSimple.class));
        Ui.settle(300);
    }

    /** Logs in and opens the feed from the home "dynamic" entry, the agreement already accepted. */
    static Activity openFeed(MainActivity main) {
        logIn(main);
        new LoginHelper(main).setFirstWeibo();
        dynamicEntry(main).performClick();
        return Ui.current(main);
    }

    /** The home page's "dynamic" (community) entry, in the home list's content view. */
    static View dynamicEntry(MainActivity main) {
        List<ListView> all = new ArrayList<ListView>();
        collect(main.getWindow().getDecorView(), all);
        for (ListView lv : all) {
            for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
                View entry = lv.getAdapter().getView(i, null, lv).findViewById(com.bradetec.kingmo.R.id.dynamic_linear);
                if (entry != null) {
                    return entry;
                }
            }
        }
        return null;
    }

    private static void collect(View v, List<ListView> into) {
        if (v instanceof ListView) {
            into.add((ListView) v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), into);
            }
        }
    }

    /** Follows what the activity started: explicit starts, or links (weibo schemes) the manifest resolves. */
    static Activity next(Activity from) {
        Intent next = Shadows.shadowOf(from).peekNextStartedActivity();
        if (next != null && next.getComponent() == null) {
            Shadows.shadowOf(from).getNextStartedActivity();
            ResolveInfo ri = from.getPackageManager().resolveActivity(next, 0);
            if (ri == null) {
                return from;
            }
            next.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
            Activity target = Robolectric.buildActivity(activityClass(ri.activityInfo.name), next).setup().get();
            Ui.settle(1500);
            return next(target);
        }
        return Ui.current(from);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(String name) {
        try {
            return (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    static JsonArray list(MallServer server, String name) {
        return server.store().getAsJsonArray(name);
    }

    /** How many entries of the stored list hold both given values (e.g. a member's likes of one post). */
    static int count(MallServer server, String name, String field, int value, String other, int otherValue) {
        int n = 0;
        for (JsonElement e : list(server, name)) {
            JsonObject o = e.getAsJsonObject();
            if (o.get(field).getAsInt() == value && o.get(other).getAsInt() == otherValue) {
                n++;
            }
        }
        return n;
    }

    static JsonObject item(MallServer server, String list, int id) {
        for (JsonElement e : list(server, list)) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The shown list views of the screen, in view-tree order. */
    static List<ListView> lists(View root, List<ListView> into) {
        if (root.getVisibility() == View.VISIBLE && root.isShown()) {
            if (root instanceof ListView) {
                into.add((ListView) root);
            }
            if (root instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) root;
                for (int i = 0; i < g.getChildCount(); i++) {
                    lists(g.getChildAt(i), into);
                }
            }
        }
        return into;
    }

    /** The row (laid out by its adapter) of the first shown list whose text contains the given text. */
    static View row(Activity a, String text) {
        for (ListView lv : lists(a.getWindow().getDecorView(), new ArrayList<ListView>())) {
            for (int i = 0; i < lv.getAdapter().getCount(); i++) {
                View row = lv.getAdapter().getView(i, null, lv);
                if (Ui.text(row, text) != null) {
                    return row;
                }
            }
        }
        return null;
    }

    /** The laid-out row (a child of a shown list) whose text contains the given text, or null. */
    static View shownRow(Activity a, String text) {
        for (ListView lv : lists(a.getWindow().getDecorView(), new ArrayList<ListView>())) {
            for (int i = 0; i < lv.getChildCount(); i++) {
                if (Ui.text(lv.getChildAt(i), text) != null) {
                    return lv.getChildAt(i);
                }
            }
        }
        return null;
    }

    /** Presses the positive button of the last dialog (material-dialogs or an AlertDialog). */
    static void positive() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (d instanceof com.afollestad.materialdialogs.MaterialDialog) {
            ((com.afollestad.materialdialogs.MaterialDialog) d)
                    .getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick();
        } else if (d instanceof android.support.v7.app.AlertDialog) {
            ((android.support.v7.app.AlertDialog) d).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((android.app.AlertDialog) d).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        }
        Ui.settle(1500);
    }
}
