package com.bradetec.kingmo.account;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.Ui;
import com.bradetec.kingmo.activity.MainActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import standin.MallServer;

import static org.junit.Assert.assertTrue;

/** What the account tests share: the stand-in, the app's start, the login page, clicks and a look at the store. */
public final class AccountRun {

    static final String SEED = "src/test/resources/seed";
    public static final String PHONE = "13800006001";
    static final String PASSWORD = "abc123";

    private AccountRun() {
    }

    static MallServer server() throws IOException {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        return MallServer.startForApp(SEED);
    }

    /** The login page as the home page opens it (its "log in" area). */
    static Activity loginPage(MainActivity main) {
        Ui.click(main.findViewById(R.id.rl_login));
        return Ui.current(main);
    }

    /** Types the phone and password into the login page and taps "log in". */
    static void logIn(Activity login, String phone, String password) {
        type(login, R.id.et_login_phone, phone);
        type(login, R.id.et_login_password, password);
        Ui.click(login.findViewById(R.id.btn_login));
        Ui.settle(1500);
    }

    /** The app started and logged in as the given member through its login page (which closes once logged in). */
    public static MainActivity loggedIn(String phone) {
        MainActivity main = Ui.main();
        Activity login = loginPage(main);
        logIn(login, phone, PASSWORD);
        Ui.until(() -> login.isFinishing(), 3000);
        assertTrue(login.isFinishing());
        while (Shadows.shadowOf(main).getNextStartedActivity() != null) {
            // pages the login opened besides are not looked at here
        }
        return main;
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The shown view whose text is the given text, or null. */
    static View text(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof android.widget.TextView && ((android.widget.TextView) root).getText().toString().equals(text)) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = text(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static JsonObject member(MallServer server, int id) {
        JsonArray a = server.store().getAsJsonObject("account").getAsJsonArray("members");
        for (int i = 0; i < a.size(); i++) {
            if (a.get(i).getAsJsonObject().get("id").getAsInt() == id) {
                return a.get(i).getAsJsonObject();
            }
        }
        return null;
    }
}
