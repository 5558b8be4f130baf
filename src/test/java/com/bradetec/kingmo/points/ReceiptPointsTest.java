/*
 * Tests the receipt-for-credits page 43, an ActivityGroup that hosts the camera screen as the
 * local activity "Module1". receiptPage logs in, grants CAMERA and opens the page. takeReceipt
 * presses the shutter and checks that a GET_CONTENT picker was requested. It then registers a
 * small PNG under a content URI and delivers it to the hosted screen's onActivityResult by
 * reflection. An upload must then add one credit record for the member to the server's points
 * store; without a photo, a toast asks for one and nothing is added.
 */
package com.bradetec.kingmo.points;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.bradetec.kingmo.Ui;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.fragment.fuwu.ZiZhuJiFenMainFragment;
import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import standin.MallServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Page 43 takes a receipt photo (the gallery stands in for the camera), uploads it and asks for its credits. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = ReceiptPointsTest.NoSdkSandbox.class)
public class ReceiptPointsTest {

    /**
     * The page embeds its camera screen with LocalActivityManager, whose launch asks the package manager about the
     * SDK sandbox, which Robolectric doesn't answer: no intent of this app is a sandbox one.
     */
    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
    public static class NoSdkSandbox {
        /**
         * Answering false for every intent lets LocalActivityManager start the hosted screen as an
         * ordinary activity.
         */
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            return false;
        }
    }

    private MallServer server;

    @Before
    public void start() throws Exception {
        server = PointsRun.server();
    }

    @After
    public void stop() {
        server.stop();
    }

    private Activity receiptPage() {
        Activity main = PointsRun.main();
        PointsRun.logIn(main, server);
        // CAMERA is granted through the application shadow before the page opens.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity page = Ui.page(main, 43);
        // The router must answer with the fragment-named class itself, which is an activity here.
        assertEquals(ZiZhuJiFenMainFragment.class, page.getClass());
        return page;
    }

    /** Presses the shutter and lets the picker answer with a photo of a receipt. */
    private void takeReceipt(Activity page) {
        // The hosted screen is taken before the shutter is pressed, since the reply is delivered
        // to it directly.
        Activity camera = ((ActivityGroup) page).getLocalActivityManager().getActivity("Module1");
        Ui.click(page.findViewById(R.id.take_photo_btn));
        // The picker request is recorded on the host page's shadow, and its requestCode is reused
        // in the reply.
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());

        Uri photo = Uri.parse("content://media/external/images/media/17");
        // A 60 x 120 ARGB_8888 bitmap, compressed to PNG at quality 100, is registered as the
        // stream behind the URI, so the app reads real image bytes from the content resolver.
        Bitmap receipt = Bitmap.createBitmap(60, 120, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        receipt.compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(page.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
        ReflectionHelpers.callInstanceMethod(camera, "onActivityResult",
                ClassParameter.from(int.class, pick.requestCode), ClassParameter.from(int.class, Activity.RESULT_OK),
                ClassParameter.from(Intent.class, new Intent().setData(photo)));
    }

    @Test
    public void page43UploadsAReceiptForCredits() {
        Activity page = receiptPage();
        takeReceipt(page);
        Ui.click(page.findViewById(R.id.upload_img));

        JsonArray credits = PointsRun.points(server).getAsJsonArray("credits");
        assertEquals(1, credits.size());
        // The record must hold a non-empty receiptImg and the member id 8801 as a string.
        assertTrue(credits.get(0).getAsJsonObject().get("receiptImg").getAsString().length() > 0);
        assertEquals(String.valueOf(PointsRun.MEMBER), credits.get(0).getAsJsonObject().get("memberId").getAsString());
        // The success toast is compared with the app's own string resource, not with literal text.
        assertEquals(page.getString(R.string.string_post_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void uploadWithoutAPhotoAsksForOne() {
        Activity page = receiptPage();
        Ui.click(page.findViewById(R.id.upload_img));
        assertEquals("请先选择小票图片", ShadowToast.getTextOfLatestToast());
        // The refusal must happen before any request, so the credits list stays empty.
        assertEquals(0, PointsRun.points(server).getAsJsonArray("credits").size());
    }
}
