package com.bradetec.kingmo.web;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradetec.kingmo.Ui;
import com.bradetec.kingmo.activity.MainActivity;
import com.bradetec.kingmo.bean.CustomActionParam;
import com.bradetec.kingmo.bean.UserInfoSimple;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.kingmo.helper.UmengCustomClickHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.IOException;

import standin.MallServer;

/** What the web tests share: the stand-in, the app's start, a logged-in member, the page router and a look at the screen. */
final class WebRun {

    static final String SEED = "src/test/resources/seed/web.json";
    static final int MEMBER = 7001;

    private WebRun() {
    }

    static MallServer server(String seed) throws IOException {
        Shadows.shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
        return MallServer.startForApp(seed);
    }

    /** The app's main screen after its start (the lead's Splash hands over to it), with what it started set aside. */
    static MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.settle(1500);
        while (Shadows.shadowOf(main).getNextStartedActivity() != null) {
            // the home page's own starts are not looked at here
        }
        return main;
    }

    /** A member logged in the way the login page leaves it (LoginHelper.saveAllUserInfo). */
    static void logIn(Activity a) {
        UserInfoSimple info = new UserInfoSimple();
        info.setId(MEMBER);
        info.setName("13900007001");
        info.setPhone("13900007001");
        new LoginHelper(a).saveAllUserInfo(info);
        Ui.settle(300);
    }

    /** Opens in-app page n the way home icons, messages and pushes do (custom action type 3). */
    static Activity page(Activity from, int n) {
        new UmengCustomClickHelper().dealWithCustomAction(from, new CustomActionParam(3, String.valueOf(n)));
        return Ui.current(from);
    }

    static JsonObject web(MallServer server) {
        return server.store().getAsJsonObject("webPart");
    }

    static JsonObject item(MallServer server, String list, int id) {
        JsonArray a = web(server).getAsJsonArray(list);
        for (int i = 0; i < a.size(); i++) {
            if (a.get(i).getAsJsonObject().get("id").getAsInt() == id) {
                return a.get(i).getAsJsonObject();
            }
        }
        return null;
    }

    /** The shown view whose text contains the given text, or null. */
    static TextView text(View root, String text) {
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

    static TextView text(Activity a, String text) {
        return text(a.getWindow().getDecorView(), text);
    }

    /** The first view of the given class in the tree, or null. */
    static <T extends View> T find(View root, Class<T> cls) {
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
    static void click(View v) {
        Ui.settle(600);
        View target = v;
        while (!target.hasOnClickListeners() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        target.performClick();
        Ui.settle(1200);
    }
}
