package com.bradetec.kingmo.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.Ui;
import com.bradetec.kingmo.activity.MainActivity;
import com.bradetec.kingmo.activity.old.MyChangeNickName;
import com.bradetec.kingmo.activity.old.ProfileDetail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import standin.MallServer;

/** Edit the nickname from the Mine page's profile, and its length rule; pick the sex and the birthday. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private MallServer server;

    @Before
    public void start() throws Exception {
        server = AccountRun.server();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void changesTheNicknameAndSex() {
        MainActivity main = AccountRun.loggedIn(AccountRun.PHONE);
        Ui.click(main.findViewById(R.id.rl_icon));
        Activity mine = Ui.current(main);
        Ui.settle(1500);
        Ui.click(mine.findViewById(R.id.rl_user_headerimg));
        Activity profile = Ui.current(mine);
        assertTrue(profile instanceof ProfileDetail);
        Ui.click(profile.findViewById(R.id.rl_profile_nickname));
        ShadowActivity.IntentForResult asked = Shadows.shadowOf(profile).peekNextStartedActivityForResult();
        Activity nick = Ui.current(profile);
        assertTrue(nick instanceof MyChangeNickName);
        AccountRun.type(nick, R.id.et_profile_nick, "金");
        Ui.click(nick.findViewById(R.id.btn_next));
        assertEquals("用户名最短2个字符！", AccountRun.toast());
        Ui.settle(2000);
        AccountRun.type(nick, R.id.et_profile_nick, "金金 Go");
        Ui.click(nick.findViewById(R.id.btn_next));
        assertTrue(nick.isFinishing());
        // back on the profile page the new nickname is sent (URL-encoded, as the app does) to the member's info,
        // which keeps it as sent (nicknameEncoded, what the app reads back) and decoded
        Intent result = Shadows.shadowOf(nick).getResultIntent();
        Shadows.shadowOf(profile).receiveResult(asked.intent, Shadows.shadowOf(nick).getResultCode(), result);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(profile);
        Ui.settle(1500);
        assertEquals("%E9%87%91%E9%87%91%20Go", AccountRun.member(server, 6001).get("nicknameEncoded").getAsString());
        assertEquals("金金 Go", AccountRun.member(server, 6001).get("nickname").getAsString());
        // home, a minute later (the app keeps GET answers that long), shows the nickname as typed
        Ui.aMinuteLater();
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        Ui.settle(1500);
        assertEquals("金金 Go", ((TextView) main.findViewById(R.id.tv_username)).getText().toString());
        // the sex row opens the choice; tapping a sex sends it back at once
        Ui.click(profile.findViewById(R.id.rl_profile_change_password));
        asked = Shadows.shadowOf(profile).peekNextStartedActivityForResult();
        Activity sex = Ui.current(profile);
        sex.findViewById(R.id.rb_profile_sex_male).performClick();
        Ui.settle(300);
        assertTrue(sex.isFinishing());
        Shadows.shadowOf(profile).receiveResult(asked.intent, Shadows.shadowOf(sex).getResultCode(),
                Shadows.shadowOf(sex).getResultIntent());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(profile);
        Ui.settle(1500);
        assertEquals(1, AccountRun.member(server, 6001).get("gender").getAsInt());
        // a picked birthday is sent and stays, on the page and on the server, when the page comes back
        Ui.click(profile.findViewById(R.id.rl_profile_birthday));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1991, 5, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.settle(1500);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(profile);
        Ui.settle(1500);
        assertEquals("1991年6月15日", ((TextView) profile.findViewById(R.id.tv_profile_birthday_data)).getText().toString());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(profile);
        Ui.settle(1500);
        assertEquals("1991-06-15", AccountRun.member(server, 6001).get("birthday").getAsString());
    }
}
