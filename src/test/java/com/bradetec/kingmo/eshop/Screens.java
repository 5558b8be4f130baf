package com.bradetec.kingmo.eshop;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bradetec.kingmo.Ui;
import com.bradetec.kingmo.bean.UserInfoSimple;
import com.bradetec.kingmo.helper.LoginHelper;
import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** What the e-shop tests share: a member logged in, following the screens the app opens, finding views by text. */
final class Screens {

    static final int MEMBER = 501;

    private Screens() {
    }

    /** Logs member 501 in the way Login leaves it: the user info and id saved by LoginHelper. */
    static void login(Context context) {
        login(context, MEMBER);
    }

    /** Logs the given member in the same way. */
    static void login(Context context, int member) {
        LoginHelper loginHelper = new LoginHelper(context);
        loginHelper.saveUserInfo(new Gson().fromJson(
                "{\"id\":" + member + ",\"phone\":\"13900000" + member + "\",\"nickname\":\"购物会员\",\"bindCrmVipcard\":true}",
                UserInfoSimple.class));
        loginHelper.saveUserID(member);
        Ui.settle(500);
    }

    /** A plain activity to start the app's screens from (the router and helpers need a context). */
    static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Starts the activity that the given one opened last and lets its requests answer. */
    static Activity next(Activity from) {
        Activity next = Ui.current(from);
        if (next == from) {
            throw new AssertionError("no screen opened from " + from.getClass().getSimpleName());
        }
        Ui.settle(500);
        return next;
    }

    /** Taps a view the way a user does: not closer than the app's fast-click gap (500 ms) to the last tap. */
    static void tap(Activity a, int id) {
        Ui.settle(600);
        a.findViewById(id).performClick();
        Ui.settle(300);
    }

    /** Takes the intent of the screen the given activity opened next (it is not started). */
    static Intent nextIntent(Activity from) {
        return Shadows.shadowOf(from).getNextStartedActivity();
    }

    static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** Taps the list row that shows the given text (rows take taps on their whole view). */
    static void tapRow(Activity a, String text) {
        View v = row(a, text);
        Ui.settle(600);
        v.performClick();
        Ui.settle(300);
    }

    /** The list row that shows the given text. */
    static View row(Activity a, String text) {
        View v = Ui.text(root(a), text);
        if (v == null) {
            throw new AssertionError("no row shows " + text);
        }
        while (!(v.getParent() instanceof android.widget.AbsListView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    static boolean shows(Activity a, String text) {
        return Ui.text(root(a), text) != null;
    }

    /** Taps the button of the dialog shown last that says the given text (e.g. SweetAlertDialog's confirm). */
    static void tapDialog(String label) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView button = exactly(dialog.getWindow().getDecorView(), label);
        if (button == null) {
            throw new AssertionError("no " + label + " in the dialog");
        }
        button.performClick();
        Ui.settle(1000);
    }

    /** The view saying exactly the text: a message such as "确定删除…" must not be taken for the "确定" button. */
    private static TextView exactly(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return (TextView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                TextView found = exactly(((android.view.ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
