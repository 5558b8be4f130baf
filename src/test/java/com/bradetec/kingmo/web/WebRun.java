/*
 * Holds the helpers the web tests share. server() grants storage and audio permissions and then
 * starts a MallServer from a seed path. logIn() stores member 7001 the way the login page would,
 * and web() and item() read the store's webPart object so tests can check what the app sent.
 */
package com.bradetec.kingmo.web;

import android.Manifest;
import android.app.Activity;

import com.bradetec.kingmo.Ui;
import com.bradetec.kingmo.bean.UserInfoSimple;
import com.bradetec.kingmo.helper.LoginHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.IOException;

import standin.MallServer;

/** What the web tests share: the stand-in, the app's start, a logged-in member and the page router. */
final class WebRun {

    /**
     * Seed file for most tests; SearchTest and WebScreens pass the whole seed folder instead.
     */
    static final String SEED = "src/test/resources/seed/web.json";
    static final int MEMBER = 7001;

    private WebRun() {
    }

    static MallServer server(String seed) throws IOException {
        // The permissions are granted before the server and the app start, so the app already sees
        // them granted.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
        return MallServer.startForApp(seed);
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

    static JsonObject web(MallServer server) {
        return server.store().getAsJsonObject("webPart");
    }

    /**
     * Scans the named list for the entry with this id and returns null when none matches.
     */
    static JsonObject item(MallServer server, String list, int id) {
        JsonArray a = web(server).getAsJsonArray(list);
        for (int i = 0; i < a.size(); i++) {
            if (a.get(i).getAsJsonObject().get("id").getAsInt() == id) {
                return a.get(i).getAsJsonObject();
            }
        }
        return null;
    }
}
