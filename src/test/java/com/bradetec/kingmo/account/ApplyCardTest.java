/*
 * Drives a login as the member with phone 13800006002, then follows the card page's bridge call
 * into the card application form and checks the record that reaches the server. Each test gets a
 * fresh MallServer from AccountRun.server() before it runs and stops it afterwards. The web page's
 * script is not run. The test reads the page file to prove that its link calls goApplyMemberCard,
 * then calls that method itself on the JavaScript interface the WebView registered. The form is
 * checked once empty, then filled, given a camera photo and posted, and the stored apply is
 * compared field by field.
 */
package com.bradetec.kingmo.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.Ui;
import com.bradetec.kingmo.activity.FragmentNestActivity;
import com.bradetec.kingmo.activity.MainActivity;
import com.bradetec.kingmo.bean.BrowserParamterInfo;
import com.bradetec.kingmo.javascript.BrowserJSInterface;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.MallServer;

/** Apply for a member card from the web page's bridge, with the ID-card photo taken by the camera. */
@RunWith(RobolectricTestRunner.class)
public class ApplyCardTest {

    /**
     * Set in start and stopped in stop; its store() is the JSON the test reads back to see what
     * the app sent.
     */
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
    public void appliesForACard() throws Exception {
        MainActivity main = Ui.main();
        Activity login = AccountRun.loginPage(main);
        AccountRun.logIn(login, "13800006002", AccountRun.PASSWORD);
        // a member without a card is shown the card page, whose link calls the bridge's goApplyMemberCard
        Activity card = Ui.current(login);
        // The card page is a browser activity whose URL arrives in the serializable browser_info
        // extra; parsing it as a Uri and taking its path gives a local file the test can read as
        // UTF-8.
        String url = ((BrowserParamterInfo) card.getIntent().getSerializableExtra("browser_info")).getUrl();
        assertTrue(new String(Files.readAllBytes(new File(Uri.parse(url).getPath()).toPath()), StandardCharsets.UTF_8)
                .contains("href=\"javascript:bridge.call('goApplyMemberCard')\""));
        WebView web = (WebView) card.findViewById(R.id.wv_browser);
        ((BrowserJSInterface) Shadows.shadowOf(web).getJavascriptInterface("BradeTecAndroidClient")).goApplyMemberCard();
        // The bridge call starts the apply page as a new activity, so Ui.current(card) returns it
        // rather than the card page.
        Activity apply = Ui.current(card);
        assertTrue(apply instanceof FragmentNestActivity);
        // an empty name is refused first
        Ui.click(apply.findViewById(R.id.btn_post));
        // Submitting before anything is typed must give the name hint toast, which shows the name
        // check runs before the others.
        assertEquals(apply.getString(R.string.string_name_hint), AccountRun.toast());
        AccountRun.type(apply, R.id.et_name, "王小明");
        AccountRun.type(apply, R.id.et_idcard, "11010519491231002X");
        // the ID-card photo: the camera's answer is uploaded
        Ui.click(apply.findViewById(R.id.iv_idcard_font));
        // Item 0 of the picture-source dialog must be the camera, since the next activity started
        // for a result has to be an image capture request.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult camera = Shadows.shadowOf(apply).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // A 40 by 30 bitmap in the data extra takes the form of a camera thumbnail result, so the
        // app has an image to upload.
        Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        Shadows.shadowOf(apply).receiveResult(camera.intent, Activity.RESULT_OK, photo);
        // The settle gives the upload time to finish before the form is posted, because the sent
        // record is later checked for an uploaded image URL.
        Ui.settle(1500);
        Ui.click(apply.findViewById(R.id.btn_post));
        Ui.settle(1000);
        // Takes the first entry of account.applies as the record this post produced.
        JsonObject sent = server.store().getAsJsonObject("account").getAsJsonArray("applies").get(0).getAsJsonObject();
        assertEquals("王小明", sent.get("name").getAsString());
        assertEquals("13800006002", sent.get("phone").getAsString());
        // No birthday was typed; the expected 1949-12-31 matches the digits inside the typed ID
        // number.
        assertEquals("1949-12-31", sent.get("birthday").getAsString());
        assertEquals(2, sent.get("gender").getAsInt());
        assertTrue(sent.get("idCardFrontImg").getAsString().startsWith("https://m.mall.example/upload/"));
        // A successful post also closes the apply page.
        assertTrue(apply.isFinishing());
    }
}
