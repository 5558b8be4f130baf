package com.bradetec.kingmo.points;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradetec.kingmo.Ui;
import com.bradetec.kingmo.bean.UserInfoSimple;
import com.bradetec.kingmo.helper.LoginHelper;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

import standin.MallServer;

/** What the points tests share: the stand-in on this part's seed, the app's start, its page router and a look at the screen. */
final class PointsRun {

    static final String SEED = "src/test/resources/seed";
    static final int MEMBER = 8801;

    private PointsRun() {
    }

    static MallServer server() throws IOException {
        return MallServer.startForApp(SEED);
    }

    /** A plain activity to start the app's pages from, as the home page's icons do (the router needs a context). */
    static Activity main() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Logs the seed's member in the way the login page leaves it (LoginHelper.saveAllUserInfo of member/{m}/info). */
    static void logIn(Activity a, MallServer server) {
        JsonObject member = points(server).getAsJsonArray("members").get(0).getAsJsonObject();
        new LoginHelper(a).saveAllUserInfo(new Gson().fromJson(member, UserInfoSimple.class));
        Ui.settle(300);
    }

    static JsonObject points(MallServer server) {
        return server.store().getAsJsonObject("points");
    }

    static JsonObject item(MallServer server, String list, int id) {
        JsonArray a = points(server).getAsJsonArray(list);
        for (int i = 0; i < a.size(); i++) {
            if (a.get(i).getAsJsonObject().get("id").getAsInt() == id) {
                return a.get(i).getAsJsonObject();
            }
        }
        return null;
    }

    /** The shown view whose text is the given text, else the first whose text contains it, or null. */
    static TextView text(View root, String text) {
        TextView exact = find(root, text, true);
        return exact != null ? exact : find(root, text, false);
    }

    private static TextView find(View root, String text, boolean exact) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView) {
            String shown = ((TextView) root).getText().toString();
            if (exact ? shown.equals(text) : shown.contains(text)) {
                return (TextView) root;
            }
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView found = find(g.getChildAt(i), text, exact);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static TextView text(Activity a, String text) {
        return text(a.getWindow().getDecorView(), text);
    }

    /** The shown view of the last dialog whose text contains the given text, or null. */
    static TextView dialogText(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? null : text(d.getWindow().getDecorView(), text);
    }

    /** The first view with the given id that holds (or is held with) the view showing the text: a list row's button. */
    static View near(View shown, int id) {
        View v = shown;
        while (v.findViewById(id) == null && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        return v.findViewById(id);
    }
}
